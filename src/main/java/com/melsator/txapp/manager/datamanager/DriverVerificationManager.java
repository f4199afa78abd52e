/*
 * Fetches and updates the signed-in user's car details and fetches another user's, each through a
 * POST carrying user id and token. Every reply is first parsed as an error code; a null code
 * counts as success and the raw JSON goes to the callback. updateCar also stores the returned user
 * in the local user table and refreshes the app user before reporting. getCarInfo, updateCar and
 * getUserCarInfo use callBack, callBack2 and callBack3 in turn.
 */
package com.melsator.txapp.manager.datamanager;

import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class DriverVerificationManager extends TXManager {
	private String URL = "/user/getcarinfo.htm";
	private String updateURL = "/user/updatecar.htm";
	private String userURL = "/user/getusercarinfo.htm";
	/**
	 * Captured once when the manager is built; getCarInfo and getUserCarInfo read the app afresh
	 * instead.
	 */
	private TXApplication m_app = TXApplication.GetApp();

	// 取得汽车信息
	public void getCarInfo() {
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());

		
		TXAsyncHttpClient.post(URL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String strJSON = new String(response);

				try {
					sc_errorcode bean = fastjson_helper.deserialize(strJSON,
							sc_errorcode.class);

					// Success passes the raw JSON string, not a parsed object.
					if (bean.getErrorcode() == null) {
						callBack.success(strJSON);
					}else{
						callBack.error(bean);
					}
					
				} catch (Exception ex) {
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				callBack.failure();
			}
		});
	}

	// 更新汽车信息
	public void updateCar(sc_car_info user_car) {
		RequestParams updateparams = new RequestParams();

		updateparams.put("userid", m_app.GetUser().getId());
		updateparams.put("token", m_app.GetUser().getToken());
		// The whole car object travels as one JSON string in the "params" field.
		String user_carJson = fastjson_helper.serialize(user_car);
		updateparams.put("params", user_carJson);

		TXAsyncHttpClient.post(updateURL, updateparams,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String strJSON = new String(response);

						// Exceptions from parsing or the local update are swallowed, so no
						// callback runs.
						try {
							//此信息是判断是否是error
							sc_errorcode obj = fastjson_helper.deserialize(strJSON, sc_errorcode.class);
							if (obj.getErrorcode() != null) {
								callBack2.error(obj);
							} else {
								//得到用户user信息
								sc_user bean = fastjson_helper.deserialize(strJSON, sc_user.class);
								// The same reply is parsed again as sc_user and written to the
								// local user table before RefreshUser runs and success is
								// reported.
								SQLiteDatabase db = m_app.GetUDBW();
								DBUser tbUser = new DBUser();
								tbUser.Update(db, bean);
								
								
								
								m_app.RefreshUser();
								callBack2.success(strJSON);
							}
						} catch (Exception ex) {
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						callBack2.failure();
					}
				});

	}

	// 取得目标用户车辆信息
	public void getUserCarInfo(String userid_target) {
		RequestParams params = new RequestParams();

		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		// userid_target names whose car is fetched; userid and token identify the caller.
		params.put("userid_target", userid_target);

		TXAsyncHttpClient.post(userURL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String strJSON = new String(response);

				try {
					sc_errorcode bean = fastjson_helper.deserialize(strJSON,
							sc_errorcode.class);
					if (bean.getErrorcode() != null) {
						callBack3.error(bean);
					} else {
						callBack3.success(strJSON);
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
