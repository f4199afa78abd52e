/*
 * Holds one conversation summary between a local user and a chat partner: the partner's display
 * details, the latest message text and time, and a count of new messages. It is a plain holder
 * with getters and setters, and the static tablename gives the table name string for code that
 * stores these rows.
 */
package com.melsator.txapp.model;

public class tb_LastMessage {
	
	/**
	 * Public, static and non-final, so a reassignment changes the name for every caller in the
	 * process.
	 */
	public static String tablename = "tb_message_last";
	
	/**
	 * id is an int that reads 0 until set.
	 */
	private int id;
	private String user_id_main;    //本地用户
	private String user_id_chat; //聊天用户
	private String chat_comment_name; //聊天用户名称
	private String chat_sex;
	private String chat_mobile;
	private String chat_head_photo;
	private String message;
	/**
	 * Stored as a long with no conversion, so whatever time unit the writer uses is returned
	 * unchanged.
	 */
	private long message_time; //消息时间
	/**
	 * No lower bound is enforced here; a caller that decrements it must stop at 0 itself.
	 */
	private int message_count_new; //新消息条数
	/**
	 * chat_user_type is a raw int code that reads 0 when unset.
	 */
	private int chat_user_type;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUser_id_main() {
		return user_id_main;
	}
	public void setUser_id_main(String user_id_main) {
		this.user_id_main = user_id_main;
	}
	public String getUser_id_chat() {
		return user_id_chat;
	}
	public void setUser_id_chat(String user_id_chat) {
		this.user_id_chat = user_id_chat;
	}
	public String getChat_comment_name() {
		return chat_comment_name;
	}
	public void setChat_comment_name(String chat_comment_name) {
		this.chat_comment_name = chat_comment_name;
	}
	public String getChat_sex() {
		return chat_sex;
	}
	public void setChat_sex(String chat_sex) {
		this.chat_sex = chat_sex;
	}
	public String getChat_mobile() {
		return chat_mobile;
	}
	public void setChat_mobile(String chat_mobile) {
		this.chat_mobile = chat_mobile;
	}
	public String getChat_head_photo() {
		return chat_head_photo;
	}
	public void setChat_head_photo(String chat_head_photo) {
		this.chat_head_photo = chat_head_photo;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getMessage_time() {
		return message_time;
	}
	public void setMessage_time(long message_time) {
		this.message_time = message_time;
	}
	public int getMessage_count_new() {
		return message_count_new;
	}
	public void setMessage_count_new(int message_count_new) {
		this.message_count_new = message_count_new;
	}
	public int getChat_user_type() {
		return chat_user_type;
	}
	public void setChat_user_type(int chat_user_type) {
		this.chat_user_type = chat_user_type;
	}
	
	
}
