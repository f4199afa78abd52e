/*
 * Wraps a list of c_order_price_list_item under the name item; null until setItem.
 */
package com.melsator.txapp.model;

import java.util.List;

public class sc_order_price {

	List<c_order_price_list_item> item;
	
	public List<c_order_price_list_item> getItem() {
		return item;
	}
	
	public void setItem(List<c_order_price_list_item> item) {
		this.item = item;
	}
	
}
