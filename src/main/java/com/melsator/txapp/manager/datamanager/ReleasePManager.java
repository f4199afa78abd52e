/*
 * Sends a user's release for the user type this class handles, in two forms. getUserandUserDB
 * sends params with params_passenger_info, stores the returned user locally, and reports to
 * callBack. submit sends only params and reports to callBack2. Both post to the same endpoint with
 * the current user's id and token and rebuild the shared requestParams field first. A response
 * whose sc_errorcode has no error code counts as success and is followed by refreshing the user
 * and the main fragment.
 */
package com.melsator.txapp.manager.datamanager;

import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class ReleasePManager extends TXManager {

	TXApplication m_app = TXApplication.GetApp();
	/**
	 * Each call replaces this RequestParams with a fresh one, so keys set by one call do not
	 * remain for later ones.
	 */
	RequestParams requestParams = new RequestParams();

	/**
	 * Single endpoint for both methods, which differ only in the fields they send and which
	 * callback they use.
	 */
	private String m_strURL = "/release/releasecp.htm";

	/**
	 * On success the body is parsed a second time as sc_user and written through DBUser into the
	 * writable user database, then callBack.success receives the raw string.
	 */
	public void getUserandUserDB(String params, String params_passenger_info) {
		// A new instance is made here because the field outlives each call; submit does the same.
		requestParams = new RequestParams();
		requestParams.put("userid", m_app.GetUser().getId());
		requestParams.put("token", m_app.GetUser().getToken());
		requestParams.put("params", params);
		requestParams.put("params_passenger_info", params_passenger_info);
		TXAsyncHttpClient.post(m_strURL, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String rc = new String(responseBody);
						try {
							sc_errorcode errorcode = fastjson_helper
									.deserialize(rc, sc_errorcode.class);
							// A non-null error code goes to callBack.error, and the database is
							// left untouched.
							if (errorcode.getErrorcode() != null) {
								callBack.error(errorcode);
							} else {
								sc_user app_user = fastjson_helper.deserialize(
										rc, sc_user.class);
								// The database write comes before the callback and the refresh
								// calls, so they run with the stored user already updated.
								SQLiteDatabase dbw = m_app.GetUDBW();
								DBUser db = new DBUser();
								db.Update(dbw, app_user);
								callBack.success(rc);
								m_app.RefreshUser();
								m_app.GetMain().RefreshFragment();
							}
						} catch (Exception err) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						callBack.failure();
					}
				});
	}

	/**
	 * Sends params without passenger info and does no database write; success, error and failure
	 * all go to callBack2.
	 */
	public void submit(String params) {
		requestParams = new RequestParams();
		requestParams.put("userid", m_app.GetUser().getId());
		requestParams.put("token", m_app.GetUser().getToken());
		requestParams.put("params", params);
		TXAsyncHttpClient.post(m_strURL, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String rc = new String(responseBody);
						try {
							sc_errorcode errorcode = fastjson_helper
									.deserialize(rc, sc_errorcode.class);
							// Null error code is success: callBack2 is told first, then the user
							// and main fragment are refreshed through static TXApplication calls.
							if (errorcode.getErrorcode() == null) {
								callBack2.success(rc);
								TXApplication.GetApp().RefreshUser();
								TXApplication.GetMain().RefreshFragment();
							} else {
								callBack2.error(errorcode);
							}
						} catch (Exception err) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						callBack2.failure();
					}
				});
	}

}
