/*
 * Saves and loads user detail records over HTTP. setUserDetail posts the current user's detail as
 * JSON and reports through callBack, while getUserDetail fetches another user's detail and reports
 * through callBack2, so both calls can be pending on one instance without sharing a listener.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class UserDetailManager extends TXManager {
	
	String seturl = "/user/setuserdetail.htm";
	String geturl = "/user/getuserdetail.htm";
	
	public void setUserDetail(sc_user_detail user_detail)
	{
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		// Overwrites the user id on the caller's object with the logged-in user's id before
		// serializing, so the argument is changed and any id it carried is not sent.
		user_detail.setUser_id(TXApplication.GetApp().GetUser().getId());
		String userdetail = fastjson_helper.serialize(user_detail);
		params.put("params", userdetail);
		
		TXAsyncHttpClient.post(seturl, params, new AsyncHttpResponseHandler(){
			
			@Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
        		String rc = new String(responseBody);
                
    	   		try{
    	   			sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
        			// Saving counts as successful only when the reply's errorcode is the string
        			// "0"; success then passes the raw reply text.
        			if(error.getErrorcode().equals("0"))
        			{
            			callBack.success(rc);
        			}
        			else
        			{
        				callBack.error(error);
        			}
        		}
        		catch(Exception e)
        		{
        			
        		}
                
            }
			
			@Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error)
            {
				// 回调  
				callBack.failure();
            }
			
		});
	}
	
	public void getUserDetail(String userid,String token,String userid_other)
	{
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("token", token);
		params.put("userid_target", userid_other);
		TXAsyncHttpClient.post(geturl, params, new AsyncHttpResponseHandler(){
			@Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
        		String rc = new String(responseBody);
        		try{
        			sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
        			// The convention is inverted here: a detail reply carries no errorcode field,
        			// so a null errorcode means the body is a user detail, and it is parsed a
        			// second time as sc_user_detail. Any errorcode value, even "0", goes to error.
        			if(error.getErrorcode() == null)
        			{
            			sc_user_detail user_center = fastjson_helper.deserialize(rc, sc_user_detail.class);
            			callBack2.success(user_center);
        			}
        			else
        			{
        				callBack2.error(error);
        			}
        		}
        		catch(Exception e)
        		{
        			
        		}
                
            }
			
			// Network or HTTP-status failures reach failure() with no status, body or cause.
			@Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error)
            {
				// 回调  
				callBack2.failure();
            }
		});
	}
}
