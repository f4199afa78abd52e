/*
 * Holds one local contact row: the owner and contact user ids, when it was added, a status, the
 * contact's real name, a comment name, mobile, sex, user type, group and photo. Each accessor
 * stores or returns its value unchanged without checks.
 */
package com.melsator.txapp.model;

/**
 * One row of the local tb_contacts table: a contact (user_id_contact) of the local user
 * (user_id_main).
 */
public class tb_Contacts {

	/**
	 * The table name other code uses for these rows; as a static field it is shared by every
	 * instance and can be read without creating one.
	 */
	public static String tablename = "tb_contacts";

	/**
	 * An int row id, 0 until set.
	 */
	private int id;
	private String user_id_main;
	private String user_id_contact;
	private String add_date_time;
	private int status;
	private String real_name;
	/**
	 * Kept apart from real_name; setting one never changes the other, and either may be null.
	 */
	private String comment_name;
	private String mobile;
	private String sex;
	private int user_type;
	private String contact_group;
	/**
	 * The field is head_Photo with a capital P, and its accessors follow it as getHead_Photo and
	 * setHead_Photo, unlike head_photo in the other classes.
	 */
	private String head_Photo;

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id_main() {
		return user_id_main;
	}

	public void setUser_id_main(String user_id_main) {
		this.user_id_main = user_id_main;
	}

	public String getUser_id_contact() {
		return user_id_contact;
	}

	public void setUser_id_contact(String user_id_contact) {
		this.user_id_contact = user_id_contact;
	}

	public String getAdd_date_time() {
		return add_date_time;
	}

	public void setAdd_date_time(String add_date_time) {
		this.add_date_time = add_date_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getComment_name() {
		return comment_name;
	}

	public void setComment_name(String comment_name) {
		this.comment_name = comment_name;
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

	public String getContact_group() {
		return contact_group;
	}

	public void setContact_group(String contact_group) {
		this.contact_group = contact_group;
	}

	public String getHead_Photo() {
		return head_Photo;
	}

	public void setHead_Photo(String head_Photo) {
		this.head_Photo = head_Photo;
	}
}
