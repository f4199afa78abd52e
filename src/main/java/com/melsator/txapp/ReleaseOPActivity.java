/*
 * Builds and submits a recurring carpool route offer. The start point comes from a location fix or
 * the address picker, the destination from the picker, the weekdays from a multi-choice list, and
 * the outbound and return times from a shared time picker. Every input writes into the one
 * lines_cp record, and every callback except the location fix then calls CheckSubmit, which
 * enables the submit button only when that record is complete and consistent. Once both addresses
 * exist, a driving route is requested so its length can be stored as the distance. Submitting
 * posts lines_cp as JSON with the user id and token, first passing through passenger verification
 * when the user has no real name.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.avast.android.dialogs.fragment.DatePickerDialogFragment;
import com.avast.android.dialogs.fragment.ListDialogFragment;
import com.avast.android.dialogs.fragment.TimePickerDialogFragment;
import com.avast.android.dialogs.iface.IDateDialogListener;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_app_lines_cp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * The activity is its own listener for the location proxy, the navigation engine and the dialog
 * library, so all of their results arrive at the overrides below; many of those overrides are
 * deliberately empty.
 */
public class ReleaseOPActivity extends FragmentActivity implements AMapLocationListener , AMapNaviListener , ISimpleDialogListener , IDateDialogListener , ISimpleDialogCancelListener , IListDialogListener , IMultiChoiceListDialogListener{
	private TextView m_start;
	private TextView m_end;
	private TextView m_endTime;
	private TextView m_backTime;
	private TextView m_btnSubmit;
	private TextView m_cycle;
	private ImageView m_back = null;
	
	
	private LinearLayout m_llStart;
	private LinearLayout m_llEnd;
	private LinearLayout m_llEndTime;
	private LinearLayout m_llBackTime;
	private LinearLayout m_llCycle;
	
	private LocationManagerProxy m_location;
	
	/**
	 * Request codes tell the shared dialog callbacks apart: REQUEST_LIST_MULTIPLE is the weekday
	 * list, REQUEST_TIME_PICKER the outbound time and REQUEST_TIME_PICKER_BACK the return time.
	 */
	private final static int REQUEST_PROGRESS = 1;
    private final static int REQUEST_SIMPLE_DIALOG = 42;
    private final static int REQUEST_LIST_SIMPLE = 9;
    private final static int REQUEST_LIST_MULTIPLE = 10;
    private final static int REQUEST_LIST_SINGLE = 11;
    private final static int REQUEST_DATE_PICKER = 12;
    private final static int REQUEST_TIME_PICKER = 13;
    private final static int REQUEST_TIME_PICKER_BACK = 14;
    
    
    private final static int LINE_TYPE_CPA =3;
    

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;
    private final int AC_PASSENGER_VERIFICATION = 2;
    
    
    private TXAddress m_addrStart;
    private TXAddress m_addrEnd;
    private TXCycle   m_txcycle;

    /**
     * A single builder serves both time dialogs, so each click handler sets date, title, both
     * buttons and request code again before show.
     */
    private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
    private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
    ReleaseOPActivity m_activity = this;
    
    private TXApplication m_app;
    
    private AMapNavi m_mapNavi = null;

    /**
     * Each list holds exactly one point; both are cleared and refilled before every route
     * calculation.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
    /**
     * The record under construction, read by CheckSubmit and serialized as the request body; every
     * screen input ends up here.
     */
    private tx_app_lines_cp lines_cp;
    
    private int m_distance ;
    private Date m_dateEnd = null;
    private Date m_dateBack = null;
    
    /**
     * enddate and startdate are set only by the picker's positive button; CheckSubmit reaches its
     * comparison only once start_time and a non-"NO" end_time exist, which can only happen after
     * both were set, so neither is null there.
     */
    private Date enddate;
    private String m_strEndTime;
    private String m_strBackTime;
    private Date startdate;
    /**
     * Created once and refilled with the same three keys on every submit attempt.
     */
    private RequestParams params = new RequestParams();
    
