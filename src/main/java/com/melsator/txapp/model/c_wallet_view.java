/*
 * Holds three display strings for one wallet row; the accessors only store and return them, and
 * each stays null, not empty, until set.
 */
package com.melsator.txapp.model;

/**
 * One row of the wallet screen: a title, a short info text and a detail text.
 */
public class c_wallet_view {

	private String title;
	private String info;
	private String detail;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
