/*
 * Wraps a list of sc_line_info as one object; the list is null until setLines.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_lines {

	List<sc_line_info> lines;
	
	public List<sc_line_info> getLines() {
		return lines;
	}
	
	public void setLines(List<sc_line_info> lines) {
		this.lines = lines;
	}
	
}
