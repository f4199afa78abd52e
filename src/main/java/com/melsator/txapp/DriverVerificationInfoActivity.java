/*
 * Shows the logged-in user's registered vehicle, fetched from the server and filled into read-only
 * text views. getMyCarInfo posts the user id and token, and getResponseHandler parses the reply
 * and writes the views. Loading happens in onCreate and again in every onResume. The update button
 * opens DriverVerificationModifyActivity.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_app_user_car;

import org.apache.http.Header;

public class DriverVerificationInfoActivity extends Activity {

	private TextView m_tv_update,m_tv_carOwnerName,m_tv_carOwnerSex,m_tv_carProvince,m_tv_carCity,m_tv_carNumber,m_tv_carName,m_tv_carColor,m_tv_carOil,m_tv_carOilType;
	private TXApplication m_app;
	private ImageView m_btnBack = null;
	/**
	 * Relative path posted through TXAsyncHttpClient.
	 */
	private String getURL = "/user/getcarinfo.htm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) getApplication();
		setContentView(R.layout.activity_driver_verification_info);
		
		
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(this.OnBackClick);
				
		init();
		getMyCarInfo();
	}
	
	private void init(){
		m_tv_update = (TextView) findViewById(R.id.tv_update);
		m_tv_update.setOnClickListener(infoUpdateClick);
		m_tv_carOwnerName = (TextView) findViewById(R.id.tv_carowner_name);
		m_tv_carOwnerSex = (TextView) findViewById(R.id.tv_carowner_sex);
		m_tv_carProvince = (TextView) findViewById(R.id.tv_car_province);
		m_tv_carCity = (TextView) findViewById(R.id.tv_car_city);
		m_tv_carNumber = (TextView) findViewById(R.id.tv_car_number);
		m_tv_carName = (TextView) findViewById(R.id.tv_car_name);
		m_tv_carColor = (TextView) findViewById(R.id.tv_car_color);
		m_tv_carOil = (TextView) findViewById(R.id.tv_car_oil);
		m_tv_carOilType = (TextView) findViewById(R.id.tv_car_oil_type);
	}
	
	View.OnClickListener OnBackClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			DriverVerificationInfoActivity.this.finish();
		}			
	};
	View.OnClickListener infoUpdateClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DriverVerificationInfoActivity.this, DriverVerificationModifyActivity.class);
			DriverVerificationInfoActivity.this.startActivity(intent);						
		}
		
	};
	/**
	 * 从服务器获取车辆信息
	 */
	private void getMyCarInfo(){
		RequestParams params = new RequestParams();
		// The request is identified by the logged-in user's id and token.
		params.put("userid", m_app.GetApp().GetUser().getId());
		params.put("token", m_app.GetApp().GetUser().getToken());

		TXAsyncHttpClient.post(getURL, params, getResponseHandler);
	}
	AsyncHttpResponseHandler getResponseHandler = new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String results = new String(bytes);
			try {
				// The same body is parsed twice. If it parses to a non-null errorcode, it is
				// treated as a server error and its errormsg is toasted; otherwise it is read as
				// the car record.
				tx_errorcode error_code = fastjson_helper.deserialize(results,tx_errorcode.class);
				if(error_code.getErrorcode()!=null){
					Toast.makeText(DriverVerificationInfoActivity.this, error_code.getErrormsg(),0).show();
				}else{
					tx_app_user_car user = fastjson_helper.deserialize(results,tx_app_user_car.class);
					m_tv_carOwnerName.setText(user.getCar_owner_name());
					// Sex is taken from the logged-in user object, not from the response.
					String sex = m_app.GetApp().GetUser().getSex();
					m_tv_carOwnerSex.setText(sex);
					m_tv_carProvince.setText(user.getCar_province());
					m_tv_carCity.setText(user.getCar_city());
					m_tv_carNumber.setText(user.getCar_number());
					m_tv_carName.setText(user.getCar_brand()+" - "+user.getCar_model());
					m_tv_carColor.setText(user.getCar_color());
					// The numeric litres value gets a unit suffix. For example, 10 becomes
					// "10L/100公里".
					m_tv_carOil.setText(user.getCar_oil()+"L/100公里");
					int oil_type = user.getCar_oil_type();
					String oil_type_str;
					// 0 shows the 93 grade, and any other value shows 97. This matches the index
					// stored by DriverVerificationActivity.
					if(oil_type==0)
						oil_type_str = "93(京92号)";
					else
						oil_type_str = "97(京95号)";
					m_tv_carOilType.setText(oil_type_str);			
				}
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the modify screen shows fresh values. On
		// first launch this runs after the load in onCreate, so two requests are sent.
		getMyCarInfo();
	}
}
