/*
 * Fetches one app setting by id for the current user. getSetting puts the user's id and token and
 * the setting id into a RequestParams kept as a field, posts it, and reports through callBack. A
 * null error code gives the raw response string, any other code gives callBack.error, and HTTP
 * failure gives callBack.failure.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class SetManager extends TXManager{
	
	/**
	 * Created once and reused by every getSetting call. Each call puts the same three keys, so
	 * their values replace those from the call before.
	 */
	private RequestParams params = new RequestParams();
	
	private String url = "/setting/getappsetting.htm";
	
	public SetManager(){
		;
	}
	
	/**
	 * setting_id goes into the request as an int value. The user's id and token are read fresh on
	 * each call.
	 */
	public void getSetting(int setting_id){
		
		TXApplication gMain = TXApplication.GetApp();
		
		params.put("userid", gMain.GetUser().getId());
		params.put("token", gMain.GetUser().getToken());
		params.put("setting_id", setting_id);
		
		// The anonymous handler reads callBack when the response arrives, so it uses whatever
		// callback is set at that time.
		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String rc = new String(responseBody);
				sc_errorcode errorcode;
				try {
					errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);
					if (errorcode.getErrorcode() == null) {
						callBack.success(rc);
					}else {
						callBack.error(errorcode);
					}
					
				} catch (Exception err) {
				}
				
			}
			 @Override
		     public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				 callBack.failure();
		     }
		});
	}
}
