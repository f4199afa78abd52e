package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;

public class IdentityChoiceActivity extends TXActivity {
	private TextView m_btnDriver, m_btnPassenger;
	private TXApplication m_app = null;
	private ImageView m_btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择拼车身份", R.layout.activity_identity_choice);
		init();
	}
	
	private void init() {
		m_app = (TXApplication) getApplication();
		m_btnDriver = (TextView) findViewById(R.id.btn_driver);
		m_btnPassenger = (TextView) findViewById(R.id.btn_passenger);
		m_btnDriver.setOnClickListener(OnChoiceClick);
		m_btnPassenger.setOnClickListener(OnChoiceClick);
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		// Hidden unconditionally so this screen can't be skipped with the title bar's back button.
		m_btnBack.setVisibility(View.GONE);
	}
	
	View.OnClickListener OnChoiceClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_driver:
				Submit(v);
				break;
			case R.id.btn_passenger:
				Submit(v);
				break;
			}
		}
	};
	
	private int Submit(View v){
		switch (v.getId()){
	        case R.id.btn_driver:
	        	TXApplication.GetApp().GetUser().getMain_line_id_driver();
	        	// Only an unverified status of 0 opens a screen; any other value leaves the click
	        	// without effect.
	        	if(m_app.GetUser().getDriver_rerification() == 0 ){
	        		Intent intent = new Intent(this, DriverVerificationActivity.class);
	        		startActivity(intent);
	        	}
	        	break;
	        case R.id.btn_passenger:
	        	if(m_app.GetUser().getPassenger_rerification() == 0){
	        		Intent intent = new Intent(this, PassengerVerificationActivity.class);
	        		startActivity(intent);
	        	}
	        	break;
		}
		return 0;
	}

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
