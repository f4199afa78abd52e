/*
 * Runs the screen where a car owner publishes a commuting carpool line: start and end address,
 * outbound and return time, weekly days and a price per seat. On create it posts a request for car
 * attachment pricing data and starts an AMap location request whose result fills in the start
 * point. Every input callback writes into the shared lines_cd record and then calls CheckSubmit,
 * which enables or disables the submit button. Once both addresses exist, a drive route is
 * requested, and the route callback turns its length, the car's oil figure and the attachment
 * prices into a price cap. Submitting posts lines_cd as JSON; on success the returned user is
 * saved locally and MainActivity is opened.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.melsator.txapp.txstructs.tx_app_lines_cd;
import com.melsator.txapp.txstructs.tx_app_user_car;
import com.melsator.txapp.txstructs.tx_model_car_attach;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * 我是车主
 */
public class ReleaseCDActivity extends FragmentActivity implements
	AMapLocationListener,AMapNaviListener,ISimpleDialogListener, IDateDialogListener, 
	ISimpleDialogCancelListener,IListDialogListener,IMultiChoiceListDialogListener {

	/**
	 * Request codes are set on each dialog builder and passed back to the shared listener methods,
	 * which switch on them to tell the dialogs apart.
	 */
	private static final int REQUEST_PROGRESS = 1;
	private static final int REQUEST_SIMPLE_DIALOG = 42;
	private static final int REQUEST_LIST_SIMPLE = 9;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_LIST_SINGLE_OIL = 11;
	private static final int REQUEST_LIST_SINGLE_PRICE = 15;
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK = 14;
	private ImageView m_back = null;
	private TXApplication m_app = null;
	
	/**
	 * Request codes for SelectAddressActivity; onActivityResult uses them to decide whether the
	 * chosen address is the start or the end.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;
	
	//控件
	private TextView m_start,m_end,m_endTime,m_backTime,m_cycle,m_price,m_priceMsg,m_btnSubmit;
	private ImageView m_plus,m_minus;
	private LinearLayout m_llStart,m_llEnd,m_llEndTime,m_llBackTime,m_llCycle,m_llPrice;
	
	//条目数据结构
	tx_app_lines_cd lines_cd;
	private tx_app_user_car user_car;
	/**
	 * Filled asynchronously by OilresponseHandler and null until then; onCalculateRouteSuccess
	 * computes no price cap while it is null.
	 */
	private tx_model_car_attach car_attach;
	/**
	 * Raw JSON from the intent extra, both parsed into user_car and sent unchanged with the submit
	 * request.
	 */
	private String usercarJson;
	
	//控件对话框
	private Date startdate,enddate; 

	/**
	 * A single builder serves both time pickers; each click resets its date, title, buttons and
	 * request code before showing it.
	 */
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
	
	//高德导航引擎
	private AMapNavi m_mapNavi = null;
	
	/**
	 * One-element lists handed to calculateDriveRoute; they are cleared and refilled on every
	 * request.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	
	//地图定位
	private LocationManagerProxy m_location;//高德定位服务
	
	/**
	 * Context reference used from inside the anonymous listeners.
	 */
	ReleaseCDActivity activity = this;
	
	/**
	 * Runs before onCreate, so it only resets plain fields to the same defaults as their
	 * initializers; no views exist yet.
	 */
	public ReleaseCDActivity() {
		m_timePicker = null;
		m_cycleDlg = null;
		
		m_mapNavi  = null;
		
		m_startPoints = new ArrayList<NaviLatLng>();
		m_endPoints = new ArrayList<NaviLatLng>();
		
		activity = this;
		m_topPrice = 0;
	}
	
	/**
	 * 网络通信
	 */
	private RequestParams params = new RequestParams();
	private String m_strURL = "release/releasecd.htm";
	private String m_oilURL ="/user/getcarattach.htm";
	/**
	 * Parses the body first as an error object: a non-null errorcode means the server refused and
	 * its message is toasted; otherwise the same JSON is parsed as car attachment data. If parsing
	 * throws or the request fails, car_attach stays null and no price cap is computed.
	 */
	AsyncHttpResponseHandler OilresponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String json = new String(responseBody);
			try{
			tx_errorcode errorcode = fastjson_helper.deserialize(json, tx_errorcode.class);
			if(errorcode.getErrorcode() != null){
			Toast.makeText(ReleaseCDActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
				
			}else{
				car_attach = fastjson_helper.deserialize(json, tx_model_car_attach.class);
			}
			}catch(Exception ex){
				
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
		}
	
	};
		
	
    /**
     * called when activity in onCreate state
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: Init binds the views that LocationStart and the handlers write to,
        // and lines_cd must exist before InitCycle and before the location callback can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_cd);
        m_app = (TXApplication)getApplication();
        Init();
        lines_cd = new tx_app_lines_cd();
        InitCycle();
        
        // Built as a time picker; its answers come back through the IDateDialogListener methods
        // below.
        m_timePicker = TimePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
        m_cycleDlg = ListDialogFragment.createBuilder(activity,getSupportFragmentManager());
        // This activity registers as the navigation listener, so route results arrive in
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        m_mapNavi =  AMapNavi.getInstance(this);
        m_mapNavi.setAMapNaviListener(this);
        LocationStart();

        m_back = (ImageView)findViewById(R.id.btn_back);        
        m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReleaseCDActivity.this.finish();
			}
		});
        // user_car supplies the oil type and oil figure used for the price cap.
        usercarJson = getIntent().getStringExtra("usercarJson");
        user_car = fastjson_helper.deserialize(usercarJson, tx_app_user_car.class);
        
        // Posts the user id and token; the reply is handled later by OilresponseHandler.
        RequestParams oilparams = new RequestParams();
		oilparams.put("userid", m_app.GetUser().getId());
		oilparams.put("token", m_app.GetUser().getToken());
		TXAsyncHttpClient.post(m_oilURL, oilparams, OilresponseHandler);
       
    }
            
	/**
     * find views
     * try update member
     */
    private void Init() {
    	// Binds the views and attaches the shared listeners; those listeners are field
    	// initializers, so they already exist when onCreate calls this.
    	m_start = (TextView)findViewById(R.id.start);
    	m_end = (TextView)findViewById(R.id.end);
    	m_endTime = (TextView)findViewById(R.id.endtime);
    	m_backTime = (TextView)findViewById(R.id.backtime);
    	
    	m_cycle = (TextView)findViewById(R.id.cycle);
    	m_price = (TextView)findViewById(R.id.price);
    	m_priceMsg = (TextView)findViewById(R.id.tv_price_msg);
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
    	
    	m_plus = (ImageView)findViewById(R.id.btn_plus);
    	m_plus.setOnClickListener(OnPlusMinusClick);
    	
    	m_minus = (ImageView)findViewById(R.id.btn_minus);
    	m_minus.setOnClickListener(OnPlusMinusClick);
    }
    /**
     * Initial cycle, set default mon - fri;
     */
    private void InitCycle(){
    	// Flags are 0 or 1; Monday to Friday on matches the items pre-checked in the weekday
    	// dialog.
    	lines_cd.setMon(1);
    	lines_cd.setTue(1);
    	lines_cd.setWed(1);
    	lines_cd.setThu(1);
    	lines_cd.setFri(1);
    	lines_cd.setSat(0);
    	lines_cd.setSun(0);
    }
    
    /**
     * Clears all seven flags so onListItemsSelected can set only the days that were chosen.
     */
    private void ResetCycle() {
    	TXCycle cycle = new TXCycle();
    	lines_cd.setMon(0);
    	lines_cd.setTue(0);
    	lines_cd.setWed(0);
    	lines_cd.setThu(0);
    	lines_cd.setFri(0);
    	lines_cd.setSat(0);
    	lines_cd.setSun(0);
		return;
	}
    
    /**
     * 定位起点
     */
    private void LocationStart(){
    	// Placeholder text that stays in place until a successful location fix replaces it.
    	m_start.setText("正在定位起点...");
    	m_location = LocationManagerProxy.getInstance(this);
    	// Results are delivered to the AMapLocation overload of onLocationChanged.
    	m_location.requestLocationData("lbs", -1, 15, this);
    }
    
	/**
	 * These Android LocationListener methods are required by the interface but do nothing; AMap
	 * data arrives in the AMapLocation overload.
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

	/**
	 * Copies a successful fix into a TXAddress and then into the start fields of lines_cd,
	 * including the district, which the address-picker path does not set.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr = new TXAddress();
		if (amapLocation != null &&
				  amapLocation.getAMapException().getErrorCode() == 0) {
			          String poiName = amapLocation.getPoiName();
					   addr.setPoiId(amapLocation.getPoiId());
					   addr.setProvinceName(amapLocation.getProvince());
					   addr.setCityName(amapLocation.getCity());
					   addr.setTitle(amapLocation.getPoiName());
					   addr.setStreet(amapLocation.getAddress());
					   addr.setLongitude(amapLocation.getLongitude());
					   addr.setLatitude(amapLocation.getLatitude());
					   addr.setDistrictName(amapLocation.getDistrict());
					  
					   lines_cd.setStart_province(addr.getProvinceName());
					   lines_cd.setStart_city(addr.getCityName());
					   lines_cd.setStart_title(addr.getTitle());
					   lines_cd.setStart_address(addr.getStreet());
					   lines_cd.setStart_lng(addr.getLongitude());
					   lines_cd.setStart_lat(addr.getLatitude());
					   lines_cd.setStart_district(addr.getDistrictName());
					   
					  // The check covers both the literal text "null" and an empty name; only the
					  // displayed text is replaced by a prompt, while lines_cd keeps the empty
					  // title, so CheckSubmit still blocks submission.
					  if(poiName.equals("null") || poiName.equals(""))
						  poiName="定位起始地点失败，请手动输入";
				
					  m_start.setText(poiName);
					  // Only a real city name updates the application's local city.
					  if (!amapLocation.getCity().equals("null")
								&& !amapLocation.getCity().equals("")) {
							m_app.SetLocalCity(amapLocation.getCity());
						}
				  }else {
					  // Logs the AMap error code, or "null" when no location object came back;
					  // lines_cd is left unchanged.
					  Log.e("AmapErr", "Location ERR:" + (amapLocation == null ? "null"
							  : String.valueOf(amapLocation.getAMapException().getErrorCode())));
			        }		
	}
    
    /**
     * Any returning activity leads to CheckSubmit and, if both addresses are present, a new route
     * request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    		case AC_ADDR_START:
    			// A cancelled address picker leaves the earlier start values in place.
    			if(resultCode == this.RESULT_OK){
    				Bundle bd = data.getExtras();
    				TXAddress addr = bd.getParcelable("TXAddress");
    				lines_cd.setStart_province(addr.getProvinceName());
    				lines_cd.setStart_city(addr.getCityName());
    				lines_cd.setStart_title(addr.getTitle());
    				lines_cd.setStart_address(addr.getStreet());
    				lines_cd.setStart_lng(addr.getLongitude());
    				lines_cd.setStart_lat(addr.getLatitude());
    				m_start.setText(addr.getTitle());
    			}
    			break;
    		case AC_ADDR_END:
    			if(resultCode == this.RESULT_OK){
    				Bundle bd = data.getExtras();
    				TXAddress addr = bd.getParcelable("TXAddress");
    				lines_cd.setEnd_province(addr.getProvinceName());
    				lines_cd.setEnd_city(addr.getCityName());
    				lines_cd.setEnd_title(addr.getTitle());
    				lines_cd.setEnd_address(addr.getStreet());
    				lines_cd.setEnd_lng(addr.getLongitude());
    				lines_cd.setEnd_lat(addr.getLatitude());
    				m_end.setText(addr.getTitle());
    			}
    			break;
    		default:
    			break;			 		
    	}
    	    	
    	// Runs before the route is requested; the price cap is updated later, when the route
    	// callback arrives.
    	CheckSubmit();
    	//开始计算起终点的距离
    	if (lines_cd.getStart_address() == null || lines_cd.getEnd_address() == null) {
    		return;
		}
    	
    	NaviLatLng ptStart = new NaviLatLng(lines_cd.getStart_lat(),
    			lines_cd.getStart_lng());
    	
    	NaviLatLng ptEnd = new NaviLatLng(lines_cd.getEnd_lat(),
    			lines_cd.getEnd_lng());
    	
    	m_startPoints.clear();
    	m_endPoints.clear();
    	m_startPoints.add(ptStart);
    	m_endPoints.add(ptEnd);
    	// A false return means the request could not start; a true return means the result comes
    	// later through the navigation callbacks.
    	if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null,AMapNavi.DrivingDefault)){
    		Toast toast = Toast.makeText(activity, "计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG);
			toast.show();
    	}

    }
    
    /**
     * 事件响应
     * 当点击控件时
     */
    View.OnClickListener OnLLClick = new View.OnClickListener() {
		
		// Dispatches on the clicked row: the two time rows open the picker, the address rows open
		// SelectAddressActivity, and the cycle row opens the weekday list.
		@Override
		public void onClick(View v) {
			Intent intent = null;
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();
			switch(v.getId()){
			case R.id.ll_end_time:
				// Presets today at 8:30 as the picker's starting value.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 8, 30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置上班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText(android.R.string.cancel);
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
				m_timePicker.show();

				break;
			case R.id.ll_back_time:
				// Presets today at 17:30; the negative button means no return trip, which
				// onNegativeButtonClicked(int, Date) records as end_time "NO".
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 17, 30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置下班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText("下班不拼车");
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
				m_timePicker.show();
				
				break;
			case R.id.ll_start:
				// The address_type extra is the prompt shown by the picker; its result comes back
				// under AC_ADDR_START.
				intent = new Intent(ReleaseCDActivity.this,SelectAddressActivity.class);
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_START);
				break;
			case R.id.ll_end:
				intent = new Intent(ReleaseCDActivity.this,SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_END);
				break;
			case R.id.ll_cycle:
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[] {"周一", "周二", "周三", "周四", "周五", "周六", "周日"});
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				// The dialog always opens with Monday to Friday checked, whatever was chosen
				// before.
				m_cycleDlg.setCheckedItems(new int[]{0,1,2,3,4});
				m_cycleDlg.show();
				break;
			default:
				break;
			}		
		}
	};

	/**
	 * Stays 0 until a route has been priced, so until then the plus button refuses any increase
	 * because the price is already at least 0.
	 */
	private int m_topPrice = 0;
	
	View.OnClickListener OnPlusMinusClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects m_price to hold an integer; parseInt throws on any other text.
			int price = Integer.parseInt(m_price.getText().toString());			
			switch(v.getId()){
				case R.id.btn_plus:
					// Keeps the price within 0 to m_topPrice: with a cap of 7 and a price of 7,
					// plus only shows the range toast.
					if (price >= m_topPrice) {
						String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
						Toast.makeText(activity, pricetip, Toast.LENGTH_LONG).show();
						break;
					}
					price++;
					m_price.setText(""+price);
					break;
				case R.id.btn_minus:
					if (price <= 0) {
						break;
					}
					price--;
					m_price.setText("" + price);
					break;
				default:
					break;
		}
		}
	};	
	
	/**
	 * Re-runs CheckSubmit after each edit of the text it is attached to.
	 */
	private TextWatcher OnEditWatcherPrice = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			
		}

		@Override
		public void afterTextChanged(Editable s) {
			CheckSubmit();
		}
	};
	
	/* *************************************************
     *
     * IListDialogListener
     *
     *
     ***************************************************/

    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {
    }
    
	/**
	 * Builds the display text and sets weekday flags by matching the chosen labels, which must
	 * equal the strings given to setItems. For example, choosing Monday and Wednesday gives both
	 * labels joined by a comma and sets only Mon and Wed to 1.
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values, int[] numbers,
			int requestCode) {
		StringBuilder sb = new StringBuilder();
		switch(requestCode){
		case REQUEST_LIST_MULTIPLE:
			//Clear cycle first.
			TXCycle cycle = new TXCycle();
			// Clearing first means days that were unchecked go back to 0.
			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0) {
					sb.append(", ");
				}				
				sb.append(value);
				if (value.equals("周一")) {
					lines_cd.setMon(1);
				}
				if (value.equals("周二")) {
					lines_cd.setTue(1);
				}
				if (value.equals("周三")) {
					lines_cd.setWed(1);
				}
				if (value.equals("周四")) {
					lines_cd.setThu(1);
				}
				if (value.equals("周五")) {
					lines_cd.setFri(1);
				}
				if (value.equals("周六")) {
					lines_cd.setSat(1);
				}
				if (value.equals("周日")) {
					lines_cd.setSun(1);
				}
			}

			// If nothing was chosen the text is empty and all flags are 0; CheckSubmit may then
			// overwrite it with the at-least-one prompt.
			m_cycle.setText(sb);				
			break;
		default:
			break;
			
		}
		
    	
		CheckSubmit();
	}
    
    @Override
    public void onCancelled(int requestCode) {
    }

	/* *************************************************
	 *
	 * ISimpleDialogListener 
	 *
	 ***************************************************/

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the REQUEST_SIMPLE_DIALOG code triggers a toast here.
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(activity, "Positive button clicked", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(activity, "Negative button clicked", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	

	/* *************************************************
	 *
	 * IDateDialogListener 
	 * 
	 * 时间选择框控制
	 ***************************************************/

	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		// The parameter carries the request code set on the builder. Declining the return time
		// stores "NO", which CheckSubmit treats as no return trip and so skips the time
		// comparison; cancelling the outbound picker changes nothing.
		switch(resultCode){
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO  ");
			lines_cd.setEnd_time("NO");
			break;
		default:
			break;
		}
		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		// Saves the chosen Date for CheckSubmit, stores an hour:minute string in lines_cd, and
		// shows a label built from TXCommon.GetTimeName and the two-digit fields.
		String dataname;
		String hour;
		String minute;
		String h_m;
		Calendar calendar = Calendar.getInstance();
		switch(resultCode){
		case REQUEST_TIME_PICKER:
			calendar.setTime(date);
			// Must be set before a return time can be compared in CheckSubmit.
			startdate = date;
			int n_hour = calendar.get(Calendar.HOUR_OF_DAY);
			int n_minute = calendar.get(Calendar.MINUTE);
			dataname = TXCommon.GetTimeName(n_hour);
			hour = TXCommon.Format2Byte(n_hour);
			minute = TXCommon.Format2Byte(n_minute);
						
			h_m = String.format("%s:%s", hour,minute);
			lines_cd.setStart_time(h_m);
			h_m = String.format("%s %s点%s分 上班", dataname,hour,minute);
			m_endTime.setText(h_m);
			
			break;
		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(date);
			// Paired with end_time, so a non-"NO" end_time implies enddate is set.
			enddate = date;
			n_hour = calendar.get(Calendar.HOUR_OF_DAY);
			n_minute = calendar.get(Calendar.MINUTE);
			dataname = TXCommon.GetTimeName(n_hour);
			hour = TXCommon.Format2Byte(n_hour);
			minute = TXCommon.Format2Byte(n_minute);
			
			h_m = String.format("%s:%s", hour,minute);
			lines_cd.setEnd_time(h_m);
			h_m = String.format("%s %s点%s分 下班", dataname,hour,minute);
			m_backTime.setText(h_m);
			
			
			break;
		default:
			break;			
		}		
		
		CheckSubmit();		
	}
	
	/**
	 * First requires both addresses, both titles and both times to be non-empty; only then does it
	 * check for identical places, the time order and at least one weekday. The result also sets
	 * the submit button's enabled state.
	 */
	private boolean CheckSubmit(){
		boolean bSubmit = true;
		if (lines_cd.getStart_address() == null
				|| lines_cd.getEnd_address() == null) {
			bSubmit = false;
		}
		else{
			if (lines_cd.getStart_title() == null
					|| lines_cd.getStart_title().equals("")) {
				bSubmit = false;
			}
			if (lines_cd.getEnd_title() == null
					|| lines_cd.getEnd_title().equals("")) {
				bSubmit = false;
			}
			if (lines_cd.getStart_time() == null
					|| lines_cd.getStart_time().equals("")) {
				bSubmit = false;
			}
			if (lines_cd.getEnd_time() == null
					|| lines_cd.getEnd_time().equals("")) {
				bSubmit = false;
			}
			
		}
		
		if (bSubmit) {
			//Then check 起终点名称是否一样，以及时间问题
			if (lines_cd.getStart_title().equals(lines_cd.getEnd_title()) 
					&& lines_cd.getStart_address().equals(lines_cd.getEnd_address())) {
				Toast toast = Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG);
				toast.show();
				bSubmit = false;
			}
			
			
			// Reaching here means start_time and end_time were set, so startdate and, unless
			// end_time is "NO", enddate are set too. Both pickers start on today's date, so in
			// practice this compares times of day.
			if (!lines_cd.getEnd_time().equals("NO") && enddate.getTime() <= startdate.getTime()) {
				m_backTime.setText("呀！我作为返程，不能比到达时间还早的");
				bSubmit = false;
			}
			
			// Because every flag is 0 or 1, the sum is the number of chosen days.
			int daySum = lines_cd.getMon() + lines_cd.getTue() + lines_cd.getWed() + 
					lines_cd.getThu() + lines_cd.getFri() + lines_cd.getSat() + lines_cd.getSun();
			if (daySum == 0) {
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
			}
		}
		m_btnSubmit.setEnabled(bSubmit);
		return bSubmit;		
	}
	
		
    /**
     * 事件响应
     * 当点击发布时
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads the price shown in m_price, which the plus and minus buttons keep between 0
			// and the cap.
			int price = Integer.parseInt("" + m_price.getText());
			lines_cd.setPrice(price);
			lines_cd.setLine_type(1);
			lines_cd.setUser_mobile(m_app.GetUser().getMobile());
			lines_cd.setUser_id(m_app.GetUser().getId());
			
			// params is a field reused for every submit; putting the same keys again replaces
			// their earlier values.
			params.put("userid", m_app.GetUser().getId());
			params.put("token", m_app.GetUser().getToken());
			fastjson_helper js = new fastjson_helper();
			// The line goes as JSON under "params" and the car JSON under "params_driver_info".
			String jsonString = fastjson_helper.serialize(lines_cd);
			params.put("params", jsonString);
			params.put("params_driver_info", usercarJson);
			TXAsyncHttpClient.post(m_strURL, params, responseHandler);			
		}
	};	
    
	/**
	 * Uses the same error-first parsing; on success the body is the updated user, which is written
	 * to the local user table before the app user is refreshed, MainActivity is opened, the main
	 * fragment is refreshed and this screen closes.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String rc = new String (responseBody);				
			try{
				tx_errorcode error = fastjson_helper.deserialize(rc, tx_errorcode.class);
				if (error.getErrorcode() != null) {
					Toast toast = Toast.makeText(TXApplication.GetApp(), error.getErrormsg(), Toast.LENGTH_SHORT);
					toast.show();
				}
				else{
					tx_app_user user = fastjson_helper.deserialize(rc, tx_app_user.class);	
					SQLiteDatabase dbw = m_app.GetDBW();
					DBTbUser db = new DBTbUser();
					db.Update(dbw, user);
					
					m_app.RefreshUser();
					Intent intent = new Intent(ReleaseCDActivity.this,
							MainActivity.class);
					startActivity(intent);
					TXApplication.GetMain().RefreshFragment();
					ReleaseCDActivity.this.finish();
				}
			}
			catch(Exception ex){
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Network failures only toast; the form stays filled so the user can try again.
			Toast toast = Toast.makeText(activity, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT);
			toast.show();   
		}   
	  };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		// Inflates the shared main menu into this screen.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int waypotinID) {
	}

	/**
	 * Asynchronous route failures show the same message as a request that could not start.
	 */
	@Override
	public void onCalculateRouteFailure(int arg0) {
    	Toast toast = Toast.makeText(activity, "计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		// If there is no path or no attach data, distance, cap and price text keep their old values.
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();
		if (naviPath != null && car_attach != null) {
			// The stored distance is treated as metres: the message below divides it by 1000 and
			// labels the result in kilometres.
			lines_cd.setDistance(naviPath.getAllLength());
			
			//Calculate price here
			double oilPrice = 0;
			// Oil type 0 picks the 93 price; any other value picks the 97 price.
			if (user_car.getCar_oil_type() == 0) {
				oilPrice = car_attach.getCar_oil_price_93();
			} else {
				oilPrice = car_attach.getCar_oil_price_97();
			}
			int oil = user_car.getCar_oil();
			double attachPrice = car_attach.getCar_attach_price();
			int distance = lines_cd.getDistance();
			// Half the fuel cost of the trip, raised by the attachment rate. For example, oil 8,
			// oil price 7.0, 20000 m and attachment 0.2 give 8/100 × 7 × 20 / 2 = 5.6, then 5.6 ×
			// 1.2 = 6.72, rounded up to 7.
			double dUpPrice = oil / 100.0 * oilPrice * (distance / 1000.0) / 2;
			dUpPrice *= (1 + attachPrice);
			int upPrice = (int) Math.ceil(dUpPrice);
			// Short trips still get a cap of 3; at 2000 m the same car would come to 0.672, round
			// up to 1 and be raised to 3.
			if (upPrice < 3) {
				upPrice = 3;
			}
			// The cap bounds the plus button, and the price field is reset to the cap whenever a
			// new route is priced.
			m_topPrice = upPrice;
			lines_cd.setTop_price(upPrice);
			String text = String.format("%d", upPrice);
			m_price.setText(text);
			text = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", 
					distance/1000.0, upPrice);
			m_priceMsg.setText(text);			
		}
	}

	/**
	 * The remaining navigation callbacks do nothing; this screen uses AMapNavi only for route
	 * length.
	 */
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
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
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
