/*
 * Loads one carpool line from the server by the "lineid" intent extra, shows it in an edit form,
 * lets the user change the endpoints, the two work times and the weekly days, then posts the
 * edited line back. The lines_cp record is the shared state: the load reply replaces it, while
 * address pickers, dialogs and route calculation write into it. CheckSubmit reads it to enable or
 * disable the submit button. Once both endpoint addresses are set, each activity result starts a
 * driving-route calculation whose length becomes the line's distance. Users without a real name
 * are sent through passenger verification first, and its OK result triggers the same modify post.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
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
import com.melsator.txapp.txstructs.sc_line_cp_detail;
import com.melsator.txapp.txstructs.tx_app_lines_cp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * The activity itself is the listener for AMap location and navigation callbacks and for every
 * dialog callback, so shared handlers tell dialogs apart by request code.
 */
public class ReleaseCPAModifyActivity extends FragmentActivity implements
		AMapLocationListener, AMapNaviListener,ISimpleDialogListener,
		IDateDialogListener,ISimpleDialogCancelListener,IListDialogListener,
		IMultiChoiceListDialogListener {
	/**
	 * Written as the line type on every modify post, both from the submit button and after
	 * passenger verification.
	 */
	private static final int LINE_TYPE_CPA=3;
	private ImageView m_back=null;
	/**
	 * Of these codes, only REQUEST_TIME_PICKER, REQUEST_TIME_PICKER_BACK and REQUEST_LIST_MULTIPLE
	 * are set on dialogs in this class; the others only appear in the button handlers' switches.
	 */
	private static final int REQUEST_SIMPLE_DIALOG=42;
	private static final int REQUEST_PROGRESS=1;
	private static final int REQUEST_LIST_SIMPLE=9;
	private static final int REQUEST_LIST_MULTIPLE=10;
	private static final int REQUEST_LIST_SINGLE=11;
	private static final int REQUEST_DATE_PICKER=12;
	private static final int REQUEST_TIME_PICKER=13;
	private static final int REQUEST_TIME_PICKER_BACK=14;
	
	private TXApplication m_app;
	private TextView m_start,m_end,m_endTime,m_backTime,m_cycle,m_btnSubmit;
	private LinearLayout m_llStart,m_llEnd,m_llEndTime,m_llBackTime,m_llCycle;
	/**
	 * The line being edited: a placeholder from onCreate until the load reply replaces it, then
	 * the object every setter here writes to and that is serialized on submit.
	 */
	private tx_app_lines_cp lines_cp;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to decide which field
	 * the result fills.
	 */
	private final int AC_ADDR_START=0;
	private final int AC_ADDR_END=1;
	private final int AC_PASSENGER_VERIFICATION=2;
	private LocationManagerProxy m_location;  
	private TXAddress m_addrStart;
	private TXAddress m_addrEnd;
	private TXCycle m_txcycle;
	private String m_strEndTime;
	private String m_strBackTime;
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker=null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg=null;
	/**
	 * Alias for this activity, used as the Toast and dialog context inside the anonymous
	 * listeners.
	 */
	ReleaseCPAModifyActivity c=this;
	private AMapNavi m_mapNavi=null;
	/**
	 * Single-point lists that are cleared and refilled before each route request.
	 */
	private ArrayList<NaviLatLng> m_startPoints=new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints=new ArrayList<NaviLatLng>();
	private int m_distance;
	private Date m_dateEnd = null;
	private Date m_dateBack = null;
	private Date startdate;
	private Date enddate;
	/**
	 * One RequestParams object shared by the load and the modify post, so the modify request still
	 * carries the line_id put by OnGetLine alongside userid, token and params.
	 */
	private RequestParams params = new RequestParams();
	
	private String m_strURL="release/releasecp.htm";
	/**
	 * Relative paths handed to TXAsyncHttpClient.post; m_getURL loads the line, m_modifyURL saves
	 * it.
	 */
	private String m_getURL="/search/getlinecp.htm";
	private String m_modifyURL="/release/updatecp.htm";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_cp);
		
		m_app=(TXApplication)getApplication();
		
		// Views must be bound before autoValue or CheckSubmit write to them.
		Init();
		
		// Gives callbacks a non-null record to write into before the asynchronous load reply
		// arrives.
		this.lines_cp=new tx_app_lines_cp();
		
		// Asynchronous; the form is filled later in OnGetResponseHandler.onSuccess.
		OnGetLine();
		
		m_timePicker=TimePickerDialogFragment.createBuilder(this,getSupportFragmentManager());
		m_cycleDlg=ListDialogFragment.createBuilder(c, getSupportFragmentManager());
		/************************/
		m_mapNavi=AMapNavi.getInstance(this);  
		m_mapNavi.setAMapNaviListener(this);
		/************************/
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	
	/**
	 * All five rows share OnLLClick, which dispatches on the clicked view id.
	 */
	private void Init()
	{
		m_start=(TextView)findViewById(R.id.start);
		m_end=(TextView)findViewById(R.id.end);
		m_endTime=(TextView)findViewById(R.id.endtime);
		m_backTime=(TextView)findViewById(R.id.backtime);
		m_cycle=(TextView)findViewById(R.id.cycle);
		m_btnSubmit=(TextView)findViewById(R.id.btn_submit);
		m_llStart=(LinearLayout)findViewById(R.id.ll_start);
		m_llStart.setOnClickListener(OnLLClick);
		m_llEnd=(LinearLayout)findViewById(R.id.ll_end);
		m_llEnd.setOnClickListener(OnLLClick);
		m_llEndTime=(LinearLayout)findViewById(R.id.ll_end_time);
		m_llEndTime.setOnClickListener(OnLLClick);
		m_llBackTime=(LinearLayout)findViewById(R.id.ll_back_time);
		m_llBackTime.setOnClickListener(OnLLClick);
		m_llCycle=(LinearLayout)findViewById(R.id.ll_cycle);
		m_llCycle.setOnClickListener(OnLLClick);
		m_btnSubmit.setOnClickListener(OnSubmitClick);
	}

	/*--------------------------------------------
	 * 描述：Initialization Cycle 1111100 周一到周五
	--------------------------------------------*/
	private void InitCycle()
	{
		lines_cp.setMon(1);
		lines_cp.setTue(1);
		lines_cp.setWed(1);
		lines_cp.setThu(1);
		lines_cp.setFri(1);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
	}
	
	/**
	 * Clears all seven day flags so that onListItemsSelected can set only the chosen days; a day
	 * left out of the selection ends up as 0.
	 */
	private void ResetCycle()
	{
		lines_cp.setMon(0);
		lines_cp.setTue(0);
		lines_cp.setWed(0);
		lines_cp.setThu(0);
		lines_cp.setFri(0);
		lines_cp.setSat(0);
		lines_cp.setSun(0);		
	}
	
	/*-----------------------------------------------------
	 * this method is used for location
	---------------------------------------------------------*/
	private void LocationStart()
	{
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);  
		m_location.requestLocationData(  
				"lbs", -1, 15, this); 
	}

	/**
	 * The android.location callbacks do nothing; only the AMapLocation overload below copies data.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/*--------------------------------------------
	 * 描述：获取位置信息，并设置lines_cp的起点
	--------------------------------------------*/
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr=new TXAddress();
		
		// Only a fix with error code 0 is copied into the start fields of lines_cp.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String str=amapLocation.getPoiName();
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
			
			
			// The literal text "null" is treated like an empty POI name, so the field shows a
			// prompt to enter the start by hand instead.
			if (str.equals("null")||str.equals(""))
			{
				str="定位起始地点失败，请手动输入";
			}
			m_start.setText(str);
			
			// A usable city is also stored on the application object.
			if (!amapLocation.getCity().equals("null")&&!amapLocation.getCity().equals(""))
			{
				m_app.SetLocalCity(amapLocation.getCity());
			}
			
		} else {
			Log.e("AmapErr","Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}
	}

	View.OnClickListener OnLLClick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Intent intent;
			Calendar calendar= Calendar.getInstance();
			switch (v.getId()) {
			case R.id.ll_start:
				intent = new Intent(ReleaseCPAModifyActivity.this, SelectAddressActivity.class);
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_START);
				break;
			case R.id.ll_end:
				intent = new Intent(ReleaseCPAModifyActivity.this, SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_END);
				break;
			// Presets the picker to 08:30 today; REQUEST_TIME_PICKER routes the result to the
			// start-time branch of onPositiveButtonClicked(int, Date).
			case R.id.ll_end_time://上班时间
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),8,30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置上班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText(android.R.string.cancel);
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
				m_timePicker.show();
				break;
			// Presets 17:30 today; this picker's negative button means no evening ride and is
			// handled in onNegativeButtonClicked(int, Date), which stores "NO".
			case R.id.ll_back_time://下班时间
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),17,30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置下班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText("下班不拼车");
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
				m_timePicker.show();				
				break;
			case R.id.ll_cycle:
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[] {
					"周一","周二","周三","周四","周五","周六","周日",
				});
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				// Indexes 0 to 4 are pre-checked every time the dialog opens, whatever days the
				// loaded line already has.
				m_cycleDlg.setCheckedItems(new int[]{0,1,2,3,4});
				m_cycleDlg.show();
			default:
				break;
				
			}
		}};
	
	private View.OnClickListener OnSubmitClick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// A null, empty or "null" real name sends the user to verification; the post then
			// happens in onActivityResult under AC_PASSENGER_VERIFICATION.
			if (m_app.GetUser().getReal_name() == null
					|| m_app.GetUser().getReal_name().equals("")
					|| m_app.GetUser().getReal_name().equals("null")) {
				Intent intent = new Intent(ReleaseCPAModifyActivity.this,
						PassengerVerificationActivity.class);
				startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
			} else {
				lines_cp.setLine_type(LINE_TYPE_CPA);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				// Re-puts userid and token on the shared params object, then adds the whole line
				// serialized as JSON under "params".
				params.put("userid", m_app.GetUser().getId());
				params.put("token", m_app.GetUser().getToken());
	
				fastjson_helper helper = new fastjson_helper();
				String strJson = helper.serialize(lines_cp);
				params.put("params", strJson);
				TXAsyncHttpClient.post(m_modifyURL, params,
						responseHandler);
			}			
		}
	};
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String rc=new String(responseBody);
			Intent intent=new Intent();
			
			try
			{
				tx_errorcode err=fastjson_helper.deserialize(rc, tx_errorcode.class);
				// When the reply parses, any error message is toasted, and the activity still
				// returns RESULT_OK and finishes; an exception while parsing is swallowed and
				// leaves the form open.
				if (err.getErrorcode()!=null)
					Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), Toast.LENGTH_SHORT).show();
				ReleaseCPAModifyActivity.this.setResult(RESULT_OK, intent);
				ReleaseCPAModifyActivity.this.finish();

			}
			catch(Exception e)
			{
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// Network or HTTP failure only shows a toast; the form stays open so the user can
			// submit again.
			Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
		}
	};


	AsyncHttpResponseHandler OnGetResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				// The same body is parsed twice, once as an error record and once as a line
				// detail, so one reply can carry both.
				tx_errorcode err = fastjson_helper.deserialize(rc,
						tx_errorcode.class);
				sc_line_cp_detail detail = fastjson_helper.deserialize(rc, sc_line_cp_detail.class);
				// When the reply carries a line, the server's line replaces the placeholder object.
				// From here on, every edit modifies this instance.
				boolean hasLine = detail != null && detail.getLine() != null;
				if (hasLine)
					lines_cp = detail.getLine();
				if (err.getErrorcode() != null)
					Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), Toast.LENGTH_SHORT).show();				
				// The form is refilled only when a line was received, so an error-only reply
				// leaves the placeholder and the empty fields.
				if (hasLine)
					autoValue();
			} catch (Exception e) {

			}
		}

		// Load failures are silent; the form stays as Init left it.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

		}
	};		
			
	/**
	 * The line id comes from the "lineid" string extra of the launching intent.
	 */
	private void OnGetLine(){
		Intent intent = getIntent();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id", intent.getStringExtra("lineid"));

		TXAsyncHttpClient.post(m_getURL, params, OnGetResponseHandler);
	}
	
	/**
	 * Enables submit directly without calling CheckSubmit, since the loaded line is taken as
	 * already complete.
	 */
	private void autoValue() {
		m_start.setText(lines_cp.getStart_title());
		m_end.setText(lines_cp.getEnd_title());
		m_endTime.setText(lines_cp.getStart_time());
		m_backTime.setText(lines_cp.getEnd_time());
		m_cycle.setText(getcdCycle(lines_cp));
		this.m_btnSubmit.setEnabled(true);
	}
	
	/**
	 * Each day whose flag is exactly 1 contributes its label, and the seven slots are joined with
	 * single spaces. Mon, Wed and Fri set gives "周一  周三  周五  ", with six separator spaces in
	 * total; all flags zero gives six spaces.
	 */
	public String getcdCycle(tx_app_lines_cp lines_cp) {
		String cycle="";
		String cd_mon = "";
		String cd_thu = "";
		String cd_wed = "";
		String cd_tue = "";
		String cd_fri = "";
		String cd_sat = "";
		String cd_sun = "";
		if (lines_cp.getMon() == 1) {
			cd_mon = "周一";
		}
		if (lines_cp.getTue() == 1) {
			cd_tue = "周二";
		}
		if (lines_cp.getWed() == 1) {
			cd_wed = "周三";
		}
		if (lines_cp.getThu() == 1) {
			cd_thu = "周四";
		}
		if (lines_cp.getFri() == 1) {
			cd_fri = "周五";
		}
		if (lines_cp.getSat() == 1) {
			cd_sat = "周六";
		}
		if (lines_cp.getSun() == 1) {
			cd_sun = "周日";
		}
		cycle=cd_mon+" "+cd_tue+" "+cd_wed+" "+cd_thu+" "+cd_fri+" "+cd_sat+" "+cd_sun;
		return cycle;
	}
	
	/*--------------------------------------------
	 * 描述：this method is used for processing data from the activities
	--------------------------------------------*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TXAddress addr;
		switch (requestCode) {
		case AC_ADDR_START:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// The picker returns a TXAddress parcelable under the "TXAddress" key; only
				// RESULT_OK results are read, because a cancelled pick carries no data.
				addr = b.getParcelable("TXAddress");
				
				lines_cp.setStart_province(addr.getProvinceName());
				lines_cp.setStart_city(addr.getCityName());
				lines_cp.setStart_title(addr.getTitle());
				lines_cp.setStart_address(addr.getStreet());
				lines_cp.setStart_lng(addr.getLongitude());
				lines_cp.setStart_lat(addr.getLatitude());
				
				m_start.setText(addr.getTitle());
			}
			break;
		case AC_ADDR_END:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				addr = b.getParcelable("TXAddress");
				
				lines_cp.setEnd_province(addr.getProvinceName());
				lines_cp.setEnd_city(addr.getCityName());
				lines_cp.setEnd_title(addr.getTitle());
				lines_cp.setEnd_address(addr.getStreet());
				lines_cp.setEnd_lng(addr.getLongitude());
				lines_cp.setEnd_lat(addr.getLatitude());
				
				m_end.setText(addr.getTitle());
			}
			break;
		// Verification succeeded, so the same modify post that OnSubmitClick would have made is
		// sent now.
		case AC_PASSENGER_VERIFICATION:
			if (resultCode == RESULT_OK) {
				lines_cp.setLine_type(LINE_TYPE_CPA);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				params.put("userid", m_app.GetUser().getId());
				params.put("token", m_app.GetUser().getToken());
	
				fastjson_helper helper = new fastjson_helper();
				String strJson = helper.serialize(lines_cp);
				params.put("params", strJson);
				TXAsyncHttpClient.post(m_modifyURL, params,
						responseHandler);
			} 
			break;
		default:
			break;

		}
		
		CheckSubmit();
		
		// A route is requested only when both endpoint addresses are set; the result arrives
		// asynchronously in onCalculateRouteSuccess or onCalculateRouteFailure.
		if (lines_cp.getStart_address()!=null&&lines_cp.getEnd_address()!=null)
    	{
    		NaviLatLng ptStart=new NaviLatLng(lines_cp.getStart_lat(),lines_cp.getStart_lng());
    		NaviLatLng ptEnd=new NaviLatLng(lines_cp.getEnd_lat(),lines_cp.getEnd_lng());
    		
    		m_startPoints.clear();
    		m_endPoints.clear();
    		m_startPoints.add(ptStart);
    		m_endPoints.add(ptEnd);
    		// A false return means the request was not started, which gets the same toast as an
    		// asynchronous failure.
    		if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault))
    		{
    			Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
    		}
    	}
		
	}
	
	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
	}
	/**
	 * Selecting Mon and Sat shows "周一, 周六" and, after ResetCycle, leaves only the Mon and Sat
	 * flags at 1; each value is matched against the seven labels from OnLLClick.
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		if (requestCode==REQUEST_LIST_MULTIPLE)
		{
			TXCycle cycle;
			StringBuilder sb= new StringBuilder();
			cycle=new TXCycle();

			ResetCycle();
	        for(CharSequence value:values){
	            if (sb.length()>0) sb.append(", ");
	            sb.append(value);
				if (value.equals("周一"))
				{
					lines_cp.setMon(1);
				}
				if (value.equals("周二"))
				{
					lines_cp.setTue(1);
				}
				if (value.equals("周三"))
				{
					lines_cp.setWed(1);
				}
				if (value.equals("周四"))
				{
					lines_cp.setThu(1);
				}
				if (value.equals("周五"))
				{
					lines_cp.setFri(1);
				}
				if (value.equals("周六"))
				{
					lines_cp.setSat(1);
				}
				if (value.equals("周日"))
				{
					lines_cp.setSun(1);
				}	
	        }
	        
            m_cycle.setText(sb);
		}	
		
		// Runs for every request code, so a cleared cycle can disable submit here.
		CheckSubmit();
	}
	@Override
	public void onCancelled(int requestCode) {
		
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch(requestCode)
		{
		case REQUEST_SIMPLE_DIALOG:
			Toast.makeText(c, "Positive button clicked" , Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_LIST_SINGLE:
			break;
		case REQUEST_DATE_PICKER:
			break;
		case REQUEST_TIME_PICKER:
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch(requestCode)
		{
		case REQUEST_SIMPLE_DIALOG:
			Toast.makeText(c, "Negative button clicked" , Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_LIST_SINGLE:
			break;
		case REQUEST_DATE_PICKER:
			break;
		case REQUEST_TIME_PICKER:
			break;
			default:
				break;
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * Only the evening picker's negative button has an effect: it stores the marker "NO" as the
	 * end time, a non-empty value that CheckSubmit counts as set.
	 */
	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		switch (resultCode)
		{
			case REQUEST_TIME_PICKER_BACK://下班不拼车
				m_backTime.setText("NO");
				lines_cp.setEnd_time("NO");
				break;
		}
		
		CheckSubmit();
	}
	/**
	 * The hour (HOUR_OF_DAY, 0 to 23) and minute are formatted with TXCommon.Format2Byte and saved
	 * as "hour:minute" on the line; the label shown adds TXCommon.GetTimeName(hour) and a
	 * work-start or work-end suffix.
	 */
	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
			Calendar ca= Calendar.getInstance();
			String strName;
			int iHour;
			int iMinute;
			String strDate;
			String strHour;
			String strMinute;
			switch (resultCode)
			{
				case REQUEST_TIME_PICKER:
					ca.setTime(date);
					
					// Kept in startdate and enddate, but only the formatted strings on lines_cp
					// are sent.
					startdate = date;
					iHour = ca.get(Calendar.HOUR_OF_DAY);
					iMinute = ca.get(Calendar.MINUTE);
					strName = TXCommon.GetTimeName(iHour);
					strHour = TXCommon.Format2Byte(iHour);
					strMinute = TXCommon.Format2Byte(iMinute);
					strDate = String.format("%s:%s", strHour,strMinute);
					
					lines_cp.setStart_time(strDate);
					strDate = String.format("%s %s点%s分 上班", strName, strHour, strMinute);
					
					m_endTime.setText(strDate);
					break;
				case REQUEST_TIME_PICKER_BACK:
					ca.setTime(date);
					
					enddate = date;
					iHour = ca.get(Calendar.HOUR_OF_DAY);
					iMinute = ca.get(Calendar.MINUTE);
					strName = TXCommon.GetTimeName(iHour);
					strHour = TXCommon.Format2Byte(iHour);
					strMinute = TXCommon.Format2Byte(iMinute);
					strDate = String.format("%s:%s", strHour,strMinute);
					
					lines_cp.setEnd_time(strDate);
					strDate = String.format("%s %s点%s分 下班", strName, strHour, strMinute);
					m_backTime.setText(strDate);
					break;
			}

			CheckSubmit();	
	}
	
	/**
	 * Returns true and enables submit only when both addresses are non-null, both titles and both
	 * times are non-empty, the endpoints differ and at least one weekday is set.
	 */
	private boolean CheckSubmit()
	{
		boolean bSubmit=true;
		
		if (lines_cp.getStart_address()!=null&&lines_cp.getEnd_address()!=null)
		{
			if (lines_cp.getStart_title()==null||lines_cp.getStart_title().equals(""))
				bSubmit=false;
			if (lines_cp.getEnd_title()==null||lines_cp.getEnd_title().equals(""))
				bSubmit=false;
			if (lines_cp.getStart_time()==null||lines_cp.getStart_time().equals(""))
				bSubmit=false;
			if (lines_cp.getEnd_time()==null||lines_cp.getEnd_time().equals(""))
				bSubmit=false;
		}else
		{
			bSubmit=false;
		}
		
		
		if (bSubmit)
		{
			// Endpoints count as the same only if both title and address match; the toast repeats
			// on every check while they stay equal.
			if (lines_cp.getStart_title().equals(lines_cp.getEnd_title())&&
					lines_cp.getStart_address().equals(lines_cp.getEnd_address()))
			{
				Toast.makeText(getApplicationContext(),"起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit=false;
			}
			// The day flags are summed, so with all seven at 0 the cycle field shows a prompt
			// instead of day names.
			if (lines_cp.getMon()+lines_cp.getTue()+lines_cp.getWed()+lines_cp.getThu()+
					lines_cp.getFri()+lines_cp.getSat()+lines_cp.getSun()==0)
			{
				m_cycle.setText("请至少选择一项。");
				bSubmit=false;
			}
		}
	
		m_btnSubmit.setEnabled(bSubmit);
		
		return bSubmit;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public void onArriveDestination() {
	}
	@Override
	public void onArrivedWayPoint(int arg0) {
	}
	@Override
	public void onCalculateRouteFailure(int arg0) {
		// Only reports the failure; the line keeps whatever distance it already had.
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onCalculateRouteSuccess() {
	    AMapNaviPath naviPath=m_mapNavi.getNaviPath();
	    if(naviPath!=null)
	    {
	    	// The total path length of the calculated drive is stored as the line's distance and
	    	// goes out with the next modify post.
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
