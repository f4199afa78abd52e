/*
 * Lets the user offer a price for another party's line and returns it to the caller. onCreate
 * loads the TXSerialParams extra before Init, because Init shows the line's price cap from it. On
 * submit, the typed price is stored in the params, and if it does not exceed the cap the params go
 * back with RESULT_OK. Each time the window gains focus, it also posts a lines query for the
 * current user, and only the result field of the response is checked.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.model.TXSerialParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInitiatorActivity extends FragmentActivity {

	private TXSerialParams m_params;
	private LinearLayout m_ll_back;

	private EditText m_edt_price;
	private TextView m_tv_msg;
	private TextView m_btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_initiator);
		initPrevData();
		Init();
	}

	private void Init() {

		m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		m_edt_price = (EditText) findViewById(R.id.edt_price);
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_btn_submit = (TextView) findViewById(R.id.btn_submit);

		m_btn_submit.setOnClickListener(OnSubmitClick);


		// For example, a target line price of 30 shows （最高限价30元）.
		String strTitle = String.format("（最高限价%d元）", m_params.getTarget_line_price());
		m_tv_msg.setText(strTitle);
	}

	public void initPrevData() {
		Intent intent = getIntent();
		if (intent != null) {
			m_params = (TXSerialParams) intent.getSerializableExtra("params");
		}
	}

	/**
	 * Returns an empty string when there are no extras. Otherwise it returns the
	 * user_id_lines_owner extra appended to an empty string, which gives the text "null" when that
	 * key is missing.
	 */
	public String GetPrevDataUserIdLinesOwner() {
		String strPrefDataUserId = "";
		Bundle bd = getIntent().getExtras();
		if (bd == null)
			return strPrefDataUserId;
		strPrefDataUserId = strPrefDataUserId + bd.getString("user_id_lines_owner");
		return strPrefDataUserId;
	}

	private void GetLinesNet() throws JSONException {
		String URL = "";
		// User type 2 queries one endpoint and type 1 another; any other type leaves the path
		// empty.
		if (TXApplication.GetApp().GetUser().getUser_type() == 2)
			URL = "search/userlinesd.htm";
		if (TXApplication.GetApp().GetUser().getUser_type() == 1)
			URL = "search/userlinesp.htm";
		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(URL, params, OnResponseHandler);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, including a return from another screen, so the query can be
		// sent more than once per visit.
		if (hasFocus) {
			try {
				GetLinesNet();
			} catch (JSONException e) {
			}
		}
	}

	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			long time = System.currentTimeMillis();
			JSONObject json;
			try {
				json = new JSONObject(str);
				// Any result other than ok shows the busy toast, and no other field of the
				// response is read.
				str = "" + json.getString("result");
				if (str.equals("ok") == false)
				{
					Toast.makeText(OrderInitiatorActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
				}
				return;
			}
			catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(OrderInitiatorActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
			return;
		}
	};


	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Empty or non-numeric text is refused with a toast. The price is written into
			// m_params before it is checked, so a rejected value stays there until the next
			// submit.
			int price;
			try {
				price = Integer.parseInt(m_edt_price.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(OrderInitiatorActivity.this, "请输入有效的费用!", Toast.LENGTH_LONG).show();
				return;
			}
			m_params.setTarget_line_order_price(price);
			// A price equal to the cap is accepted: with a cap of 30, entering 30 returns the
			// result while 31 shows the limit toast.
			if (m_params.getTarget_line_price() < m_params.getTarget_line_order_price()) {
				String str = String.format("根据车辆及油耗数据，该线路限价%d元，请输入小于限价的费用!", m_params.getTarget_line_price());
				Toast.makeText(OrderInitiatorActivity.this, str, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("params", m_params);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};
}
