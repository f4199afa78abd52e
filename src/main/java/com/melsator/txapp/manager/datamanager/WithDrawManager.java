/*
 * Submits a withdrawal request for the logged-in user. Once the server accepts it, asks the
 * application to reload the user so the cached user data is refreshed.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class WithDrawManager extends TXManager {
	private String url = "/pay/withdraw.htm";
	
	public void withDraw(String alipay_account, String alipay_name, String amount)
	{
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("account_id", alipay_account);
		params.put("real_name", alipay_name);
		params.put("mobile", TXApplication.GetApp().GetUser().getMobile());
		// The bank fields are always sent empty and account_type is always 0, so only the account
		// id and real name identify the payout account.
		params.put("bank_name", "");
		params.put("bank_detail", "");
		params.put("amount", amount);
		params.put("account_type", 0);
		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(){
			@Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
        		String rc = new String(responseBody);
                
    	   		try{
        			sc_errorcode error = fastjson_helper.deserialize(rc, sc_errorcode.class);
        			// Acceptance means errormsg equals "ok", ignoring case. On acceptance the
        			// parsed sc_errorcode, not the raw text, goes to success, and RefreshUser runs
        			// after the callback returns.
        			if(error.getErrormsg().equalsIgnoreCase("ok") == false)
        			{
            			callBack.error(error);
        			}
        			else
        			{
        				callBack.success(error);
        				TXApplication.GetApp().RefreshUser();
        			}
        		}
        		catch(Exception e)
        		{
        			// A reply that cannot be parsed is reported as failure(), the same as a
        			// network failure.
        			callBack.failure();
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
}
