/*
 * Wraps a list of c_view_contacts as one object; the setter keeps the caller's list reference, and
 * the field stays null until set.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_contacts_list {

	private List<c_view_contacts> contacts;
	
	public List<c_view_contacts> getContacts() {
		return contacts;
	}
	
	public void setContacts(List<c_view_contacts> contacts) {
		this.contacts = contacts;
	}
	

}
