/*
 * Wraps a list of c_user_wallet_detail entries under items; null until setItems.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_wallet_detail {
	
	List<c_user_wallet_detail> items;

	public List<c_user_wallet_detail> getItems() {
		return items;
	}

	public void setItems(List<c_user_wallet_detail> items) {
		this.items = items;
	}

}
