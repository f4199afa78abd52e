/*
 * Finds lines near a position for the current user. The endpoint depends on the user's type, and
 * the latitude, longitude and search type are sent as strings along with the user's id and token.
 * Unlike most of these managers, a successful response is handed to callBack already parsed as
 * sc_lines rather than as the raw string.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class SearchNearLinesManager extends TXManager{

	/**
	 * lat and lng are put into the request through Java's default double-to-string conversion, so
	 * 31.5 is sent as "31.5".
	 */
	public void getNearLines(double lat, double lng, int SEARCH_TYPE) {
		
		String strURL = "";
		// Type 1 selects searchnearp and type 2 selects searchneard. Any other type leaves strURL
		// as "".
		if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
			strURL = "search/searchnearp.htm";
		}
		if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
			strURL = "search/searchneard.htm";
		}
		
		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());
		params.add("lat", "" + lat);
		params.add("lng", "" + lng);
		params.add("search_type", "" + SEARCH_TYPE);

		TXAsyncHttpClient.post(strURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String rc = new String(responseBody);
				try {
					
					sc_errorcode errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);
					// The same body is parsed as sc_lines before the error code is checked, so a
					// body that cannot be read as sc_lines ends in the catch block even when it
					// carries an error code.
					sc_lines scLines = fastjson_helper.deserialize(rc, sc_lines.class);
					
					if (errorcode.getErrorcode() == null) {
						// The caller gets the sc_lines object, not a string.
						callBack.success(scLines);
					} else {
						callBack.error(errorcode);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				callBack.failure();
			}
		});
	}
}
