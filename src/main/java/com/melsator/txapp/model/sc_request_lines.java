/*
 * Keeps sc_line_info records in two separate lists, lines_mine and lines_other; either list is
 * null until its setter runs, so callers must check both.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_request_lines {

	List<sc_line_info> lines_mine;
	List<sc_line_info> lines_other;
	public List<sc_line_info> getLines_mine() {
		return lines_mine;
	}
	public void setLines_mine(List<sc_line_info> lines_mine) {
		this.lines_mine = lines_mine;
	}
	public List<sc_line_info> getLines_other() {
		return lines_other;
	}
	public void setLines_other(List<sc_line_info> lines_other) {
		this.lines_other = lines_other;
	}
	
	
}
