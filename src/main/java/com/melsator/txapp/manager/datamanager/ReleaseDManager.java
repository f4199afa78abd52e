/*
 * Sends a user's release details to the server for the user type this class handles, and fetches
 * car attachment data. Each method posts the current user's id and token, plus any arguments,
 * through TXAsyncHttpClient. A body whose sc_errorcode has no error code counts as success and
 * goes to one of the three callbacks inherited from TXManager. getCarAttach reports to callBack,
 * getUserandUserDB to callBack2, and submit to callBack3, so callers can tell the requests apart.
 * getUserandUserDB also saves the returned user to the local database before refreshing the user
 * and main screen.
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

public class ReleaseDManager extends TXManager{
    /**
     * Read from TXApplication once, in the constructor; every request takes the user's id and
     * token from it when the request is built.
     */
    final TXApplication m_app;
	public ReleaseDManager()
	{
		TXApplication.GetApp();
		m_app = TXApplication.GetApp();
	}
	
	/**
	 * Endpoint for getCarAttach only; no other method uses it.
	 */
	String m_oilURL = "/user/getcarattach.htm";
	/**
	 * Posts only the user's id and token. The raw response string goes to callBack.success, an
	 * sc_errorcode with an error code goes to callBack.error, and an HTTP failure goes to
	 * callBack.failure.
	 */
	public void getCarAttach(){
		RequestParams oilparams = new RequestParams();
		oilparams.put("userid", m_app.GetUser().getId());
		oilparams.put("token", m_app.GetUser().getToken());
		TXAsyncHttpClient.post(m_oilURL, oilparams, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				String rc = new String(responseBody);
				try{
					sc_errorcode errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);
					
					// The same body is read as an sc_errorcode first. A null error code is the
					// only test for success.
					if(errorcode.getErrorcode() == null){
						callBack.success(rc);
					}else{
						callBack.error(errorcode);
					}
				}catch(Exception err){
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				callBack.failure();
			}
		});
	}
	

	/**
	 * Shared endpoint: both getUserandUserDB and submit post here and differ only in the
	 * parameters they send.
	 */
	private String m_strURL = "release/releasecd.htm";
	/**
	 * Sends params together with params_driver_info. On success the same response body is parsed
	 * again as sc_user, and that user replaces the stored one.
	 */
	public void getUserandUserDB(String params, String params_driver_info) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", m_app.GetUser().getId());
		requestParams.put("token", m_app.GetUser().getToken());
		requestParams.put("params", params);
		requestParams.put("params_driver_info", params_driver_info);
		TXAsyncHttpClient.post(m_strURL, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String rc = new String(responseBody);
				try {
					sc_errorcode errorcode = fastjson_helper.deserialize(rc,
							sc_errorcode.class);
					if (errorcode.getErrorcode() == null) {
						sc_user app_user = fastjson_helper.deserialize(rc,
								sc_user.class);
						// The local user record is written first, so it already holds the server's
						// version when callBack2 and the refresh calls run.
						SQLiteDatabase dbw = m_app.GetUDBW();
						DBUser db = new DBUser();
						db.Update(dbw, app_user);
						// Callback first, then RefreshUser, then RefreshFragment on the main
						// screen; none of these steps runs when the server reports an error.
						callBack2.success(rc);
						m_app.RefreshUser();
						m_app.GetMain().RefreshFragment();			
					} else {
						callBack2.error(errorcode);
					}
				} catch (Exception err) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				callBack2.failure();
			}
		});
	}
	
	
	/**
	 * Like getUserandUserDB but without params_driver_info and without the database write. Results
	 * go to callBack3, and on success the user and main fragment are refreshed through static
	 * TXApplication access.
	 */
	public void submit(String params) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", m_app.GetUser().getId());
		requestParams.put("token", m_app.GetUser().getToken());
		requestParams.put("params", params);
		TXAsyncHttpClient.post(m_strURL, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String rc = new String(responseBody);
				try {
					sc_errorcode errorcode = fastjson_helper.deserialize(rc,
							sc_errorcode.class);
					if (errorcode.getErrorcode() == null) {
						callBack3.success(rc);
						TXApplication.GetApp().RefreshUser();
						TXApplication.GetMain().RefreshFragment();
					} else {
						callBack3.error(errorcode);
					}
				} catch (Exception err) {}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				callBack3.failure();
			}
		});
	}
}
