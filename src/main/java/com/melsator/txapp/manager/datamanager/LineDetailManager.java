/*
 * Fetches the details of one line for the signed-in user, picking the endpoint from the target
 * line type. getLines and getMyLines build the same request from the current user's id and token
 * plus the target line id, but only getLines also sends line_type. Both post through the one
 * shared OnResponseHandler, so their results reach callBack the same way.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class LineDetailManager extends TXManager{
	public void getLines(TXSerialParams serialParams) {
		// Types 1 and 2 map to getlinecd.htm and types 3 and 4 to getlinecp.htm. Any other type
		// leaves the URL as "", and it is posted as is.
		String strURL = "";
		if(serialParams.getTarget_line_type() == 1){
			strURL = "search/getlinecd.htm";
		}
		if(serialParams.getTarget_line_type() == 2){
			strURL = "search/getlinecd.htm";
		}
		if (serialParams.getTarget_line_type() == 3) {
			strURL = "search/getlinecp.htm";
		}
		if (serialParams.getTarget_line_type() == 4) {
			strURL = "search/getlinecp.htm";
		}
		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token",TXApplication.GetApp().GetUser().getToken());
		params.add("line_id", serialParams.getTarget_line_id());
		params.add("line_type", serialParams.getTarget_line_type()+"");
		TXAsyncHttpClient.post(strURL, params,OnResponseHandler);
	}
	
	public void getMyLines(TXSerialParams serialParams) {
		String strURL = "";
		if(serialParams.getTarget_line_type() == 1){
			strURL = "search/getlinecd.htm";
		}
		if(serialParams.getTarget_line_type() == 2){
			strURL = "search/getlinecd.htm";
		}
		if (serialParams.getTarget_line_type() == 3) {
			strURL = "search/getlinecp.htm";
		}
		if (serialParams.getTarget_line_type() == 4) {
			strURL = "search/getlinecp.htm";
		}
		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token",TXApplication.GetApp().GetUser().getToken());
		params.add("line_id", serialParams.getTarget_line_id());
		TXAsyncHttpClient.post(strURL, params,OnResponseHandler);
	}
	
	
	
	/**
	 * Shared by both request methods; it keeps no state for a single request.
	 */
	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			callBack.failure();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The errorcode check decides the outcome. With no errorcode the call succeeds with
			// the unparsed response text, so callers parse it themselves.
			String rc = new String(responseBody);
			try {
				sc_errorcode ec = fastjson_helper.deserialize(rc, sc_errorcode.class); 
				if (ec.getErrorcode() != null) {
					callBack.error(ec);
				}else{
					callBack.success(rc);
				}
				
			} catch (Exception ex) {

			}
		}
	};
	
}
