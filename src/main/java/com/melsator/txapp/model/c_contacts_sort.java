/*
 * Plain bean for one contact row. ContactsSortAdapter reads name, mobile, user_type, head_photo
 * and sortLetters, and the getters and setters do nothing beyond storing the values.
 */
package com.melsator.txapp.model;

/**
 * A contact as the sorted contacts list shows it. sortLetters is the upper-case first
 * letter of the name's pinyin, or "#".
 */
public class c_contacts_sort {

	private String tx_user_id;
	private String name;
	private String sort_name;
	private String real_name;
	private String mobile;
	private String sex;
	/**
	 * Photo file name, appended to the head-photo path when the row is drawn.
	 */
	private String head_photo;
	/**
	 * 1 and 2 get their own labels in the list; other values show no label.
	 */
	private int user_type;
	/**
	 * Only its first character is used; null or empty puts the contact under '#'.
	 */
	private String sortLetters;

	public String getTx_user_id() {
		return tx_user_id;
	}

	public void setTx_user_id(String tx_user_id) {
		this.tx_user_id = tx_user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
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

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
