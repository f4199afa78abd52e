/*
 * Three independent requests through TXAsyncHttpClient, each with the current user's id and token
 * from TXApplication and each reporting to its own callback. Replies are first decoded as
 * sc_errorcode: the two reads take a missing errorcode as success, the photo upload only errorcode
 * "0".
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

/**
 * The logged-in user's record on the server. getUserInfo reports to callBack, uploadHeadPhoto to
 * callBack2 and getUserDetail to callBack3.
 */
public class UserManager extends TXManager {

	private String infourl = "/user/getuserinfo.htm";
	private String photourl = "/upload/imgheadphoto.htm";
	private String detailurl = "/user/getuserdetail.htm";

	/**
	 * Fetches the full user record; success gets the raw JSON, to be parsed as sc_user.
	 */
	public void getUserInfo()
	{
		RequestParams params = new RequestParams();
		// Both values come from the logged-in user, so GetUser must return a user before any of
		// these calls.
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(infourl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Decoded with the platform default charset, as in the other handlers.
				String rc = new String(responseBody);
				try {
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					if (error.getErrorcode() == null) {
						// Success passes the raw text, so the caller does its own parse.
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

	/**
	 * Uploads a head photo, given as Base64 text of the PNG. The server stores it as the user's
	 * head_photo; getUserInfo then returns the new name.
	 */
	public void uploadHeadPhoto(String photo)
	{
		RequestParams params = new RequestParams();
		// The Base64 text goes as an ordinary form field, not as a file part.
		params.put("image", photo);
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("userid", TXApplication.GetApp().GetUser().getId());

		TXAsyncHttpClient.post(photourl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String rc = new String(responseBody);
				try {
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// Only errorcode "0" means the photo was stored.
					if (error.getErrorcode().equals("0")) {
						callBack2.success(rc);
					} else {
						callBack2.error(error);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				callBack2.failure();
			}
		});
	}

	/**
	 * Fetches another user's profile; success gets it as an sc_user_detail.
	 */
	public void getUserDetail(String userid_target)
	{
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		// userid_target names the profile to fetch; userid and token identify the caller.
		params.put("userid_target", userid_target);

		TXAsyncHttpClient.post(detailurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String rc = new String(responseBody);
				try {
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					if (error.getErrorcode() == null) {
						// The body is decoded a second time, now as the full detail record, and
						// passed on as an object rather than as text.
						sc_user_detail user_detail = fastjson_helper.deserialize(rc, sc_user_detail.class);
						callBack3.success(user_detail);
					} else {
						callBack3.error(error);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				callBack3.failure();
			}
		});
	}
}
