/*
 * Sends a user-type change for the signed-in user and, on a success response, writes the returned
 * user record to the local user database. The caller builds the request params, and results go to
 * the inherited callBack as failure, error or the raw response text.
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

public class IdentityChangeManager extends TXManager {
	
	private TXApplication m_app = TXApplication.GetApp();
	
	private String URL = "user/usertype.htm";
	
	public void changeUserType(RequestParams p) {
	
		TXAsyncHttpClient.post(URL, p,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callBack.failure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				DBUser tb = new DBUser();
				String req = new String(responseBody);
				SQLiteDatabase db = m_app.GetUDBW();
				try {
					sc_errorcode ec = fastjson_helper.deserialize(req, sc_errorcode.class);
					// A response with any errorcode ends here, but the app still reloads the user
					// and the main fragment.
					if (ec.getErrorcode() != null) {
						callBack.error(ec);
						TXApplication.GetApp().RefreshUser();
						TXApplication.GetMain().RefreshFragment();
						return;
					}
					
					sc_user obj = fastjson_helper.deserialize(req, sc_user.class);
					// An Update result of -1 is reported as a failure, and the user is not
					// reloaded.
					if (tb.Update(db, obj) == -1) {
						callBack.failure();
						return;
					}
					
	                m_app.RefreshUser();
					callBack.success(req);
					
				} catch (Exception ex) {
					
				}
				
			}
			
		});
	}

}
