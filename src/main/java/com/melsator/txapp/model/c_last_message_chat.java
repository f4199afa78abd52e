/*
 * Holds one chat-list entry as plain fields with a getter and setter each; no method checks or
 * derives a value, so every setter stores what it is given and every getter returns it unchanged.
 */
package com.melsator.txapp.model;

/**
 * The latest message of one chat, as the chat list shows it; time is in ms.
 */
public class c_last_message_chat {

	private String user_id_chat;
	private String comment_name;
	private String head_photo;
	private String mobile;
	private String sex;
	private int user_type;
	private String message;
	/**
	 * Held as a long because millisecond times quickly pass the int range: 25 days alone is
	 * 2,160,000,000 ms, above the int maximum of 2,147,483,647.
	 */
	private long time;
	/**
	 * An int that stays 0 until set; nothing here keeps it from going negative.
	 */
	private int message_count;

	public String getUser_id_chat() {
		return user_id_chat;
	}

	public void setUser_id_chat(String user_id_chat) {
		this.user_id_chat = user_id_chat;
	}

	public String getComment_name() {
		return comment_name;
	}

	public void setComment_name(String comment_name) {
		this.comment_name = comment_name;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMessage_count() {
		return message_count;
	}

	public void setMessage_count(int message_count) {
		this.message_count = message_count;
	}
}
