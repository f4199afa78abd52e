/*
 * Lists the user's wallet transactions. onCreate binds the views, then posts the user's id and
 * token to /pay/getwalletdetail.htm. On success the response is parsed, a WalletDetailAdapter is
 * set when items are present, and the list's item count decides between showing the list and
 * showing the empty-state text and image. A server error message or a failed connection is shown
 * as a toast.
 */
package com.melsator.txapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.WalletDetailAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.sc_wallet_detail;
import com.melsator.txapp.txstructs.tx_app_user_wallet_detail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 钱包详细
 * 
 */
public class WalletDetailActivity extends FragmentActivity {

	WalletDetailActivity m_c = this;
	private ImageView m_back;
	private WalletDetailAdapter m_adapter;
	private ListView m_uiList;

	private TextView m_tv_msg;

	private ImageView m_no_flow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		initUI();
		initData();
	}

	private void initUI() {
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_uiList = (ListView) findViewById(R.id.ls);
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_no_flow=(ImageView) findViewById(R.id.img_noflow);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WalletDetailActivity.this.finish();
			}
		});
	}

	private void initData() {
		getDataNet();
	}

	/**
	 * 获取钱包流水数据
	 */
	private void getDataNet() {

		String strURL = "/pay/getwalletdetail.htm";
		RequestParams myRequestParams = new RequestParams();
		myRequestParams.add("userid", TXApplication.GetApp().GetUser().getId());
		myRequestParams.add("token", TXApplication.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(strURL, myRequestParams, OnResponseHandler);

	}

	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
		/*
		 * 正常响应后（这里为获取成功数据）
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			List<tx_app_user_wallet_detail> list = new ArrayList<tx_app_user_wallet_detail>();
			try {
				tx_errorcode sb = fastjson_helper.deserialize(response, tx_errorcode.class);
				// A null errorcode marks success; the same response text is then parsed again as
				// the transaction list.
				if (sb.getErrorcode() == null) {
					sc_wallet_detail t = fastjson_helper.deserialize(response, sc_wallet_detail.class);
					// When items is null no adapter is set, and a ListView without an adapter has
					// a count of 0, so the empty-state branch below runs.
					if (t.getItems() != null) {
						list = t.getItems();
						// A new adapter is created on every successful response, replacing any
						// earlier one.
						m_adapter = new WalletDetailAdapter(getApplicationContext(), list);
						m_uiList.setAdapter(m_adapter);
					}
					// The count is checked after the adapter is set; zero items hide the list and
					// show m_tv_msg and m_no_flow, and any item reverses that.
					if (m_uiList.getCount() == 0) {
						m_uiList.setVisibility(View.GONE);
						m_tv_msg.setVisibility(View.VISIBLE);
						m_no_flow.setVisibility(View.VISIBLE);
					} else {
						m_tv_msg.setVisibility(View.GONE);
						m_no_flow.setVisibility(View.GONE);
						m_uiList.setVisibility(View.VISIBLE);
					}

				} else {
					Toast.makeText(getApplicationContext(), sb.getErrormsg(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				// Parse failures are only printed, so the views keep whatever visibility they had.
				ex.printStackTrace();
			}
		}

		/*
		 * 响应失败（链接失败，无网络）
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}

	};

}
