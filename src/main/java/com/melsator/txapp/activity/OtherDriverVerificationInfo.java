/*
 * Shows another user's car details, fetched by user id. onCreate binds the text views and reads
 * the target user id and sex from the intent. It then asks DriverVerificationManager for the car
 * info while a progress dialog is open. The ICallBack fills the views from the JSON on success or
 * shows a toast on failure or error, and each of the three paths closes the dialog.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.DriverVerificationManager;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

public class OtherDriverVerificationInfo extends TXActivity {

	private TextView m_tv_carOwnerName,m_tv_carOwnerSex,m_tv_carNumber,m_tv_carName,m_tv_carColor,m_tv_carOil,m_tv_carOilType;
	private TXApplication m_app;
	private ProgressDialog pd;
	/**
	 * Activity context kept for the toasts raised inside the callback.
	 */
	private Context c;



	private String userid_target;
	private String usersex_target;//性别
	private DriverVerificationManager driverManager = new DriverVerificationManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("车辆信息", R.layout.activity_other_driver_verification_info);
		init();
		initData();
		getMyCarInfo();
	}
	
	private void init() {
		pd = new ProgressDialog(this);
		c = this;
		pd.setMessage("拼命加载中...");
		m_app = (TXApplication)getApplication();
		
		m_tv_carOwnerName = (TextView)findViewById(R.id.tv_carowner_name);
		m_tv_carOwnerSex = (TextView)findViewById(R.id.tv_carowner_sex);
		m_tv_carNumber = (TextView)findViewById(R.id.tv_car_number);
		m_tv_carName = (TextView)findViewById(R.id.tv_car_name);
		m_tv_carColor = (TextView)findViewById(R.id.tv_car_color);
		m_tv_carOil = (TextView)findViewById(R.id.tv_car_oil);
		m_tv_carOilType = (TextView)findViewById(R.id.tv_car_oil_type);
	}
	
	private void initData() {

		Intent intent = getIntent();

		// Either extra may be absent and then reads as null. The sex text shown later comes from
		// this extra, not from the car info.
		userid_target = intent.getStringExtra("userid_target");
		usersex_target = intent.getStringExtra("usersex_target");


	}
	private void getMyCarInfo(){
		pd.show();
		// The request is started before setCallBack3 registers the listener. The listener writes
		// to the views bound in init, so init must have run first.
		driverManager.getUserCarInfo(userid_target);
		driverManager.setCallBack3(new ICallBack(){

			@Override
			public void success(Object object) {
				String responseText = (String)object;

				// The response text is parsed into sc_car_info. Fuel use is shown per 100 km, so
				// 7.5 gives 7.5L/100公里.
				sc_car_info user_car_info = fastjson_helper.deserialize(responseText, sc_car_info.class);
				
				m_tv_carOwnerName.setText(user_car_info.getCar_owner_name());

				String tempSex = user_car_info.getCar_owner_sex() + "";

				m_tv_carOwnerSex.setText(usersex_target);
				m_tv_carNumber.setText(user_car_info.getCar_number());
				m_tv_carName.setText(user_car_info.getCar_brand() + " - " + user_car_info.getCar_model());
				m_tv_carColor.setText(user_car_info.getCar_color());
				m_tv_carOil.setText(user_car_info.getCar_oil() + "L/100公里");

				int type = user_car_info.getCar_oil_type();
				String oil_type = "";
				// Oil type 0 selects the first grade label, and any other value selects the
				// second.
				if(type == 0){
					oil_type ="93(京92号)";
				} else {
					oil_type ="97(京95号)";
				}
				m_tv_carOilType.setText(oil_type);
				pd.cancel();
			}

			@Override
			public void failure() {
				pd.cancel();
				Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				pd.cancel();
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}

		});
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
