/*
 * Wraps a list of c_view_order records; the list is null until setOrders.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_orders {
	
	List<c_view_order> orders;

	public List<c_view_order> getOrders() {
		return orders;
	}

	public void setOrders(List<c_view_order> orders) {
		this.orders = orders;
	}
	
}
