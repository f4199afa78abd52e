/*
 * Holds the chat partner's id, nick, mobile, sex, user type and photo as plain fields with
 * accessors that store and return values unchanged.
 */
package com.melsator.txapp.model;

/**
 * The user a chat is held with, handed between screens as JSON.
 */
public class c_user {

	/**
	 * The partner's id is text, so an id such as "00123" keeps its leading zeros, which an int
	 * field would drop.
	 */
	private String tx_user_id;
	private String nick;
	private String mobile;
	private String sex;
	/**
	 * An int, so a value never set reads as 0.
	 */
	private int user_type;
	private String head_photo;
	private int headIcon;

	public String getTx_user_id() {
		return tx_user_id;
	}

	public void setTx_user_id(String tx_user_id) {
		this.tx_user_id = tx_user_id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public void setHeadIcon(int headIcon) {
		this.headIcon = headIcon;
	}
}
