/*
 * Holds a user id and an int status for one login row; status is 0 until set, and its codes are
 * not defined here.
 */
package com.melsator.txapp.model;

/**
 * One row of the local tb_login table: the user id and its login status.
 */
public class tb_Login {

	private int status;
	private String user_id;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
