/*
 * Holds one contact entry with the owner and contact ids, the time it was added, a status and the
 * contact's name, mobile, sex, user type and photo. All fields are plain and each accessor stores
 * or returns its value unchanged, so no code here keeps id, user_id and contact_user_id consistent
 * with one another.
 */
package com.melsator.txapp.model;

/**
 * A contact as the server lists it: id is the contact's user id where a single user
 * is looked up, user_id the owner, contact_user_id the contact.
 */
public class c_view_contacts {

	private String id;
	private String user_id;
	private String contact_user_id;
	/**
	 * Kept as text and never parsed here, so comparing two add times needs a format that sorts as
	 * text.
	 */
	private String add_date_time;
	/**
	 * An int status that defaults to 0 when unset; its codes are not defined in this class.
	 */
	private int contact_status;
	private String real_name;
	private String mobile;
	private String sex;
	private int user_type;
	private String head_photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContact_user_id() {
		return contact_user_id;
	}

	public void setContact_user_id(String contact_user_id) {
		this.contact_user_id = contact_user_id;
	}

	public String getAdd_date_time() {
		return add_date_time;
	}

	public void setAdd_date_time(String add_date_time) {
		this.add_date_time = add_date_time;
	}

	public int getContact_status() {
		return contact_status;
	}

	public void setContact_status(int contact_status) {
		this.contact_status = contact_status;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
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
}
