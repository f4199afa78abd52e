/*
 * Loads one existing line by id and sends an edited line back to the server. getLines posts the
 * line id and passes the raw response to callBack. updateLine serializes a c_lines_ad to JSON,
 * posts it as "params", and reports to callBack2. The two methods use different callbacks and
 * endpoints, so a load and an update can be in flight at once without mixing results.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class ReleaseDModifyManager extends TXManager{
	private String m_getURL = "/search/getlinecd.htm";
	private String m_modifyURL = "/release/updatecd.htm";
	private TXApplication m_app = TXApplication.GetApp();
	
	/**
	 * The raw JSON string is passed on unparsed, so the caller must deserialize the line itself.
	 * Any non-null error code makes it an error.
	 */
	public void getLines(String line_id){
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id",  line_id);
		TXAsyncHttpClient.post(m_getURL, params, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				String rc = new String(responseBody);
				try{
					sc_errorcode errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// Success test for the load: there must be no error code in the body.
					if(errorcode.getErrorcode() != null){
						callBack.error(errorcode);
					}else{
						callBack.success(rc);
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
	 * The whole model object goes in a single "params" field as a JSON string, next to the user's
	 * id and token.
	 */
	public void updateLine(c_lines_ad lines_cd){
		RequestParams params = new RequestParams();
		params.put("userid", m_app.GetUser().getId());
		params.put("token", m_app.GetUser().getToken());
		fastjson_helper helper = new fastjson_helper();
		// serialize is called statically, so the helper instance created above plays no part in
		// building the request.
		String jsonString = fastjson_helper.serialize(lines_cd);
		params.put("params", jsonString);
		TXAsyncHttpClient.post(this.m_modifyURL, params, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				String rc = new String(responseBody);
				try{
					sc_errorcode errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// Unlike the load, the update counts as successful only when errormsg is
					// exactly "ok"; the error code field is not checked here.
					if(!errorcode.getErrormsg().equals("ok")){
						callBack2.error(errorcode);
					}else{
						// On success the main fragment is refreshed before the user is reloaded.
						callBack2.success(rc);
						m_app.GetMain().RefreshFragment();
						TXApplication.GetApp().RefreshUser();
					}
				}catch(Exception err){
					
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				callBack2.failure();
			}
		});
	}
}
