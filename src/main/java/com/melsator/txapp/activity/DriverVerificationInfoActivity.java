/*
 * Shows the current user's car details as read-only text and links to
 * DriverVerificationModifyActivity to change them. onCreate binds the back button and the views,
 * then getMyCarInfo shows a progress dialog, asks DriverVerificationManager for the car info and
 * registers a callback. That callback parses the JSON into sc_car_info, fills each TextView and
 * closes the dialog. onResume calls getMyCarInfo again, so the data is fetched afresh whenever the
 * screen returns to the foreground, for example after the modify screen closes.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.DriverVerificationManager;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;

public class DriverVerificationInfoActivity extends Activity {
	
	private DriverVerificationManager driverManager;
	
	private LinearLayout m_btnBack = null;  
	private TextView m_tv_carOwnerName, m_tv_carOwnerSex, m_tv_carProvince, 
		m_tv_carCity, m_tv_carNumber, m_tv_carName, m_tv_carColor, 
		m_tv_carOil, m_tv_carOilType;
	private TextView m_tv_update;
	private TXApplication m_app;
	private ProgressDialog pd;
	
	/**
	 * The manager is built with the object, so it already exists when onCreate first calls
	 * getMyCarInfo.
	 */
	public DriverVerificationInfoActivity(){
		this.driverManager = new DriverVerificationManager();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_app = (TXApplication)getApplication();
        setContentView(R.layout.activity_driver_verification_info);
        m_btnBack = (LinearLayout)findViewById(R.id.ll_back);   
		m_btnBack.setOnClickListener(OnBackClick);
		
		init();
		getMyCarInfo();
	}
	
	//==============================Init Methods==============================
	private void init(){
		// Unlike a dialog from ProgressDialog.show, this one is only configured here and shown
		// later in getMyCarInfo.
		pd = new ProgressDialog(this);
		pd.setMessage("拼命加载中...");
		
		m_tv_update = (TextView)findViewById(R.id.tv_update);
		m_tv_update.setOnClickListener(infoUpdateClick);
		
		m_tv_carOwnerName = (TextView)findViewById(R.id.tv_carowner_name);
		m_tv_carOwnerSex = (TextView)findViewById(R.id.tv_carowner_sex);
		m_tv_carProvince = (TextView)findViewById(R.id.tv_car_province);
		m_tv_carCity = (TextView)findViewById(R.id.tv_car_city);
		m_tv_carNumber = (TextView)findViewById(R.id.tv_car_number);
		m_tv_carName = (TextView)findViewById(R.id.tv_car_name);
		m_tv_carColor = (TextView)findViewById(R.id.tv_car_color);
		m_tv_carOil = (TextView)findViewById(R.id.tv_car_oil);
		m_tv_carOilType = (TextView)findViewById(R.id.tv_car_oil_type);
	}
	
	//==============================Private Methods==============================
	
	private void getMyCarInfo(){
		// Every path cancels the dialog: success after filling the fields, failure or error
		// before the toast shows.
		pd.show();
		
		this.driverManager.getCarInfo();
		this.driverManager.setCallBack(new ICallBack(){

			@Override
			public void success(Object object) {
				String userCarJSON = (String)object;
				sc_car_info user_car_info = fastjson_helper.deserialize(userCarJSON, sc_car_info.class);
				
				m_tv_carOwnerName.setText(user_car_info.getCar_owner_name());
				
				// The owner's sex comes from the app-wide user object, not from the car record
				// returned by the server.
				String sex = TXApplication.GetApp().GetUser().getSex();
				m_tv_carOwnerSex.setText(sex);
				
				m_tv_carProvince.setText(user_car_info.getCar_province());
				m_tv_carCity.setText(user_car_info.getCar_city());
				m_tv_carNumber.setText(user_car_info.getCar_number());
				
				// Brand and model are joined into one label, for example "X - Y".
				m_tv_carName.setText(user_car_info.getCar_brand() + " - " + user_car_info.getCar_model());
				m_tv_carColor.setText(user_car_info.getCar_color());
				// The stored consumption number gets a litres-per-100-km suffix appended.
				m_tv_carOil.setText(user_car_info.getCar_oil() + "L/100公里");
				
				int oil_type = user_car_info.getCar_oil_type();
				String oil_type_str = "";
				// Only 0 selects the first label; any other value, including unexpected ones,
				// falls through to the second.
				if(oil_type == 0)
					oil_type_str = "93(京92号)";
				else
					oil_type_str = "97(京95号)";
				m_tv_carOilType.setText(oil_type_str);
				
				pd.cancel();
			}

			@Override
			public void failure() {
				pd.cancel();
				Toast.makeText(DriverVerificationInfoActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorCode) {
				pd.cancel();
				Toast.makeText(DriverVerificationInfoActivity.this, errorCode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Because onResume also runs right after onCreate, the first start issues this request
		// from both methods.
		getMyCarInfo();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	//==============================Event Methods==============================
	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Simply closing the activity returns to whatever screen launched it.
			DriverVerificationInfoActivity.this.finish();			
		}
	 };
	 
	 View.OnClickListener infoUpdateClick = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			// The modify screen is started without finishing this one, so returning to it triggers
			// onResume and a reload.
			Intent intent = new Intent(DriverVerificationInfoActivity.this, DriverVerificationModifyActivity.class);
			startActivity(intent);
		 }
	 };
}
