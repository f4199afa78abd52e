/*
 * Loads one existing line by id and sends an edited line back to the server, working on
 * c_lines_ap. getLine posts the line id and hands the raw response to callBack. updateLine posts
 * the line as a JSON string in "params" and reports to callBack2. Because the two methods use
 * different callbacks and endpoints, the caller can wait on both separately.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.c_lines_ap;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class ReleasePModifyManager extends TXManager{
	private String m_getURL = "/search/getlinecp.htm";
	private String m_modifyURL = "/release/updatecp.htm";
	private TXApplication m_app = TXApplication.GetApp();
	
	/**
	 * The response is passed through as a string; the caller deserializes the line. Only the
	 * presence of an error code marks an error.
	 */
	public void getLine(String line_id){
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id",  line_id);
		TXAsyncHttpClient.post(m_getURL, params, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				String rc = new String(responseBody);
				try{
					sc_errorcode errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// Success test for the load: no error code in the body.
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
	 * Sends the user's id and token along with the whole line serialized into one "params" value.
	 */
	public void updateLine(c_lines_ap lines_cp){
		RequestParams params = new RequestParams();
		params.put("userid", m_app.GetUser().getId());
		params.put("token", m_app.GetUser().getToken());
		
		fastjson_helper helper = new fastjson_helper();
		// The static serialize call turns lines_cp into the JSON text sent to the server; the
		// helper instance created above is not used for it.
		String jsonString = fastjson_helper.serialize(lines_cp);
		params.put("params", jsonString);
		TXAsyncHttpClient.post(m_modifyURL, params, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				String rc = new String(responseBody);
				try{
					sc_errorcode errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
					// The update is judged by errormsg alone: anything other than exactly "ok"
					// goes to callBack2.error, even without an error code.
					if(!errorcode.getErrormsg().equals("ok")){
						callBack2.error(errorcode);
					}else{
						// After the callback, the main fragment is refreshed first and the user is
						// reloaded second.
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
