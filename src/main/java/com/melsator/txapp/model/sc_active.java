/*
 * Holds a promotion's page url, its share title, text, image and url, and an active_image, all as
 * strings passed through plain accessors.
 */
package com.melsator.txapp.model;

/**
 * A promotion: the page url to open and what its share shows.
 */
public class sc_active {

	/**
	 * url and share_url are separate fields, so the page opened and the link shared can differ,
	 * and setting one never changes the other.
	 */
	private String url;
	private String share_title;
	private String share_text;
	private String share_image;
	private String share_url;
	private String active_image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_text() {
		return share_text;
	}

	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}

	public String getShare_image() {
		return share_image;
	}

	public void setShare_image(String share_image) {
		this.share_image = share_image;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getActive_image() {
		return active_image;
	}

	public void setActive_image(String active_image) {
		this.active_image = active_image;
	}
}
