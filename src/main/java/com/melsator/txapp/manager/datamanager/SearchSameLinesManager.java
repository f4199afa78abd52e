/*
 * Runs the same search request for two independent consumers. getSameLinesA and getSameLinesB take
 * a caller-built RequestParams, add the user's id and token, and post to the endpoint chosen by
 * the user's type. The only difference between them is the handler: A reports through callBack and
 * B through callBack2, so two searches can run at once and each result reaches its own listener.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class SearchSameLinesManager extends TXManager {
	
	TXApplication m_app = TXApplication.GetApp();

	/**
	 * Handler for getSameLinesA. It parses the error code and sends the raw body to
	 * callBack.success, or the code to callBack.error; HTTP failure goes to callBack.failure.
	 */
	AsyncHttpResponseHandler responseAHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				sc_errorcode errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);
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
	 * Same logic as responseAHandler, but every outcome goes to callBack2 so results of
	 * getSameLinesB stay apart from A's.
	 */
	AsyncHttpResponseHandler responseBHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				sc_errorcode errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);
				if (errorcode.getErrorcode() == null) {
					callBack2.success(rc);
				} else {
					callBack2.error(errorcode);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			callBack2.failure();
		}
	};

	/**
	 * The caller's params object is changed in place: userid and token are added to whatever
	 * search fields it already holds.
	 */
	public void getSameLinesA(RequestParams params) {
		String strURL = "";
		
		// Type 1 selects searchd and type 2 selects searchp, the reverse of SearchMatchManager. A
		// user of any other type posts to "".
		if(m_app.GetUser().getUser_type() == 1){
			strURL = "search/searchd.htm";
		}
		if(m_app.GetUser().getUser_type() == 2){
			strURL = "search/searchp.htm";
		}
		

		// Added with RequestParams.add rather than put, on the caller's object.
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(strURL, params, responseAHandler);
	}
	
	/**
	 * Same URL choice and parameters as getSameLinesA; only the response handler, and so the
	 * callback, differs.
	 */
	public void getSameLinesB(RequestParams params) {
		
		String strURL = "";
		if (m_app.GetUser().getUser_type() == 1) {
			strURL = "search/searchd.htm";
		}
		if (m_app.GetUser().getUser_type() == 2) {
			strURL = "search/searchp.htm";
		}

		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(strURL, params, responseBHandler);
	}
}
