/*
 * Searches for lines that match a given line. The search endpoint is chosen from the current
 * user's type, and the request sends the line's id, type and search type along with the user's id
 * and token. One response handler, kept as a field, serves every call and sends results to
 * callBack. The URL and params are kept in fields between calls.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class SearchMatchManager extends TXManager {

	/**
	 * Starts empty and is set only by the switch in getMatchLines. For a user type other than 1 or
	 * 2 it keeps the value from the previous call, or "" on the first call.
	 */
	private String strURL = "";
	private RequestParams params;
	private TXApplication m_app = TXApplication.GetApp();
	/**
	 * Shared by all calls. A null error code gives callBack.success with the raw body, any other
	 * code gives callBack.error, and a parsing exception is only printed.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				sc_errorcode errorcode = fastjson_helper.deserialize(rc,
						sc_errorcode.class);
				if (errorcode.getErrorcode() == null) {
					callBack.success(rc);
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
	};

	/**
	 * SEARCH_TYPE is sent as its decimal string, for example 3 becomes "3". line_type is turned
	 * into a string the same way.
	 */
	public void getMatchLines(sc_line_info lineInfo, int SEARCH_TYPE) {
		
		// User type 1 uses searchp and type 2 uses searchd.
		switch (m_app.GetUser().getUser_type()) {
		case 1:
			strURL = "search/searchp.htm";
			break;
		case 2:
			strURL = "search/searchd.htm";
			break;
		default:
			break;
		}
		// A new RequestParams for each call, so fields from an earlier search are not sent again.
		params = new RequestParams();
		params.add("line_id", lineInfo.getLine_id());
		params.add("line_type", "" + lineInfo.getLine_type());
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());
		params.add("search_type", "" + SEARCH_TYPE);

		TXAsyncHttpClient.post(strURL, params, responseHandler);
	}
}
