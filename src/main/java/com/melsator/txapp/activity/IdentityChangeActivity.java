package com.melsator.txapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.IdentityChangeManager;
import com.melsator.txapp.model.c_passenger_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

public class IdentityChangeActivity extends TXActivity{
	private TextView m_btnDriver, m_btnPassenger;
	private ImageView m_btnBack = null;
	private TXApplication m_app = null;
	private Context c = this;
	/**
	 * Shared by both buttons; each click rewrites the same three keys before the request goes out.
	 */
	private RequestParams params = new RequestParams();
	private IdentityChangeManager identityChangeManager = new IdentityChangeManager();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择拼车身份", R.layout.activity_identity_choice);
		m_app = (TXApplication) getApplication();
		m_btnDriver = (TextView) findViewById(R.id.btn_driver);
		m_btnPassenger = (TextView) findViewById(R.id.btn_passenger);
		m_btnDriver.setOnClickListener(OnBtnDriverClick);
		m_btnPassenger.setOnClickListener(OnBtnPassengerClick);
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(OnBackClick);
		if(TXApplication.GetMain() == null){
			m_btnBack.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener OnBackClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener OnBtnDriverClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The usertype values 1 and 2 match the cases that callBack switches on after the
			// server replies.
			params.put("usertype", 1);
			params.put("userid", m_app.GetUser().getId());
			params.put("token", m_app.GetUser().getToken());
			if (Submit(v) == -1) {
			}
		}
	};

	private View.OnClickListener OnBtnPassengerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			params.put("usertype", 2);
			params.put("userid", m_app.GetUser().getId());
			params.put("token", m_app.GetUser().getToken());
			if (Submit(v) == -1) {
			}
		}
	};

	private int Submit(View v) {
		switch (v.getId()) {
		case R.id.btn_driver:
			TXApplication.GetApp().GetUser().getMain_line_id_driver();
			// A verification status of 0 sends the user to driver verification instead of sending
			// the change request.
			if (m_app.GetUser().getDriver_rerification() == 0) {
				Intent intent = new Intent(c, DriverVerificationActivity.class);
				startActivity(intent);
			} else{
				identityChangeManager.changeUserType(params);
				identityChangeManager.setCallBack(callBack);
			}
			break;
		case R.id.btn_passenger:
			String pa = TXApplication.GetApp().GetUser().getMain_line_id_passenger();
			// A null value, the literal text "null" and an empty string all count as having no
			// passenger line.
			if (pa == null || pa.equals("null") || pa.equalsIgnoreCase("")) {
				// No passenger line yet: open the release page with the user's name and sex
				Intent intent = new Intent(c, ReleaseAPActivity.class);
				c_passenger_info passenger_info = new c_passenger_info();
				passenger_info.setReal_name(m_app.GetUser().getReal_name());
				passenger_info.setSex(m_app.GetUser().getSex());
				String passengerJson = fastjson_helper.serialize(passenger_info);
				intent.putExtra("passengerJson", passengerJson);
				startActivity(intent);
			} else{
				identityChangeManager.changeUserType(params);
				identityChangeManager.setCallBack(callBack);
			}
			break;
		}
		return 0;
	}

	ICallBack callBack = new ICallBack() {
		
		@Override
		public void success(Object object) {
			// The type comes from RefreshUser, not from the button pressed. A type other than 1 or
			// 2 shows no toast and leaves this screen open.
			switch(m_app.RefreshUser().getUser_type()){
			case 2:
				Toast.makeText(c, "身份已设定为 乘客", Toast.LENGTH_LONG).show();
				// If the main screen already exists, only its fragment is refreshed and this
				// screen closes; otherwise MainActivity is started.
				if(TXApplication.GetApp().GetMain() != null){
					TXApplication.GetApp().GetMain().RefreshFragment();
					finish();
				}else{
					Intent intent = new Intent(c, MainActivity.class);
					startActivity(intent);
					finish();
					// The refresh is guarded because GetMain can still be null right after
					// startActivity.
					if(TXApplication.GetApp().GetMain() != null){
						TXApplication.GetApp().GetMain().RefreshFragment();
					}
				}
				break;
			case 1:
				Toast.makeText(c, "身份已设定为 车主", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(c, MainActivity.class);
				startActivity(intent);
				finish();
				if(TXApplication.GetApp().GetMain() != null){
					TXApplication.GetApp().GetMain().RefreshFragment();
				}
				break;
			}
			
		}
		
		@Override
		public void failure() {
			// Uses the application context for the toast, while the other handlers use the
			// activity.
			Toast.makeText(getApplicationContext(), "与服务器链接失败，请稍后重试！", Toast.LENGTH_LONG).show();
			
		}

		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
