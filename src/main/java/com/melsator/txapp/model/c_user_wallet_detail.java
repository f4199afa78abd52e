/*
 * Holds one wallet entry as five plain fields with accessors that store and return values
 * unchanged.
 */
package com.melsator.txapp.model;

/**
 * One wallet movement: its type, amount in yuan, comment, status and time.
 */
public class c_user_wallet_detail {

	private int action_type;
	/**
	 * Whole yuan; nothing here fixes its sign, so whether a debit is negative or is marked by
	 * action_type is left to whoever fills it.
	 */
	private int action_amount;
	private String action_comment;
	private String status;
	/**
	 * Text that is not parsed here, so its format is whatever the sender supplied.
	 */
	private String build_time;

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}

	public int getAction_amount() {
		return action_amount;
	}

	public void setAction_amount(int action_amount) {
		this.action_amount = action_amount;
	}

	public String getAction_comment() {
		return action_comment;
	}

	public void setAction_comment(String action_comment) {
		this.action_comment = action_comment;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBuild_time() {
		return build_time;
	}

	public void setBuild_time(String build_time) {
		this.build_time = build_time;
	}
}
