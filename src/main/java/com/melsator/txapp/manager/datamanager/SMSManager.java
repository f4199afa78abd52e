/*
 * Posts the mobile number through TXAsyncHttpClient and reports the reply to callBack. A decoded
 * sc_errorcode whose code is not "0" goes to error, a reply with "0" goes to success as the raw
 * body, and a failed request goes to failure.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

/**
 * Asks the server to send a login code by SMS to a mobile number. Reports to callBack.
 */
public class SMSManager extends TXManager {

	// The URL contains "sms", so TXAsyncHttpClient posts it at the host root, not under /app/.
	private String url = "/user/smsnew.htm";

	public void getSMS(String mobile)
	{
		RequestParams params = new RequestParams();
		// The request carries only the number, with no user id or token.
		params.put("mobile", mobile);

		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String rc = new String(responseBody);
				try {
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// Only errorcode "0" means the code was sent.
					if (error.getErrorcode().equals("0")) {
						callBack.success(rc);
					} else {
						callBack.error(error);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				callBack.failure();
			}
		});
	}
}
