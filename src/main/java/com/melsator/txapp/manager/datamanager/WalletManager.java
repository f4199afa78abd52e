/*
 * Same request shape as WalletDetailManager, for the balance. Id and token are posted, a reply
 * without an errorcode goes raw to callBack.success, one with an errorcode goes to callBack.error,
 * and a failed request goes to callBack.failure.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

/**
 * Reads the user's wallet balance. Reports the raw JSON (c_user_wallet) to callBack.
 */
public class WalletManager extends TXManager {

	private String url = "pay/getwalletinfo.htm";

	public void getWalletInfo()
	{
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String rc = new String(responseBody);
				try {
					// Only the errorcode field matters here; this parse ignores the other fields
					// of the reply.
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					if (error.getErrorcode() == null) {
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
