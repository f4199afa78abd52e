/*
 * Sends line requests for the current user to the server and passes each reply to callbacks
 * inherited from TXManager. getMyLines fetches the user's lines, and openLine and closeLine send
 * one line's id and type along with the user's id and token. Each endpoint is chosen by user type
 * 1 or 2. Replies are parsed as sc_errorcode. Open results go to callBack and close results go to
 * callBack2, and a successful open or close also refreshes the user and the main fragment.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class MyLinesManager extends TXManager {
	/**
	 * Endpoint for getMyLines. If the user type is neither 1 nor 2, it keeps its earlier value,
	 * which starts empty.
	 */
	String strURL = "";
	TXApplication m_app = TXApplication.GetApp();
	/**
	 * All three requests share this one params object, so keys set by one call stay for the next
	 * unless put replaces them.
	 */
	RequestParams params = new RequestParams();
	private String closeURL = "";
	private String openURL = "";
	

	public void getMyLines() {
		if (m_app.GetUser().getUser_type() == 1) {
			strURL = "search/userlinesd.htm";
		}
		if (m_app.GetUser().getUser_type() == 2) {
			strURL = "search/userlinesp.htm";
		}

		params.add("userid", TXApplication.GetApp().GetUser()
				.getId());
		TXAsyncHttpClient.post(strURL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String  responseString = new String(responseBody);
						try {
							 sc_errorcode error = fastjson_helper.deserialize(
										responseString,
										sc_errorcode.class);
							 // Only a reply whose error code deserializes to null reaches
							 // callBack.success here. Any non-null code goes to callBack.error.
							 if(error.getErrorcode()!=null){
								 callBack.error(error);
							 }else{
								 callBack.success(responseString);
							 }
							} catch (Exception e) {
							}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						callBack.failure();
					}
				});
	}
	
	
	public void openLine(sc_line_info  line_position) {
		if (m_app.GetUser().getUser_type() == 1) {
			openURL = "/line/openlinecd.htm";
		}
		if (m_app.GetUser().getUser_type() == 2) {
			openURL = "/line/openlinecp.htm";
		}
		
		// initParams writes into the shared params and returns that same object.
		params = initParams(line_position);
		
		TXAsyncHttpClient.post(openURL, params, responseOpenHandler);
	}
	
	public void closeLine(sc_line_info  line_position) {
		if (m_app.GetUser().getUser_type() == 1) {
			closeURL = "/line/closelinecd.htm";
		}
		if (m_app.GetUser().getUser_type() == 2) {
			closeURL = "/line/closelinecp.htm";
		}
		
		params = initParams(line_position);
		
		TXAsyncHttpClient.post(closeURL, params, responseCloseHandler);
	}
	
	private RequestParams  initParams(sc_line_info  line_position){
		// put replaces any existing value for userid, token, line_id and line_type, so these four
		// keys hold only the latest line's values.
		params.put("userid", TXApplication.GetApp().GetUser()
				.getId());
		params.put("token", TXApplication.GetApp().GetUser()
				.getToken());
		params.put("line_id", line_position.getLine_id());
		params.put("line_type", line_position.getLine_type());
		return params;
	}
	

	AsyncHttpResponseHandler responseOpenHandler = new AsyncHttpResponseHandler() {

		

		@Override
		public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
			String  responseString = new String(responseBody);
			try {
				sc_errorcode error = fastjson_helper.deserialize(
						responseString,
						sc_errorcode.class);

				// Only the exact string "0" counts as success. For example, a reply with errorcode
				// "0" calls success and then refreshes the user and main fragment, while "1" or a
				// missing code goes to error.
				if ("0".equals(error.getErrorcode())) {
					callBack.success(responseString);
					TXApplication.GetApp().RefreshUser();
					TXApplication.GetMain().RefreshFragment();
				} else {
					callBack.error(error);
				}
			}catch (Exception e) {
				// An exception while parsing or handling the reply is reported through failure,
				// the same as a network failure.
				callBack.failure();
			}}

		

		@Override
		public void onFailure(int statusCode, Header[] header, byte[] responseBody,
				Throwable error) {

			callBack.failure();
		}

	};
	
    AsyncHttpResponseHandler responseCloseHandler = new AsyncHttpResponseHandler() {

    	

		@Override
		public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
			String  responseString = new String(responseBody);
			try {
			sc_errorcode error = fastjson_helper.deserialize(
					responseString,
					sc_errorcode.class);

			// Same rule as the open handler, but results go to callBack2, so close outcomes reach
			// a separate listener.
			if ("0".equals(error.getErrorcode())) {
				callBack2.success(responseString);
				TXApplication.GetApp().RefreshUser();
				TXApplication.GetMain().RefreshFragment();
			} else {
				callBack2.error(error);
			}
		}catch (Exception e) {
			callBack2.failure();
		}}

		@Override
		public void onFailure(int statusCode, Header[] header, byte[] responseBody,
				Throwable error) {
			callBack2.failure();
		}

	};


}
