/*
 * Lets the user pick driver or passenger as their carpool identity and records the choice on the
 * server and in the local user table. Each button stores its type code in initUserTypePamas.
 * Submit then either posts the request or redirects: an unverified driver goes to verification,
 * and a passenger with no main line goes to route release. The shared responseHandler writes the
 * returned user into the local table, refreshes it through the application and routes to
 * MainActivity according to the user type.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.InitParams.InitUserTypePamas;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_model_passenger_info;

import org.apache.http.Header;

public class UserTypeActivity extends Activity {
	private ImageView m_btnBack;
	private TextView m_btnDriver;
	private TextView m_btnPassenger;
	/**
	 * Holds the chosen type code and the application, and builds the RequestParams posted to URL.
	 */
	InitUserTypePamas initUserTypePamas = null;
	private TXApplication m_app = null;
	private String URL = "user/usertype.htm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) this.getApplication();
		m_btnBack = null;
		
		// 自定义Title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_type);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("选择拼车身份");
		m_btnDriver = (TextView) findViewById(R.id.btn_driver);
		m_btnPassenger = (TextView) findViewById(R.id.btn_passenger);
		m_btnDriver.setOnClickListener(OnBtnDriverClick);
		m_btnPassenger.setOnClickListener(OnBtnPassengerClick);
		
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(OnBackClick);
		
		initUserTypePamas = new InitUserTypePamas();
		initUserTypePamas.SetApp(m_app);
		
		// With no main screen registered, the back arrow is hidden, leaving the identity buttons
		// as the way forward.
		if(TXApplication.GetMain() == null) {
			m_btnBack.setVisibility(View.GONE);
		}
	}

	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserTypeActivity.this.finish();
		}
	};
	
	private View.OnClickListener OnBtnDriverClick = new View.OnClickListener() {
		@Override	
		public void onClick(View v) {
			// Type code 1 is driver and 2 is passenger; the code must be set before Submit builds
			// the request.
			initUserTypePamas.SetUserType(1);
			if (Submit(v) == -1) // 失败
			{
				
			}
			
		}
	};
	
	private View.OnClickListener OnBtnPassengerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			initUserTypePamas.SetUserType(2);
			if (Submit(v) == -1) // 失败
			{
				
			}
			
		}
	};
	
	/**
	 * 提交切换身份数据
	 */
	private int Submit(View v) {
		switch (v.getId()) {
			case R.id.btn_driver:	
				TXApplication.GetApp().GetUser().getMain_line_id_driver();
				// A driver_rerification of 0 means not yet verified, so the user goes to
				// verification and nothing is posted.
				if(m_app.GetUser().getDriver_rerification() ==0){ //还没有认证
					Intent intent = new Intent(UserTypeActivity.this, DriverVerificationActivity.class);
					startActivity(intent);
				}else{//已经是认证过的用户
					RequestParams params = new RequestParams();
					params = initUserTypePamas.InitPamas();
					TXAsyncHttpClient.post(URL, params, responseHandler);
				}
				break;
			case R.id.btn_passenger:
				// A main passenger line counts only when it is non-null, not the literal text null
				// and not empty; only then is the switch posted.
				if(TXApplication.GetApp().GetUser().getMain_line_id_passenger() != null
						&& !TXApplication.GetApp().GetUser().getMain_line_id_passenger().equals("null")
						&& !TXApplication.GetApp().GetUser().getMain_line_id_passenger().equalsIgnoreCase("")) {
							RequestParams params = new RequestParams();
							params = initUserTypePamas.InitPamas();
							TXAsyncHttpClient.post(URL, params, responseHandler);
						}else{
							// Otherwise the passenger must first release a route, and the current
							// name and sex are passed along as passengerJson.
							Intent intent = new Intent(UserTypeActivity.this, ReleaseCPActivity.class);
							tx_model_passenger_info passenger_info = new tx_model_passenger_info();
							passenger_info.setReal_name(m_app.GetUser().getReal_name());
							passenger_info.setSex(m_app.GetUser().getSex());
							String passengerJson = fastjson_helper.serialize(passenger_info);
							intent.putExtra("passengerJson", passengerJson);	
							startActivity(intent);
						}
						break;
			default:
				break;
		}	
		return 0;
	}
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			DBTbUser tb = new DBTbUser();
			String req = new String(responseBody);	
			SQLiteDatabase db = m_app.GetDBW();
			// Parse or database exceptions are swallowed, so a bad reply leaves the screen open
			// with no message.
			try {			
				// The same body is parsed twice, once as an error code and once as a user. A
				// non-null error code only shows its message and does not stop the local update.
				tx_errorcode errorcode = fastjson_helper.deserialize(req, tx_errorcode.class);
				if(errorcode.getErrorcode() != null){
					Toast.makeText(UserTypeActivity.this,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
				}
				//修改本地用户表信息
				tx_app_user obj = fastjson_helper.deserialize(req, tx_app_user.class);
				// A -1 from Update shows a connection failure, but the flow still goes on to
				// refresh and route.
				if(tb.Update(db, obj)==-1){
					Toast.makeText(getApplicationContext(), "服务器连接失败！", 1).show();
				}						
				m_app.RefreshUser();
				
				// Routing uses the user returned by RefreshUser. Type 1 opens MainActivity and
				// finishes. Type 2 reuses an existing main screen when there is one. Any other
				// value does nothing.
				switch(m_app.RefreshUser().getUser_type()){
				case 1://车主
					Toast.makeText(UserTypeActivity.this,"身份已设定为 车主",Toast.LENGTH_LONG).show();
					Intent intent = new Intent(UserTypeActivity.this, MainActivity.class);
					startActivity(intent);
					UserTypeActivity.this.finish();
					TXApplication.GetMain().RefreshFragment();
					break;
				case 2://乘客
					Toast.makeText(UserTypeActivity.this,"身份已设定为 乘客",Toast.LENGTH_LONG).show();
					if(TXApplication.GetMain()!=null) {
						TXApplication.GetMain().RefreshFragment();
						UserTypeActivity.this.finish();
					} else {
						Intent intent1 = new Intent(UserTypeActivity.this, MainActivity.class);
						startActivity(intent1);
						UserTypeActivity.this.finish();
						TXApplication.GetMain().RefreshFragment();
					}
					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Toast.makeText(getApplicationContext(), "与服务器链接失败，请稍后重试！", 1).show();
		}

	};
	
	/**
	 * Returns an empty string when the intent has no extras, and null when the extras lack
	 * call_activity.
	 */
	public String GetPrevData() {
		Bundle bd = getIntent().getExtras();
		if (bd == null) {
			return "";
		}
		return bd.getString("call_activity");
	}
}
