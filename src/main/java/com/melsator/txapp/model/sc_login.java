/*
 * Groups an sc_user and a list of c_view_contacts in one object; both fields stay null until their
 * setters run.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_login {

	sc_user user;
	List<c_view_contacts> contacts;

	public sc_user getUser() {
		return user;
	}
	public void setUser(sc_user user) {
		this.user = user;
	}
	public List<c_view_contacts> getContacts() {
		return contacts;
	}
	public void setContacts(List<c_view_contacts> contacts) {
		this.contacts = contacts;
	}

}
