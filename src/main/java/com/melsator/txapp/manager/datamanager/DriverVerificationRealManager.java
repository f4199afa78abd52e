/*
 * Posts the driver's documents and the application through TXAsyncHttpClient. Each handler decodes
 * the body as sc_errorcode: on a match it passes the raw body to the callback's success method,
 * otherwise the decoded code to error, and an HTTP failure calls failure. The two requests judge
 * success differently: the application succeeds when the body carries no errorcode, an upload when
 * errorcode is "0".
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Real-name driver verification: the three document photos are uploaded one by one (callBack2),
 * then the verification is applied for (callBack).
 */
public class DriverVerificationRealManager extends TXManager {

	private String applyurl = "/user/driververificationreal.htm";
	private String uploadurl = "upload/imgdriververification.htm";

	/**
	 * Applies for verification with the photos already uploaded. Success gets the raw JSON of the
	 * user with the new driver_rerification, to be parsed as sc_user.
	 */
	public void applyInfo()
	{
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(applyurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Decoded with the platform default charset.
				String rc = new String(responseBody);
				try {
					sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// A body without an errorcode, such as the returned user record, counts as
					// success.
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
				// failure gets no details of the status or the error.
				callBack.failure();
			}
		});
	}

	/**
	 * Uploads one document photo as a multipart file part named imagename (image_xsz, image_jsz
	 * or image_car). A file that cannot be read is not sent.
	 */
	public void uploadInfo(String imagename, File file)
	{
		RequestParams params = new RequestParams();
		try {
			// put(String, File) throws when the file is missing. The method then returns before
			// posting, and no callBack2 method is called.
			params.put(imagename, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The upload carries only the user id, not the token.
		params.put("userid", TXApplication.GetApp().GetUser().getId());

		TXAsyncHttpClient.post(uploadurl, params, new AsyncHttpResponseHandler() {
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
}
