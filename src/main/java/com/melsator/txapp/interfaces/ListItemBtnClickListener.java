/*
 * Handles a list item click, by view alone or with position, container and data.
 */
package com.melsator.txapp.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface ListItemBtnClickListener {
	void onClick(View item);
	void onClick(int position, View v, ViewGroup vgContainer, Object dataObj) ;
}