    private String m_strURL = "release/releasecp.htm";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_op);
		m_app = (TXApplication)getApplication();
		Init();
		// lines_cp must exist before InitCycle and before LocationStart, since both the cycle
		// setters and the location callback write into it.
		lines_cp = new tx_app_lines_cp();

		
		// The default Monday-to-Friday flags match the indices 0 to 4 pre-checked in the weekday
		// dialog, although the cycle label is not updated here.
		InitCycle();
		
		
		/* Init DateTime Picker */
		m_timePicker = TimePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
		m_cycleDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());
		
		// Runs after Init because it writes the placeholder text into m_start.
		LocationStart();
		
		// 开启导航引擎
		m_mapNavi = AMapNavi.getInstance(this);
		// With this listener registered, route results from calculateDriveRoute arrive in
		// onCalculateRouteSuccess or onCalculateRouteFailure.
		m_mapNavi.setAMapNaviListener(this);
    	
		m_back = (ImageView)findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ReleaseOPActivity.this.finish();
			}});
	}

    /**
     * Binds the views; all five rows share OnLLClick, which dispatches on the clicked view's id.
     */
    private void Init(){
    	m_start = (TextView)findViewById(R.id.start);
    	m_end = (TextView)findViewById(R.id.end);
    	m_endTime = (TextView)findViewById(R.id.endtime);
    	m_backTime = (TextView)findViewById(R.id.backtime);
    	m_cycle = (TextView)findViewById(R.id.cycle);
    	m_btnSubmit = (TextView)findViewById(R.id.btn_submit);
    	
    	m_llStart = (LinearLayout)findViewById(R.id.ll_start);
    	m_llStart.setOnClickListener(OnLLClick);
    	
    	m_llEnd = (LinearLayout)findViewById(R.id.ll_end);
    	m_llEnd.setOnClickListener(OnLLClick);
    	
    	m_llEndTime = (LinearLayout)findViewById(R.id.ll_end_time);
    	m_llEndTime.setOnClickListener(OnLLClick);
    	
    	m_llBackTime = (LinearLayout)findViewById(R.id.ll_back_time);
    	m_llBackTime.setOnClickListener(OnLLClick);
    	
    	m_llCycle = (LinearLayout)findViewById(R.id.ll_cycle);
    	m_llCycle.setOnClickListener(OnLLClick);
    	

    	m_btnSubmit.setOnClickListener(OnSubmitClick);
    }
    
    /**
     * Day flags use 1 for a selected day and 0 otherwise; CheckSubmit adds them up to require at
     * least one day.
     */
    private void InitCycle(){
    	lines_cp.setMon(1);
		lines_cp.setTue(1);
		lines_cp.setWed(1);
		lines_cp.setThu(1);
		lines_cp.setFri(1);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
    }
    
    /**
     * Clears every day so that a new list selection replaces the old one instead of adding to it.
     */
    private void ResetCycle(){
    	lines_cp.setMon(0);
		lines_cp.setTue(0);
		lines_cp.setWed(0);
		lines_cp.setThu(0);
		lines_cp.setFri(0);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
    }
    
    /**
     * Shows a placeholder in the start field, then registers this activity for location data; the
     * result arrives in onLocationChanged(AMapLocation).
     */
    private void LocationStart(){
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);
		m_location.requestLocationData("lbs", -1, 15, this);
    }
	
	/**
	 * The android.location callbacks are required by the interface but unused; only the
	 * AMapLocation overload does work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Copies a successful fix into the start fields of lines_cp (including the district, which the
	 * picker path does not set); it calls neither CheckSubmit nor the route calculation, so a
	 * located start counts only on the next picker or dialog callback.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr = new TXAddress();
		
        // An error code of 0 marks a successful fix; a null location or any other code is only
        // logged.
        if (amapLocation != null &&amapLocation.getAMapException().getErrorCode() == 0){
            //定位成功回调信息，设置相关消息
            String str = amapLocation.getPoiName();
            addr.setPoiId(amapLocation.getPoiId());
            addr.setProvinceName(amapLocation.getProvince());
            addr.setCityName(amapLocation.getCity());
            addr.setTitle(amapLocation.getPoiName());
            addr.setStreet(amapLocation.getAddress());
            addr.setLongitude(amapLocation.getLongitude());
            addr.setLatitude(amapLocation.getLatitude());
            addr.setDistrictName(amapLocation.getDistrict());
            
            
            lines_cp.setStart_province(addr.getProvinceName());
            lines_cp.setStart_city(addr.getCityName());
            lines_cp.setStart_title(addr.getTitle());
            lines_cp.setStart_address(addr.getStreet());
            lines_cp.setStart_lng(addr.getLongitude());
            lines_cp.setStart_lat(addr.getLatitude());
            lines_cp.setStart_district(addr.getDistrictName());
            // An empty or literal "null" POI name only changes the displayed text into a prompt;
            // the start fields above were already filled from the fix.
            if (str.equals("null") || str.equals(""))
            	str="定位起始地点失败，请手动输入";
            m_start.setText(str);
            
            // Only a city that is neither empty nor the literal "null" becomes the application's
            // local city.
            if (!amapLocation.getCity().equals("null"))
            	if(!amapLocation.getCity().equals(""))
            		m_app.SetLocalCity(amapLocation.getCity());
            
        }
        else{
        	if (amapLocation != null)
        		Log.e("AmapErr","Location ERR:" + amapLocation.getAMapException().getErrorCode());
        	else
        		Log.e("AmapErr","Location ERR: null location");
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each address case reads the returned TXAddress only on RESULT_OK, so a cancelled picker
		// leaves the earlier address in place.
		switch(requestCode){
			case AC_ADDR_START:
				if (resultCode==RESULT_OK) {
					Bundle bundle = data.getExtras();
					TXAddress txAddress = bundle.getParcelable("TXAddress");
					
					lines_cp.setStart_province(txAddress.getProvinceName());
					lines_cp.setStart_city(txAddress.getCityName());
					lines_cp.setStart_title(txAddress.getTitle());
					lines_cp.setStart_address(txAddress.getStreet());
					lines_cp.setStart_lng(txAddress.getLongitude());
					lines_cp.setStart_lat(txAddress.getLatitude());
					
					m_start.setText(txAddress.getTitle());
				}
				break;
				
			case AC_ADDR_END:		
				if (resultCode==RESULT_OK) {
					Bundle bundle = data.getExtras();
					TXAddress txAddress = bundle.getParcelable("TXAddress");
					lines_cp.setEnd_province(txAddress.getProvinceName());
					lines_cp.setEnd_city(txAddress.getCityName());
					lines_cp.setEnd_title(txAddress.getTitle());
					lines_cp.setEnd_address(txAddress.getStreet());
					lines_cp.setEnd_lng(txAddress.getLongitude());
					lines_cp.setEnd_lat(txAddress.getLatitude());
					m_end.setText(txAddress.getTitle());
				}
				break;
				
			case AC_PASSENGER_VERIFICATION:
				if (resultCode==RESULT_OK){
					// Returning OK from verification submits at once, repeating the else branch of
					// OnSubmitClick.
					lines_cp.setLine_type(4);
					lines_cp.setUser_mobile(m_app.GetUser().getMobile());
					lines_cp.setUser_id(m_app.GetUser().getId());

					//构建参数，并由异步线程发送Json
		        	params.put("userid",  m_app.GetUser().getId());
		        	params.put("token", m_app.GetUser().getToken());
		        	
		        	fastjson_helper fj = new fastjson_helper();
		        	String jsonString = fj.serialize(lines_cp);
		        	params.put("params", jsonString);
		        	TXAsyncHttpClient.post(m_strURL, params, responseHandler);
				}
				break;
				
			default:
				break;
		}
		// Runs after every return, cancelled ones included, so the button state always reflects
		// lines_cp.
		CheckSubmit();
		
		
		// Once both addresses are non-null the route is requested again after any result,
		// verification included; the distance is filled in later by onCalculateRouteSuccess, not
		// here.
		if (lines_cp.getStart_address() != null&&lines_cp.getEnd_address() != null){
			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),lines_cp.getStart_lng()); 
			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(),lines_cp.getEnd_lng());  
			
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
			
		    //得到距离
	        if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault)) {
	            // This covers only a request that could not be started; a calculation that fails
	            // later is reported by onCalculateRouteFailure.
	            Toast.makeText(m_activity,"计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG).show();
	        } 
		}
	}
	
	View.OnClickListener OnLLClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent;
			// The picker receives its prompt text in the extras under "address_type".
			Bundle bd = new Bundle();
			
			Calendar calendar = Calendar.getInstance();
			
			switch (v.getId()) {
				case R.id.ll_start:
					intent = new Intent(ReleaseOPActivity.this,SelectAddressActivity.class);
					bd.putString("address_type", "从哪里出发？");
					intent.putExtras(bd);
					startActivityForResult(intent, AC_ADDR_START);
					break;
					
				case R.id.ll_end:
					intent = new Intent(ReleaseOPActivity.this,SelectAddressActivity.class);
					bd.putString("address_type", "要到哪儿去？");
					intent.putExtras(bd);
					startActivityForResult(intent, AC_ADDR_END);
					break;
				case R.id.ll_cycle:
					m_cycleDlg.setTitle("每周几拼车？");
					m_cycleDlg.setItems(new String[]{"周一", "周二", "周三", "周四","周五","周六","周日"});
					m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
					// multiple choice mode
					m_cycleDlg.setChoiceMode(2);
					m_cycleDlg.setConfirmButtonText(android.R.string.ok);
					m_cycleDlg.setCancelButtonText(android.R.string.cancel);
					// Indices 0 to 4 pre-check Monday to Friday each time the dialog opens,
					// whatever was chosen before.
					int checked[] = {0,1,2,3,4};
					m_cycleDlg.setCheckedItems(checked);
					m_cycleDlg.show();
					break;
				case R.id.ll_end_time:
					// The picker starts at 08:30 today; the return dialog below starts at 17:30.
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 8, 30);
					m_timePicker.setDate(calendar.getTime());
					m_timePicker.setTitle("设置上班时间");
					m_timePicker.setPositiveButtonText(android.R.string.ok);
					m_timePicker.setNegativeButtonText(android.R.string.cancel);
					m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
					m_timePicker.show();
					break;
					
				case R.id.ll_back_time:
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 17, 30);
					m_timePicker.setDate(calendar.getTime());
					m_timePicker.setTitle("设置下班时间");
					m_timePicker.setPositiveButtonText(android.R.string.ok);
					// The negative button means "no return trip" and is handled by
					// onNegativeButtonClicked(int, Date), which stores "NO".
					m_timePicker.setNegativeButtonText("下班不拼车");
					m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
					m_timePicker.show();
					break;
				default:
					break;
			}
		}};
		
		private View.OnClickListener OnSubmitClick = new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				
				// A real name that is null, empty or the literal "null" counts as unverified and
				// sends the user to verification; its OK result posts from onActivityResult.
				if (m_app.GetUser().getReal_name() == null || 
						m_app.GetUser().getReal_name().equals("") || 
						m_app.GetUser().getReal_name().equals("null")){
					Intent intent = new Intent(ReleaseOPActivity.this,PassengerVerificationActivity.class);
					startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
				}
				else{
					// Stamps the current user's mobile and id before serialization, so the JSON
					// includes them.
					lines_cp.setLine_type(4);
					lines_cp.setUser_mobile(m_app.GetUser().getMobile());
					lines_cp.setUser_id(m_app.GetUser().getId());

					//构建参数，并由异步线程发送Json
		        	params.put("userid",  m_app.GetUser().getId());
		        	params.put("token", m_app.GetUser().getToken());
		        	fastjson_helper fj = new fastjson_helper();
		        	String jsonString = fj.serialize(lines_cp);
		        	params.put("params", jsonString);
		        	TXAsyncHttpClient.post(m_strURL, params, responseHandler);
					
				}
			}};
			
        	/**
        	 * Any HTTP success whose body parses as tx_errorcode closes the screen with RESULT_OK,
        	 * after showing errormsg when an error code is present; a parse exception is swallowed
        	 * and the screen stays open.
        	 */
        	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            	@Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            		// Decodes the body with the platform default charset.
            		String rc = new String(responseBody);
            		try{
            			tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
            			if (errorcode.getErrorcode() != null){
            				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
            			}
	            	
						Intent intent = new Intent();
		            	ReleaseOPActivity.this.setResult(RESULT_OK, intent);
		            	
		            	ReleaseOPActivity.this.finish();
            		}
            		catch(Exception e){
            		
            		}
            	}

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                	// Only a toast is shown; the activity and button stay as they were, so the
                	// user can submit again.
                	Toast.makeText(m_activity, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
                }
             };

	// Listener, Implement by avast android dialog    
    @Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {
		
	}

	/**
	 * Rebuilds the weekday flags from the selected labels, so the labels compared below must equal
	 * those given to setItems in OnLLClick. For example, choosing Monday and Wednesday resets all
	 * flags, sets Mon and Wed to 1 and shows "周一, 周三".
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		if( requestCode == REQUEST_LIST_MULTIPLE ){
			StringBuilder sb = new StringBuilder();
			new TXCycle();

			// Clearing first means an empty selection leaves every flag at 0, which CheckSubmit
			// then rejects.
			ResetCycle();
			for(CharSequence value : values ){
				if( sb.length() > 0 )
	                sb.append(", "); 
				sb.append(value);
				if(value.equals("周一")){
					lines_cp.setMon(1);
				}
				if(value.equals("周二")){
					lines_cp.setTue(1);
				}
				if(value.equals("周三")){
					lines_cp.setWed(1);
				}
				if(value.equals("周四")){
					lines_cp.setThu(1);
				}
				if(value.equals("周五")){
					lines_cp.setFri(1);
				}
				if(value.equals("周六")){
					lines_cp.setSat(1);
				}
				if(value.equals("周日")){
					lines_cp.setSun(1);
				}
			}
			m_cycle.setText(sb);
		}
		CheckSubmit();
	}

	@Override
	public void onCancelled(int requestCode) {
		return ;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
    	if (requestCode == REQUEST_SIMPLE_DIALOG)
            Toast.makeText(m_activity, "Positive button clicked", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		 if (requestCode == REQUEST_SIMPLE_DIALOG)
	            Toast.makeText(m_activity, "Negative button clicked", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}
	
	/**
	 * The resultCode parameter carries the dialog's request code. Only the return dialog reacts,
	 * storing the "NO" sentinel in both the label and end_time; a negative click on the outbound
	 * dialog leaves start_time unchanged.
	 */
	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		switch(resultCode){
			case REQUEST_TIME_PICKER_BACK:
				m_backTime.setText("NO");
				lines_cp.setEnd_time("NO");
				break;
			default:break;
		}
		
		CheckSubmit();
	}

	/**
	 * Splits the picked time into hour and minute. The record gets the two formatted parts joined
	 * by a colon, while the label adds the period name TXCommon.GetTimeName gives for that hour.
	 */
	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		Calendar calendar = Calendar.getInstance();
		

		String txt;
		String hourmin;
		String h,m;
		int hour,min;
		switch(resultCode){
			case REQUEST_TIME_PICKER:
				calendar.setTime(date);
				// Keeps the raw Date for the return-after-outbound check in CheckSubmit.
				startdate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				min = calendar.get(Calendar.MINUTE);
				
				//按时间段处理
				txt = TXCommon.GetTimeName(hour);
				h = TXCommon.Format2Byte(hour);
				m = TXCommon.Format2Byte(min);
				hourmin =  String.format("%s:%s",h,m);
				
				lines_cp.setStart_time(hourmin);
				
				hourmin = String.format("%s %s点%s分 上班",txt,h,m);
				m_endTime.setText(hourmin);
				break;
				
			case REQUEST_TIME_PICKER_BACK:
				calendar.setTime(date);
				enddate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				min = calendar.get(Calendar.MINUTE);
				
				//按时间段处理
				txt = TXCommon.GetTimeName(hour);
				h = TXCommon.Format2Byte(hour);
				m = TXCommon.Format2Byte(min);
				
				hourmin =  String.format("%s:%s",h,m);
				lines_cp.setEnd_time(hourmin);
				hourmin = String.format("%s %s点%s分 下班",txt,h,m);
				m_backTime.setText(hourmin);
				break;
				
			default: break;
		}
		
		CheckSubmit();
	}
	
	/**
	 * Returns true and enables submit only when both addresses and titles, both times and at least
	 * one weekday are set, the two places differ, and the return time is "NO" or later than the
	 * outbound time.
	 */
	private boolean CheckSubmit(){
		
		boolean bSubmit = true;
		if (lines_cp.getStart_address() == null||lines_cp.getEnd_address() == null){
			bSubmit = false;
		}
		else{
			if(lines_cp.getStart_title()==null || lines_cp.getStart_title().equals("") )
				bSubmit = false;
			if(lines_cp.getEnd_title()==null || lines_cp.getEnd_title().equals("") )
				bSubmit = false;
			if(lines_cp.getStart_time()==null || lines_cp.getStart_time().equals("") )
				bSubmit = false;
			if(lines_cp.getEnd_time()==null || lines_cp.getEnd_time().equals("") )
				bSubmit = false;
		}
		
		if (bSubmit){
			// A trip counts as starting and ending at the same place only when both title and
			// address match; the toast repeats on every call while that stays true.
			boolean bTitle = lines_cp.getStart_title().equals(lines_cp.getEnd_title());
			boolean bAddress = lines_cp.getStart_address().equals(lines_cp.getEnd_address());
		
			if (bTitle&&bAddress){
				Toast.makeText(getApplicationContext(),"起止地点不能相同哦！", Toast.LENGTH_LONG).show();  
				bSubmit = false;
			}
			
			if (!lines_cp.getEnd_time().equals("NO")){
				// Compares the full Date values from the two pickers. For example, outbound 08:30
				// and return 08:00 on the same day fails, so the return label is replaced with a
				// warning and submit is disabled.
				if(enddate.getTime()<= startdate.getTime()){
	     			m_backTime.setText("呀！我作为返程，不能比到达时间还早的");
	     			bSubmit = false;
	     		}
			}

			// Adds the 0/1 day flags; a total of 0 means no weekday is selected.
			int day = lines_cp.getMon()+lines_cp.getTue()+lines_cp.getWed()+lines_cp.getThu()+lines_cp.getFri()+lines_cp.getSat()+lines_cp.getSun();
			if( day == 0 ){
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
			}
		}
		
		// The enabled state is the only gate, because OnSubmitClick does not run these checks
		// again.
		m_btnSubmit.setEnabled(bSubmit);
		
		return bSubmit;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;  
	}

	/**
	 * The navigation callbacks from here on are required by AMapNaviListener; only the
	 * route-calculation results are used.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		// Reports a route calculation that failed asynchronously; the stored distance keeps its
		// previous value.
		Toast.makeText(m_activity,"计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = m_mapNavi.getNaviPath();
        if(naviPath != null){
        	// Stores the engine's total path length as the distance; a null path leaves the
        	// distance unset.
        	lines_cp.setDistance(naviPath.getAllLength());
        }
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
