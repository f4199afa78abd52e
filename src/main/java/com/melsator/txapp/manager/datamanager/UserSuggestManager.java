/*
 * Posts a user's free-text suggestion together with the logged-in user's id and token, and reports
 * the result through callBack.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class UserSuggestManager extends TXManager {
	
	/**
	 * Unlike the other managers' paths, this one has no leading slash; getAbsoluteUrl joins it
	 * directly to BASE_URL.
	 */
	String strURL = "user/usersuggest.htm";
		
	public void submitSuggest(String suggest)
	{
		RequestParams post_params = new RequestParams();
		post_params.add("userid",TXApplication.GetApp().GetUser().getId());
		post_params.add("token",TXApplication.GetApp().GetUser().getToken());
		post_params.add("suggest",suggest);
		
		TXAsyncHttpClient.post(strURL, post_params, new AsyncHttpResponseHandler(){
	    	
	    	@Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
                String rc = new String (responseBody);
    	   		try{  
    	   			sc_errorcode errorcode = fastjson_helper.deserialize(rc,sc_errorcode.class);

    	   			// Success is decided by errormsg, not errorcode: only the exact,
    	   			// case-sensitive text "ok" counts, so "OK" goes to error. Success passes the
    	   			// raw reply text.
    	   			if(errorcode.getErrormsg().equals("ok")==false)
        			{
    	   				// 回调  
        				callBack.error(errorcode); 
        			}
        			else
        			{
        				// 回调
        				callBack.success(rc);
        			}
        		}
        		catch(Exception e){
        			e.printStackTrace(); 
        		}
                
            }
	    	
			// Transport failures report failure() without the status or cause.
			@Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error)
            {
				// 回调  
    			callBack.failure();
            }
	    });
	}
}
