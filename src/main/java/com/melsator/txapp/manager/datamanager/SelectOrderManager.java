/*
 * Fetches the current user's orders, optionally limited to another user. getorders builds the
 * request from the user's id and token plus an optional other-user id, and posts it with a handler
 * kept as a field. That handler sends the raw body to callBack on success or the parsed error code
 * to callBack.error.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class SelectOrderManager extends TXManager{
	
	/**
	 * One handler for every call. A null error code means success, and exceptions during parsing
	 * are printed.
	 */
	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			String rc = new String(responseBody);
			// This default object is replaced by the deserialized one before it is read; only the
			// catch path would leave it unused.
			sc_errorcode errorcode = new sc_errorcode();
			try {
				errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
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
	 * Only the other-user id is taken from serialParams; nothing else in it is sent.
	 */
	public void getorders(TXSerialParams serialParams) {

		String strURL = "/order/selectorders.htm";

		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());

		// With no other user id, the user_id_driver field is left out, so the request has just
		// userid and token.
		if (serialParams.getOther_user_id() != null) {
			params.add("user_id_driver", serialParams.getOther_user_id());
		}
		TXAsyncHttpClient.post(strURL, params, OnResponseHandler);
	}
}
