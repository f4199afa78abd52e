/*
 * Holds a payment's text, amount and comment; the amount is an int, so only whole yuan fit, and 0
 * is both the default and a real amount.
 */
package com.melsator.txapp.model;

/**
 * Payment part of a message's params; amount is in yuan.
 */
public class c_pay_info {

	private String text;
	private int amount;
	private String comment;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
