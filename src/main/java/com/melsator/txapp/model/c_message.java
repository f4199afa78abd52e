/*
 * Plain bean for one message: its type, text, time and direction, an optional c_message_params
 * payload with its id, and a snapshot of the sender's id, token, name, mobile, sex, type and head
 * photo along with the receiver's id.
 */
package com.melsator.txapp.model;

public class c_message {
	
	private int message_type;
	private String message_text;
	private long message_time;
	/**
	 * message_params_id and message_params are stored separately; setting one neither fills nor
	 * checks the other, so they can disagree.
	 */
	private String message_params_id;
	private c_message_params message_params;
	/**
	 * An int that defaults to 0; nothing here restricts it to particular values.
	 */
	private int message_direction;
	private String sender_user_id;
	/**
	 * The sender's token travels inside the message object, so anything that serializes or logs a
	 * c_message carries it too.
	 */
	private String sender_user_token;
	private String sender_real_name;
	private String sender_mobile;
	private String sender_sex;
	/**
	 * sender_user_type is an int while sender_sex is a String; they keep their defaults, 0 and
	 * null, when the sender fields are not filled.
	 */
	private int sender_user_type;
	private String sender_head_photo;
	private String receiver_user_id;
	
	/**
	 * Accessor names keep the underscores of the fields, so bean-based mappers see property names
	 * such as message_type and sender_user_id.
	 */
	public int getMessage_type() {
		return message_type;
	}
	
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public String getMessage_text() {
		return message_text;
	}
	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}
	
	public long getMessage_time() {
		return message_time;
	}

	public void setMessage_time(long message_time) {
		this.message_time = message_time;
	}

	public String getMessage_params_id() {
		return message_params_id;
	}
	public void setMessage_params_id(String message_params_id) {
		this.message_params_id = message_params_id;
	}
	public c_message_params getMessage_params() {
		return message_params;
	}
	public void setMessage_params(c_message_params message_params) {
		this.message_params = message_params;
	}
	public int getMessage_direction() {
		return message_direction;
	}
	public void setMessage_direction(int message_direction) {
		this.message_direction = message_direction;
	}
	
	public String getSender_user_id() {
		return sender_user_id;
	}
	public void setSender_user_id(String sender_user_id) {
		this.sender_user_id = sender_user_id;
	}
	
	public String getSender_user_token() {
		return sender_user_token;
	}

	public void setSender_user_token(String sender_user_token) {
		this.sender_user_token = sender_user_token;
	}

	public String getSender_real_name() {
		return sender_real_name;
	}
	public void setSender_real_name(String sender_real_name) {
		this.sender_real_name = sender_real_name;
	}
	public String getSender_mobile() {
		return sender_mobile;
	}
	public void setSender_mobile(String sender_mobile) {
		this.sender_mobile = sender_mobile;
	}
	public String getSender_sex() {
		return sender_sex;
	}
	public void setSender_sex(String sender_sex) {
		this.sender_sex = sender_sex;
	}
	public int getSender_user_type() {
		return sender_user_type;
	}
	public void setSender_user_type(int sender_user_type) {
		this.sender_user_type = sender_user_type;
	}
	
	public String getSender_head_photo() {
		return sender_head_photo;
	}
	public void setSender_head_photo(String sender_head_photo) {
		this.sender_head_photo = sender_head_photo;
	}

	public String getReceiver_user_id() {
		return receiver_user_id;
	}

	public void setReceiver_user_id(String receiver_user_id) {
		this.receiver_user_id = receiver_user_id;
	}
}
