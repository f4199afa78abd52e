/*
 * Queries the current promotion and wakes a red packet for the signed-in user, with each request
 * sending only the user's id and token. getActive reports through callBack and treats a response
 * with no errorcode as success. wakeRedPacket reports through callBack2 and decides by errormsg
 * instead.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class PromotionManager extends TXManager {
	/**
	 * Both endpoints are fixed for each instance: url serves getActive and wakeurl serves
	 * wakeRedPacket.
	 */
	private String url = "/active/getactive.htm", wakeurl = "/active/wxhb_waken.htm";			
	public void getActive(){
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
				
		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callBack.failure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				try {
					sc_errorcode ec = fastjson_helper.deserialize(str, sc_errorcode.class);
					if (ec.getErrorcode() == null) {
						// The raw response text is passed on unparsed.
						callBack.success(str);						
					} else {
						callBack.error(ec);
					}
				} catch (Exception ex) {

				}
			}
		});
	}
	public void wakeRedPacket(){
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
				
		TXAsyncHttpClient.post(wakeurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callBack2.failure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				try {
					sc_errorcode ec = fastjson_helper.deserialize(str, sc_errorcode.class);
					// Success requires errormsg to equal "ok". A missing errormsg throws inside
					// the try, so no callback method is called.
					if (ec.getErrormsg().equals("ok")) {
						callBack2.success(str);						
					} else {
						callBack2.error(ec);
					}
				} catch (Exception ex) {

				}
			}
		});
	}
}
