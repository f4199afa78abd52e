/*
 * Sends and reads order requests between the signed-in user and another user. getRequestLines
 * posts both users' ids and types and returns the raw response through callBack. sendRequest posts
 * an offer with its price details and reports through callBack2 via the shared
 * OnResponseHandlerSubmit. getOrderPrice fetches a price list for a request id and hands a parsed
 * sc_order_price to callBack3. The three callbacks keep each request's result apart on one
 * instance.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_order_price;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class OrderRequestManager extends TXManager {

	public void getRequestLines(TXSerialParams serialParams) {
		
		RequestParams params = new RequestParams();

		String strURL = "order/requestlines.htm";
		// Only the signed-in user's token is sent. The other user is named by id, and the line
		// type from serialParams is sent as user_type_other.
		params.add("user_token_mine", TXApplication.GetApp().GetUser().getToken());
		params.add("user_id_mine", TXApplication.GetApp().GetUser().getId());
		params.add("user_type_mine", TXApplication.GetApp().GetUser().getUser_type()+"");
		params.add("user_id_other", serialParams.getOther_user_id());
		params.add("user_type_other", serialParams.getOther_line_type()+"");
		
		TXAsyncHttpClient.post(strURL, params,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				callBack.failure();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String rc = new String(responseBody);
				try {
					sc_errorcode ec = fastjson_helper.deserialize(rc, sc_errorcode.class);
					if (ec.getErrorcode() != null) {
						callBack.error(ec);
					}else{
						callBack.success(rc);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public void sendRequest(int price, int price_max, String answer, String request, sc_order_price order_price) {

		String strURL = "order/orderrequest.htm";
		int answer_user_type;
		// The answer side is the other user type: own type 1 gives 2, and type 2, or any other
		// value, gives 1.
		if(TXApplication.GetApp().GetUser().getUser_type() == 1){
			answer_user_type = 2;
		} else {
			answer_user_type = 1;
		}
		// order_price is sent as JSON text in pricedetail, beside the plain price and price_max
		// numbers.
		String pricedetail = fastjson_helper.serialize(order_price);
		RequestParams post_params = new RequestParams();
		post_params.add("userid", TXApplication.GetApp().GetUser().getId());
		post_params.add("token", TXApplication.GetApp().GetUser().getToken());
		post_params.add("pricedetail", pricedetail);
		post_params.add("price", price + "");
		post_params.add("price_max", price_max + "");
		post_params.add("request_user_type", TXApplication.GetApp().GetUser().getUser_type() + "");
		post_params.add("answer_user_type", answer_user_type + "");
		// request is sent as line_request and answer as line_answer, though answer comes first in
		// the parameter list.
		post_params.add("line_request", request);
		post_params.add("line_answer", answer);

		TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerSubmit);
	}
	
	AsyncHttpResponseHandler OnResponseHandlerSubmit = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			callBack2.failure();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				sc_errorcode ec = fastjson_helper.deserialize(rc, sc_errorcode.class);
				// equals(0) matches only an Integer code, so a String code must be "0". A null
				// errorcode throws and is reported as a failure.
				if (ec.getErrorcode().equals(0) || ec.getErrorcode().equals("0")) {
					callBack2.success(rc);
					// The user is reloaded only after callBack2.success has run.
					TXApplication.GetApp().RefreshUser();
				} else {
					callBack2.error(ec);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// An exception from parsing or from a callback method prints its stack trace and
				// is then reported as callBack2.failure.
				callBack2.failure();
			}

		}
	};	
	
	public void getOrderPrice(String requestid) {
		String URL = "/order/getorderpricelist.htm";
		RequestParams post_params = new RequestParams();
		post_params.add("userid", TXApplication.GetApp().GetUser().getId());
		post_params.add("token", TXApplication.GetApp().GetUser().getToken());
		post_params.add("requestid", requestid);
		TXAsyncHttpClient.post(URL, post_params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				try {
					sc_errorcode ec = fastjson_helper.deserialize(str, sc_errorcode.class);
					// Any errorcode goes to callBack3.error. Without one, the same text is parsed
					// again as sc_order_price.
					if (ec.getErrorcode() != null) {
						callBack3.error(ec);
					}else{
						sc_order_price orderPrice = fastjson_helper.deserialize(str, sc_order_price.class);
						callBack3.success(orderPrice);
					}
					
				} catch (Exception ex) {

				}	
			}
		});}}
