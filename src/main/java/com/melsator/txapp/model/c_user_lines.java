/*
 * Holds a user's two line lists, c_lines_ad in linecd and c_lines_ap in linecp; both are null, not
 * empty, until set.
 */
package com.melsator.txapp.model;

import java.util.List;

public class c_user_lines {
	private List<c_lines_ad> linecd;
	private List<c_lines_ap> linecp;
	public List<c_lines_ad> getLinecd() {
		return linecd;
	}
	public void setLinecd(List<c_lines_ad> linecd) {
		this.linecd = linecd;
	}
	public List<c_lines_ap> getLinecp() {
		return linecp;
	}
	public void setLinecp(List<c_lines_ap> linecp) {
		this.linecp = linecp;
	}
	
}
