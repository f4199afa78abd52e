/*
 * Sends GET and POST requests through one lazily built AsyncHttpClient, first turning the caller's
 * path into a full URL; every request shares that client and its persistent cookie store.
 */
package com.melsator.txapp.txbase;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;

public class TXAsyncHttpClient {
	private static final String BASE_URL = "http://carpool.example/app/";  
    
    private static AsyncHttpClient m_client; 
  
    public static void get(String url, RequestParams params,  
            AsyncHttpResponseHandler responseHandler) {  
    	getInstance(TXApplication.GetApp().getApplicationContext()).get(getAbsoluteUrl(url), params, responseHandler);  
    }  
  
    public static void post(String url, RequestParams params,  
            AsyncHttpResponseHandler responseHandler) {  
    	getInstance(TXApplication.GetApp().getApplicationContext()).post(getAbsoluteUrl(url), params, responseHandler);  
    }  
  
    public static  AsyncHttpClient getInstance(Context context){  
        // The context is read only on the first call; later calls return the existing client
        // whatever context is passed.
        if(m_client==null){
        	m_client= new AsyncHttpClient(); 
        	PersistentCookieStore ck = new PersistentCookieStore(context) ;
        	m_client.setCookieStore(ck) ;
        }
        return m_client;  
    }  
    
    private static String getAbsoluteUrl(String relativeUrl) {  
    	// Order matters: a path containing "sms" anywhere gets the host root prefix, one
    	// containing "servlet" after index 0 is left unchanged, and any other, like
    	// "push/pushchatmsg.htm", gets BASE_URL in front.
    	if(relativeUrl.indexOf("sms")>=0)
    		relativeUrl = "http://carpool.example/" + relativeUrl ;
    	else if(relativeUrl.indexOf("servlet")>0)
    		; // servlet urls are used unchanged
    	else
    		relativeUrl = BASE_URL + relativeUrl ;
        return relativeUrl;  
    }  

}
