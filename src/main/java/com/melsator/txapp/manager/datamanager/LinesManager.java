/*
 * Lists, opens and closes lines for the signed-in user. getLines posts only a user id to a URL the
 * caller gives and reports through callBack. openLine and closeLine choose a cd or cp endpoint
 * from the user's type, fill the shared params object through initParams, and post. Open results
 * go to callBack and close results to callBack2, so a caller can listen for each one separately.
 * Both succeed only when the response errorcode is "0", after which the app reloads the user and
 * the main fragment.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

/**
 * params is one field shared by the open and close calls on this instance. Keys set by one call stay in the
 * object for later calls unless they are replaced.
 */
public class LinesManager extends TXManager {
	TXApplication m_app = TXApplication.GetApp();
	RequestParams params= new RequestParams();

	public void getLines(String strURL, String user_id) {
		// This local params hides the field of the same name, so getLines never touches the shared
		// object that openLine and closeLine use.
		RequestParams params = new RequestParams();
		params.add("userid", user_id);
		TXAsyncHttpClient.post(strURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				callBack.failure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String rc = new String(responseBody);
				try {
					sc_errorcode ec = fastjson_helper.deserialize(rc,
							sc_errorcode.class);
					if (ec.getErrorcode() != null) {
						callBack.error(ec);
					} else {
						callBack.success(rc);
					}
				} catch (Exception ex) {

				}
			}
		});
	}
	
	/**
	 * Type 1 posts to openlinecd.htm and type 2 to openlinecp.htm. For any other type, openURL keeps its
	 * previous value, which starts as "".
	 */
	public void openLine(sc_line_info line_position){
		if(m_app.GetUser().getUser_type()==1)
			openURL = "/line/openlinecd.htm";
		if(m_app.GetUser().getUser_type()==2)
			openURL = "/line/openlinecp.htm";
		params = initParams(line_position);
		TXAsyncHttpClient.post(openURL, params, responseOpenHandler);
	}
	
	/**
	 * Picks closelinecd.htm for user type 1 and closelinecp.htm for type 2. Any other type keeps
	 * the previous closeURL.
	 */
	public void closeLine(sc_line_info line_position){
		if(m_app.GetUser().getUser_type()==1)
			closeURL = "/line/closelinecd.htm";
		if(m_app.GetUser().getUser_type()==2)
			closeURL = "/line/closelinecp.htm";
		params = initParams(line_position);
		TXAsyncHttpClient.post(closeURL, params, responseCloseHandler);
	}

	AsyncHttpResponseHandler responseOpenHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			try {
				sc_errorcode ec = fastjson_helper.deserialize(str, sc_errorcode.class);
				// A null errorcode throws here, inside the try, so no callback method is called
				// for that response.
				if (ec.getErrorcode().equals("0")) {
					// callBack.success runs before RefreshUser, so a listener sees success before
					// the app's user and main fragment are reloaded.
					callBack.success(str);
					TXApplication.GetApp().RefreshUser();
		        	TXApplication.GetMain().RefreshFragment();
				} else {
					callBack.error(ec);
				}
			} catch (Exception ex) {

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			callBack.failure();
		}

	};
	
	AsyncHttpResponseHandler responseCloseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			try {
				sc_errorcode ec = fastjson_helper.deserialize(str, sc_errorcode.class);
				// Same rule as the open handler, but every outcome goes to callBack2.
				if (ec.getErrorcode().equals("0")) {
					callBack2.success(str);
					TXApplication.GetApp().RefreshUser();
		        	TXApplication.GetMain().RefreshFragment();
				} else {
					callBack2.error(ec);
				}
			} catch (Exception ex) {

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			callBack2.failure();
		}

	};
	
	private String closeURL = "";
	private String openURL = "";
	
	private RequestParams initParams(sc_line_info line_position){
		// put replaces an existing key, so repeated calls overwrite these four values. The method
		// returns the field itself, not a copy.
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id", line_position.getLine_id());
		params.put("line_type", line_position.getLine_type());
		return params;
	}

}
