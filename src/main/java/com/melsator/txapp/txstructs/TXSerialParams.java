/*
 * Carries the parameters of one command as a serializable bundle: a command code, up to three
 * titles, an attachment string, details of a target user and that user's line, and ids and types
 * for the current user's line and another user's line. Nothing here reads or checks the values.
 * Every setter stores its argument unchanged, null included, and every getter returns it, so the
 * meaning comes entirely from whoever fills and reads the bundle.
 */
package com.melsator.txapp.txstructs;

import java.io.Serializable;

public class TXSerialParams implements Serializable{
    /**
     * The fixed serialVersionUID lets instances written before a field was added or removed still
     * deserialize, with absent fields left at null or zero; changing this number makes all earlier
     * streams unreadable.
     */
    private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * command is a bare int code; an unset bundle carries the default, zero.
	 */
	private int command ;
	private String title ;
	private String title_a ;
	private String title_b ;
	
	/**
	 * The target fields describe one other user and one line: identity and contact strings, an int
	 * user type, and the line's id, price, type, endpoints, owner id and order price.
	 */
	private String attach ;
	private String target_user_id ;
	private String target_user_mobile ;
	private String target_user_sex ;
	private String target_user_nick ;
	private int target_user_type ;
	private String target_line_id ;
	/**
	 * Prices are whole ints, with no unit or range enforced here.
	 */
	private int target_line_price ;
	private int target_line_type ;
	private String target_from ;
	private String target_to ;
	private String target_line_user_id ;
	private int target_line_order_price ;
	
	private String mine_line_id ;
	/**
	 * mine_line_type is a String whereas target_line_type and other_line_type are ints, so code
	 * copying between them must convert.
	 */
	private String mine_line_type ;
	private String other_user_id ;
	private String other_line_id ;
	private int other_line_type ;
	
	public int getCommand() {
		return command;
	}
	public void setCommand(int command) {
		this.command = command;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle_a() {
		return title_a;
	}
	public void setTitle_a(String title_a) {
		this.title_a = title_a;
	}
	public String getTitle_b() {
		return title_b;
	}
	public void setTitle_b(String title_b) {
		this.title_b = title_b;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getTarget_user_id() {
		return target_user_id;
	}
	public void setTarget_user_id(String target_user_id) {
		this.target_user_id = target_user_id;
	}	
	public String getTarget_user_mobile() {
		return target_user_mobile;
	}
	public void setTarget_user_mobile(String target_user_mobile) {
		this.target_user_mobile = target_user_mobile;
	}
	public String getTarget_user_sex() {
		return target_user_sex;
	}
	public void setTarget_user_sex(String target_user_sex) {
		this.target_user_sex = target_user_sex;
	}
	public String getTarget_user_nick() {
		return target_user_nick;
	}
	public void setTarget_user_nick(String target_user_nick) {
		this.target_user_nick = target_user_nick;
	}
	public int getTarget_user_type() {
		return target_user_type;
	}
	public void setTarget_user_type(int target_user_type) {
		this.target_user_type = target_user_type;
	}
	public int getTarget_line_price() {
		return target_line_price;
	}
	public void setTarget_line_price(int target_line_price) {
		this.target_line_price = target_line_price;
	}
	public String getTarget_line_id() {
		return target_line_id;
	}
	public void setTarget_line_id(String target_line_id) {
		this.target_line_id = target_line_id;
	}
	public int getTarget_line_type() {
		return target_line_type;
	}
	public void setTarget_line_type(int target_line_type) {
		this.target_line_type = target_line_type;
	}
	public String getTarget_from() {
		return target_from;
	}
	public void setTarget_from(String target_from) {
		this.target_from = target_from;
	}
	public String getTarget_to() {
		return target_to;
	}
	public void setTarget_to(String target_to) {
		this.target_to = target_to;
	}
	public int getTarget_line_order_price() {
		return target_line_order_price;
	}
	public void setTarget_line_order_price(int target_line_order_price) {
		this.target_line_order_price = target_line_order_price;
	}
	public String getTarget_line_user_id() {
		return target_line_user_id;
	}
	public void setTarget_line_user_id(String target_line_user_id) {
		this.target_line_user_id = target_line_user_id;
	}
	public String getMine_line_id() {
		return mine_line_id;
	}
	public void setMine_line_id(String mine_line_id) {
		this.mine_line_id = mine_line_id;
	}
	public String getMine_line_type() {
		return mine_line_type;
	}
	public void setMine_line_type(String mine_line_type) {
		this.mine_line_type = mine_line_type;
	}
	public String getOther_user_id() {
		return other_user_id;
	}
	public void setOther_user_id(String other_user_id) {
		this.other_user_id = other_user_id;
	}
	public String getOther_line_id() {
		return other_line_id;
	}
	public void setOther_line_id(String other_line_id) {
		this.other_line_id = other_line_id;
	}
	public int getOther_line_type() {
		return other_line_type;
	}
	public void setOther_line_type(int other_line_type) {
		this.other_line_type = other_line_type;
	}
}
