/*
 * Shows the user's wallet: a balance loaded from pay/getwalletinfo.htm, a three-action grid (pay
 * fare, coupons, transaction record) and a withdraw text. onCreate shows a progress dialog and,
 * when the network status is 0, switches to the offline views; otherwise it builds the grid and
 * requests the balance. onResume requests the balance again, so it reloads every time the screen
 * returns to the front. The grid and withdraw paths write title, info and detail into the shared
 * m_info, and gotoWalletInfoActivity reads them 200 ms later to fill WalletInfoActivity.
 * Withdrawing needs a second request to /user/getuserinfo.htm, whose driver verification status
 * decides between the withdraw screen and an explanation.
 */
package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_app_user_wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 用户的钱包界面
 * 
 */
public class UserWalletActivity extends FragmentActivity {
	private ImageView m_back = null; // 返回按钮
	private GridView m_gvAction = null; // 操作
	private TextView m_tvDeposit = null; // 提现

	private List<Map<String, Object>> m_list; // 作为GridView的数据源
	private TextView m_tvBalance = null;
	private SimpleAdapter m_adapter;

	private TextView m_tv_msg;
	private ImageView m_img_radar;
	private LinearLayout m_ll_line_detail;
	private RelativeLayout m_ll_main;

	private ProgressDialog pd;

