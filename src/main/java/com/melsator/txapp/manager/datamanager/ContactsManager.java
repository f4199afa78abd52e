/*
 * Keeps the user's contact list in step between the server and the local contacts table. Adding
 * checks the local table first and only then posts; adding and removing change the local table
 * only after the server answers "ok", followed by a user refresh. Listing and lookup by mobile
 * parse each reply twice, first as an error code and, when that code is null, as the full result.
 * Removal, listing and lookup report to callBack, callBack2 and callBack3, while adding shows
 * toasts instead.
 */
package com.melsator.txapp.manager.datamanager;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.model.c_view_contacts;
import com.melsator.txapp.model.sc_contacts_list;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class ContactsManager extends TXManager {

	public void addToContact(final tb_Contacts obj, final Context context) {
		final DBContacts dbContacts = new DBContacts();

		// A contact already stored locally only gets a toast; no request is sent.
		Boolean isExist = dbContacts.IsRecordRepeat(obj);

		if (isExist) {
			Toast.makeText(context, "该拼友已在通讯录", Toast.LENGTH_LONG).show();
		} else {
			String url = "user/addcontact.htm";
			RequestParams params = new RequestParams();
			params.put("contact_user_id", obj.getUser_id_contact());
			params.put("userid", TXApplication.GetApp().GetUser().getId());
			params.put("token", TXApplication.GetApp().GetUser().getToken());

			TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {

					String strJson = new String(response);
					// Any parsing or database exception is swallowed, so nothing is shown.
					try {
					sc_errorcode bean = fastjson_helper.deserialize(strJson,
							sc_errorcode.class);
					// The row is inserted only when the reply's errormsg is "ok". A result
					// of -1 is treated as a failed insert, and then there is no toast and no
					// refresh.
					if ("ok".equals(bean.getErrormsg())
							&& dbContacts.Insert(obj) != -1) {
						Toast.makeText(context, "已添加到通讯录", Toast.LENGTH_LONG).show();

						TXApplication.GetApp().RefreshUser();
						
						TXApplication.GetMain().RefreshFragment();
					}
					} catch (Exception e) {
					}
				}
				
				

				// Network failures are ignored: no toast and no callback.
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {

				}
			});

		}
	}

	/**
	 * Deletes on the server first and locally only after an "ok" reply.
	 */
	public void removeToContact(final tb_Contacts obj) {
		final DBContacts dbContacts = new DBContacts();

		String url = "/user/removecontact.htm";
		RequestParams params = new RequestParams();
		params.put("contact_user_id", obj.getUser_id_contact());
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String strJson = new String(response);
				try {
					sc_errorcode bean = fastjson_helper.deserialize(strJson,
							sc_errorcode.class);
					// A reply without errormsg throws here and is swallowed, so no callback runs.
					if (bean.getErrormsg().equals("ok")) {
						// 删除数据库联系人
						if (dbContacts.Delete(TXApplication.GetApp().GetUser()
								.getId(), obj.getUser_id_contact()) != -1) {

							// Gets the raw reply JSON and runs only when the local delete did not
							// return -1; otherwise no callback runs at all.
							callBack.success(strJson);
							// 重新获取联系人人
							TXApplication.GetApp().RefreshUser();
						}
					} else {
						callBack.error(bean);
					}
				} catch (Exception e) {
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				callBack.failure();
			}
		});

	}

	public void getContacts() {
		String url = "/user/getcontacts.htm";

		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String strJson = new String(response);
				try {
					sc_errorcode bean = fastjson_helper.deserialize(strJson,
							sc_errorcode.class);

					// A null errorcode means success; the same JSON is then parsed again as the
					// contact list.
					if (bean.getErrorcode() == null) {
						sc_contacts_list beanD = fastjson_helper.deserialize(
								strJson, sc_contacts_list.class);
						callBack2.success(beanD);
					} else {
						callBack2.error(bean);
					}
				} catch (Exception e) {

				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				callBack2.failure();
			}
		});

	}
	
	

	public void getUserInfoByMobile(String mobile) {
		String url = "/user/getuserinfobymobile.htm";

		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("mobile", mobile);

		TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String strJson = new String(response);
				try {
					sc_errorcode bean = fastjson_helper.deserialize(strJson,
							sc_errorcode.class);

					// Same null-errorcode test; the found user is delivered as c_view_contacts.
					if (bean.getErrorcode() == null) {
						c_view_contacts beanD = fastjson_helper.deserialize(
								strJson, c_view_contacts.class);
						callBack3.success(beanD);
					} else {
						callBack3.error(bean);
					}
				} catch (Exception e) {

				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {

				callBack3.failure();
			}
		});

	}

}
