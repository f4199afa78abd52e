/*
 * Logs a user in from a mobile number and password, then sets up that user's local data. On a
 * response with no errorcode it records a login row in the shared database, prepares the per-user
 * database and stores the user. It then saves the contacts that came with the login, reloads the
 * user and creates the user's directory tree before calling callBack.success with the parsed
 * login. BuildContacts and RefreshContacts copy contact fields the same way; one inserts rows and
 * the other updates them.
 */
package com.melsator.txapp.manager.datamanager;

import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.model.c_view_contacts;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_login;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.model.tb_Login;
import com.melsator.txapp.utils.TXFileUtil;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class LoginManager extends TXManager {

	public void downloadLogin(final String mobile, final String password) {
		
		final TXApplication m_app = TXApplication.GetApp();
		
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// The password argument is sent under the key "sms".
		params.put("sms", password);
		
		String URL = "user/login.htm";
		
		TXAsyncHttpClient.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callBack.failure();;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				String rc = new String(responseBody);
				final sc_login scLogin;
				final sc_user scUser;
				
				tb_Login tbLogin = new tb_Login();
				DBLogin dbLogin = new DBLogin();
				DBUser dbUser = new DBUser();

				// This handle from GetCDBW is used for the login row. The user row goes through
				// GetUDBW once the per-user database is set up.
				SQLiteDatabase dbCW = m_app.GetCDBW();
				try {
					sc_errorcode ec = fastjson_helper.deserialize(rc, sc_errorcode.class);
					if (ec.getErrorcode() == null) {						
						scLogin = fastjson_helper.deserialize(rc, sc_login.class);
						scUser = scLogin.getUser();
						String user_id = scUser.getId();
						tbLogin.setStatus(1);
						tbLogin.setUser_id(user_id);						
						dbLogin.Insert(dbCW, tbLogin);
						// The per-user database is prepared for the id in the response before
						// GetUDBW is read for the user insert.
						m_app.initUserDB(user_id);
						SQLiteDatabase dbUW = m_app.GetUDBW();
						// Only an Insert result of 0 goes on to contacts, refresh, directories and
						// success. Any other result calls no callback method.
						if (dbUser.Insert(dbUW, scUser) == 0) {
							BuildContacts(scLogin.getContacts());
							m_app.RefreshUser();
							creatFilePath();//根据id创建用户目录
							callBack.success(scLogin);
						}						
						} else {
							callBack.error(ec);
						}
				} catch (Exception ex) {		
					// Any exception from parsing or the database steps, including a JSONException
					// from BuildContacts, is reported as a failure.
					callBack.failure();
				}
			}
		});
	}
	/**
	 * Maps each c_view_contacts to a tb_Contacts and inserts it, copying the user ids, add time,
	 * status, name, mobile, sex, user type and head photo. An empty list writes nothing.
	 */
	public void BuildContacts(List<c_view_contacts> cContacts) throws JSONException
	{
		
		DBContacts dbTbContacts = new DBContacts();
		for(int i = 0; i < cContacts.size(); i++)
		{
			tb_Contacts tbContacts = new tb_Contacts();
	    	tbContacts.setUser_id_main(cContacts.get(i).getUser_id());
	    	tbContacts.setUser_id_contact(cContacts.get(i).getContact_user_id());
	    	tbContacts.setAdd_date_time(cContacts.get(i).getAdd_date_time());
	    	tbContacts.setStatus(cContacts.get(i).getContact_status());	    	
	    	tbContacts.setReal_name(cContacts.get(i).getReal_name());
	    	tbContacts.setMobile(cContacts.get(i).getMobile());
	    	tbContacts.setSex(cContacts.get(i).getSex());
	    	tbContacts.setUser_type(cContacts.get(i).getUser_type());
	    	tbContacts.setHead_Photo(cContacts.get(i).getHead_photo());
	    	dbTbContacts.Insert(tbContacts);
		}
	}
	/**
	 * Uses the same field mapping as BuildContacts, but each row goes through Update instead of
	 * Insert.
	 */
	public void RefreshContacts(List<c_view_contacts> cContacts) throws JSONException
	{
		
		DBContacts dbTbContacts = new DBContacts();
		for(int i = 0; i < cContacts.size(); i++)
		{
			tb_Contacts tbContacts = new tb_Contacts();
	    	tbContacts.setUser_id_main(cContacts.get(i).getUser_id());
	    	tbContacts.setUser_id_contact(cContacts.get(i).getContact_user_id());
	    	tbContacts.setAdd_date_time(cContacts.get(i).getAdd_date_time());
	    	tbContacts.setStatus(cContacts.get(i).getContact_status());	    	
	    	tbContacts.setReal_name(cContacts.get(i).getReal_name());
	    	tbContacts.setMobile(cContacts.get(i).getMobile());
	    	tbContacts.setSex(cContacts.get(i).getSex());
	    	tbContacts.setUser_type(cContacts.get(i).getUser_type());
	    	tbContacts.setHead_Photo(cContacts.get(i).getHead_photo());
	    	dbTbContacts.Update(tbContacts);
		}
	}
	
	private void creatFilePath(){
		// The user id comes from the user object that RefreshUser returns.
		String userId = TXApplication.GetApp().RefreshUser().getId();
		TXFileUtil.makeRootDirectory(TXDefines.AndroidPath);
		TXFileUtil.makeRootDirectory(TXDefines.DataPath);
		TXFileUtil.makeRootDirectory(TXDefines.PKPath);
		// Each parent directory comes before its children: first the user's folder under the
		// package data path, then data, data/actives, db, cache and config below it.
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName + "/" + userId + "/");
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName+ "/" + userId  + "/data/");
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName+ "/" + userId  + "/data/actives/");
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName+ "/" + userId + "/db/");
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName+ "/" + userId + "/cache/");
		TXFileUtil.makeRootDirectory("/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName+ "/" + userId + "/config/");
	}
}