	/**
	 * Request code passed with startActivityForResult when opening SelectOrdersActivity from grid
	 * position 0.
	 */
	public final int AC_SELECT_ORDER = 17;
	TXNotifyInfo m_info = new TXNotifyInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet);
		initUI();
		// Both response handlers hide this dialog, on success and on failure; it is cancelable, so
		// the user can also dismiss it while the request is pending.
		pd = ProgressDialog.show(UserWalletActivity.this, null, "拼命加载中...");
		pd.setCancelable(true);
		// With net status 0, initData is skipped: the grid gets no adapter and m_info keeps its initial value.
		// onResume still runs after onCreate and calls getDataNet.
		if (TXApplication.GetApp().getNetStatus() == 0) {
			pd.hide();
			m_tv_msg.setVisibility(View.VISIBLE);
			m_img_radar.setVisibility(View.VISIBLE);
			m_ll_line_detail.setVisibility(View.GONE);
			m_ll_main.setVisibility(View.GONE);
		} else {
			initData();
		}

	}

	private void initUI() {
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_gvAction = (GridView) findViewById(R.id.gv_action);
		m_tvBalance = (TextView) findViewById(R.id.tv_balance);
		m_tvDeposit = (TextView) findViewById(R.id.tv_deposit);
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_img_radar = (ImageView) findViewById(R.id.img_radar);
		m_ll_line_detail = (LinearLayout) findViewById(R.id.ll_line_detail);
		m_ll_main = (RelativeLayout) findViewById(R.id.ll_main);

		m_tvDeposit.setOnClickListener(OnWalletOut);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserWalletActivity.this.finish();
			}
		});
	}

	private void initData() {

		// Gives the info screens a fresh holder before any grid or withdraw action writes into it.
		m_info = new TXNotifyInfo();
		initGridData();

		getDataNet();
	}

	private void initGridData() {

		// icon and iconName are parallel arrays; index i becomes grid position i, which
		// OnGridItemClick reads as 0 pay, 1 coupon, 2 record, so reordering them requires changing
		// the switch too.
		int icon[] = { R.drawable.icon_pay, R.drawable.icon_coupon, R.drawable.icon_record };
		String iconName[] = { "支付车费", "优惠券", "交易流水" };
		Map<String, Object> map;
		m_list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icon.length; i++) {
			map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			m_list.add(map);
		}

		String[] from = { "image", "text" };
		// SimpleAdapter pairs the from and to arrays by position: the "image" value fills
		// R.id.image and the "text" value fills R.id.text in each tx_gridview_item.
		m_adapter = new SimpleAdapter(this, m_list, R.layout.tx_gridview_item, from, new int[] { R.id.image, R.id.text });
		m_gvAction.setAdapter(m_adapter);
		m_gvAction.setOnItemClickListener(OnGridItemClick);
	}

	// 设置监听器
	AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0/* 发生触屏的AdapterView */, View arg1/* 哪个控件被点击 */, int arg2/* 点击了哪个下标（位置） */, long arg3) {
			switch (arg2) {
			case 0:
				Intent intent = new Intent(UserWalletActivity.this, SelectOrdersActivity.class);
				// These params tell SelectOrdersActivity where it was opened from and where to go
				// next, and scope its list to the current user's id.
				TXSerialParams rp = new TXSerialParams();

				rp.setTarget_from("UserWalletActivity");
				rp.setTarget_to("PayActivity");
				rp.setTitle("选择支付对象");
				rp.setCommand(7);
				rp.setTarget_user_id(TXApplication.GetApp().GetUser().getId());
				
				intent.putExtra("params", rp);
				
				startActivityForResult(intent, AC_SELECT_ORDER);
				break;
			case 1:
				m_info.setTitle("优惠券");
				m_info.setInfo("这里不会空的太久");
				m_info.setDetail("我们将通过微信、活动、奖励等多种方式发放优惠券，祝您好运！");
				gotoWalletInfoActivity();
				break;
			case 2:
				Intent intent1 = new Intent(UserWalletActivity.this, WalletDetailActivity.class);
				startActivity(intent1);
				break;
			}
		}

	};

	View.OnClickListener OnWalletOut = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A user type of 2 gets the explanation screen without any network call; every other
			// type posts the user-info request below.
			if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
				m_info.setTitle("消息");
				m_info.setInfo("乘客暂不支持充值及转出");
				m_info.setDetail("只有经过行驶证、驾驶证验证的车主才可使用余额转出功能，乘客身份暂不支持，请谅解！");
				gotoWalletInfoActivity();
			} else {
				getUserInfo();
			}
		}
	};

	/**
	 * 取得用户信息
	 */
	private String userinfoUrl = "/user/getuserinfo.htm";

	private void getUserInfo() {
		RequestParams myRequestParams = new RequestParams();
		myRequestParams.put("userid", TXApplication.GetApp().GetUser().getId());
		myRequestParams.put("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(userinfoUrl, myRequestParams, userInfoResponseHandler);
	}

	AsyncHttpResponseHandler userInfoResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			try {
				// A response is parsed first as an error wrapper; a null errorcode means success,
				// and the same text is parsed again as the user record, so both classes read one
				// JSON body.
				tx_errorcode sb = fastjson_helper.deserialize(response, tx_errorcode.class);
				if (sb.getErrorcode() == null) {
					tx_app_user userInfo = fastjson_helper.deserialize(response, tx_app_user.class);
					int status = userInfo.getDriver_rerification();
					// Status 2 allows withdrawal, 3 shows the review-pending message, 4 shows the
					// rejection, and any other value shows the not-verified message.
					if (status == 2) {
						// 车主认证完成，才能提现
						if (Integer.parseInt(m_tvBalance.getText() + "") < 10) {
							Toast.makeText(UserWalletActivity.this, "抱歉，10元以下提现，请联系同行客服处理", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(UserWalletActivity.this, WithdrawActivity.class);
							// The real name travels under the "account_id" key, and the balance is
							// passed as the displayed text, not a number.
							intent.putExtra("account_id", userInfo.getReal_name());
							intent.putExtra("balance", m_tvBalance.getText() + "");
							startActivity(intent);
						}
					} else if (status == 3) {
						m_info.setTitle("人工验证");
						m_info.setInfo("等待认证");
						m_info.setDetail("我们正在对您提交的资料进行审核，认证将在7个工作日内完成");
						gotoWalletInfoActivity();
					} else if (status == 4) {
						m_info.setTitle("认证失败");
						m_info.setInfo("未能通过");
						m_info.setDetail("很抱歉，您提交的资料未能通过审核，若有疑问，请联系我们");
						gotoWalletInfoActivity();
					} else {
						m_info.setTitle("未认证");
						m_info.setInfo("尚未认证车主");
						m_info.setDetail("车主认证后才能提现，点击下面按钮进行认证");
						gotoWalletInfoActivity();
					}

				} else {
					Toast.makeText(UserWalletActivity.this, sb.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
			}

		}
	};

	private void gotoWalletInfoActivity() {
		Handler handler = new Handler();
		// run() reads m_info only after the 200 ms delay, so the values set just before the call
		// are sent unless something changes them within that window.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(UserWalletActivity.this, WalletInfoActivity.class);
				Bundle bd = new Bundle();
				bd.putString("title", m_info.getTitle());
				bd.putString("info_title", m_info.getInfo());
				bd.putString("info_detail", m_info.getDetail());
				intent.putExtras(bd);
				startActivity(intent);
			}
		}, 200);
	}

	/**
	 * 同步用户钱包数据
	 */
	private void getDataNet() {
		String strURL = "pay/getwalletinfo.htm";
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
			pd.hide();
			String response = new String(responseBody);

			try {
				tx_errorcode sb = fastjson_helper.deserialize(response, tx_errorcode.class);
				if (sb.getErrorcode() == null) {
					tx_app_user_wallet t = fastjson_helper.deserialize(response, tx_app_user_wallet.class);
					// %d needs an integer balance; e.g. 25 becomes "25", which the withdraw check
					// later parses back with Integer.parseInt.
					String bal = String.format("%d", t.getBalance());

					m_tvBalance.setText(bal);
				} else {
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(getApplicationContext(), sb.getErrormsg(), 1).show();
				}
			} catch (Exception ex) {
				// A parse failure leaves the previous balance text on screen.
				ex.printStackTrace();
			}
		}

		/*
		 * 响应失败（链接失败，无网络）
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			pd.hide();
			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", 1).show();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume also runs after onCreate, the first open with network available posts
		// this request twice, once from initData and once here.
		getDataNet();
	}

}
