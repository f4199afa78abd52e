/*
 * Edits an existing weekly commute carpool line: onCreate loads the line by the intent's "lineid"
 * and, separately, the user's car fuel data, and the load response copies the server record into
 * lines_cd and onto the screen. Address pickers, time pickers and a weekday list each write into
 * lines_cd and then call CheckSubmit, which enables the submit button only when the record is
 * complete. Once both addresses are set, a driving route is requested, and on success the distance
 * and car data give a per-person price ceiling that bounds the plus button. Submit serializes
 * lines_cd and posts it, finishing with RESULT_OK when the reply has no error code.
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
import android.widget.ListView;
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
import com.melsator.txapp.txstructs.sc_line_cd_detail;
import com.melsator.txapp.txstructs.tx_app_lines_cd;
import com.melsator.txapp.txstructs.tx_model_car_attach;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

public class ReleaseCDAModifyActivity extends FragmentActivity 
	implements AMapLocationListener, AMapNaviListener, ISimpleDialogListener, 
               IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {
	
	private ImageView m_back             = null;
	private TXApplication m_app          = null;
	
    /**
     * Request codes passed to startActivityForResult for the address picker; onActivityResult uses
     * them to tell whether the returned address is the start or the end.
     */
    private final int AC_ADDR_START             = 0;
    private final int AC_ADDR_END               = 1;
    
    private TextView m_start;
    private TextView m_end;
    private TextView m_endTime;
    private TextView m_backTime;
    private TextView m_cycle;
    private TextView m_price;
    private TextView m_priceMsg;
    private TextView m_btnSubmit;
    
    private LinearLayout m_llStart;
    private LinearLayout m_llEnd;
    private LinearLayout m_llEndTime;
    private LinearLayout m_llBackTime;
    private LinearLayout m_llCycle;
    private LinearLayout m_llPrice;
    
    private ImageView m_plus;
    private ImageView m_minus;
    
    private static final int REQUEST_PROGRESS = 1;
    /**
     * Built with the time-picker builder in onCreate and shared by both time rows; each click
     * overwrites its date, title, buttons and request code before showing it.
     */
    private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
    private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
    private AMapNavi m_mapNavi  = null;
    /**
     * Each list holds exactly one point when a route is calculated; both are cleared first so
     * repeated address changes do not pile up points.
     */
    private ArrayList<NaviLatLng> m_startPoints  = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints  = new ArrayList<NaviLatLng>();
    private LocationManagerProxy m_location;

    /**
     * Request codes that tell dialogs apart in the shared listener callbacks; of these, the shown
     * code checks REQUEST_LIST_MULTIPLE, REQUEST_TIME_PICKER, REQUEST_TIME_PICKER_BACK and
     * REQUEST_SIMPLE_DIALOG.
     */
    private static final int REQUEST_LIST_SIMPLE = 9;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_LIST_SINGLE_OIL = 11;
    private static final int REQUEST_SIMPLE_DIALOG = 42;
    
    private static final int REQUEST_DATE_PICKER = 12;
    private static final int REQUEST_TIME_PICKER = 13;
    private static final int REQUEST_TIME_PICKER_BACK = 14;
    private static final int REQUEST_LIST_SINGLE_PRICE = 15;
    /**
     * Short alias for the activity, used as the Toast context inside anonymous handlers.
     */
    ReleaseCDAModifyActivity c = this;
	
    private Date startdate;
    private Date enddate;
    /**
     * Upper bound for the plus button; set from the server's top_price in autoValue and recomputed
     * on each successful route calculation.
     */
    private int m_topPrice = 0;
    
	/**
	 * The record being edited; every picker writes into it, CheckSubmit reads it, and the load
	 * response may replace the whole object.
	 */
	tx_app_lines_cd lines_cd;
    /**
     * Stays null until the fuel-data request succeeds without an error code; route pricing is
     * skipped while it is null.
     */
    private tx_model_car_attach car_attach;
    
    /**
     * Init must run before OnGetLine so the views exist when the asynchronous load response calls
     * autoValue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_cd);
  
        m_app = (TXApplication )getApplication();
	
        lines_cd = new tx_app_lines_cd();
        Init();
        OnGetLine();
        
        m_timePicker = TimePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
        m_cycleDlg = ListDialogFragment.createBuilder(this, getSupportFragmentManager()); 
        
        m_mapNavi = AMapNavi.getInstance(this);
        m_mapNavi.setAMapNaviListener(this);
        
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleaseCDAModifyActivity.this.finish();
			}
		});
        
        // Fetches the car's fuel consumption, fuel prices and surcharge ratio, which
        // onCalculateRouteSuccess needs to compute the price ceiling.
        RequestParams oilparams = new RequestParams();
        
        oilparams.put("userid", m_app.GetUser().getId());
        oilparams.put("token", m_app.GetUser().getToken());
        
        TXAsyncHttpClient.post(m_oilURL, oilparams, OilresponseHandler);
    }
    
    /**
     * Binds the views; the five row layouts share the OnLLClick listener, which switches on the
     * view id.
     */
    private void Init() {
        m_start = (TextView) findViewById(R.id.start);
        m_end = (TextView) findViewById(R.id.end);
        m_endTime = (TextView) findViewById(R.id.endtime);
        m_backTime = (TextView) findViewById(R.id.backtime);
        m_cycle = (TextView) findViewById(R.id.cycle);
        m_price = (TextView) findViewById(R.id.price);
        m_priceMsg = (TextView) findViewById(R.id.tv_price_msg);
        m_btnSubmit = (TextView) findViewById(R.id.btn_submit);
        
        m_llStart = (LinearLayout) findViewById(R.id.ll_start);
        m_llStart.setOnClickListener(OnLLClick);
        
        m_llEnd = (LinearLayout) findViewById(R.id.ll_end);
        m_llEnd.setOnClickListener(OnLLClick);
        
        m_llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
        m_llEndTime.setOnClickListener(OnLLClick);
        
        m_llBackTime = (LinearLayout) findViewById(R.id.ll_back_time);
        m_llBackTime.setOnClickListener(OnLLClick);
        
        m_llCycle = (LinearLayout) findViewById(R.id.ll_cycle);
        m_llCycle.setOnClickListener(OnLLClick);
        
        m_btnSubmit.setOnClickListener(OnSubmitClick);
        
        m_plus = (ImageView) findViewById(R.id.btn_plus);
        m_plus.setOnClickListener(OnPlusMinusClick);
        
        m_minus = (ImageView) findViewById(R.id.btn_minus);
        m_minus.setOnClickListener(OnPlusMinusClick);
    }
    
    /**
     * Clears all seven weekday flags so a new weekday selection replaces the old one instead of
     * adding to it.
     */
    private void ResetCycle () {
    	TXCycle mycd;
    	mycd = new TXCycle();

    	lines_cd.setMon(0);
		lines_cd.setTue(0);
		lines_cd.setWed(0);
		lines_cd.setThu(0);
		lines_cd.setFri(0);
		lines_cd.setSat(0);
		lines_cd.setSun(0);
    }
    
    
    /**
     * Shows a placeholder in the start field and asks the location proxy for a fix from the "lbs"
     * provider; the result arrives in onLocationChanged(AMapLocation).
     */
    private void LocationStart() {
	    m_start.setText("正在定位起点...");
	    m_location = LocationManagerProxy.getInstance(this);
		m_location.requestLocationData("lbs", -1, 15, this);     
    }
 
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr = new TXAddress(); 

		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			String str = amapLocation.getPoiName();
			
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
			
			// The POI name can come back as the text "null" or as empty; both cases show a prompt
			// to enter the start by hand.
			if (str.equals("null") || str.equals("")) str = "定位起始地点失败，请手动输入";
			
			m_start.setText(str);
			// The app's local city is updated only when the fix carries a real city name.
			if (! amapLocation.getCity().equals("null") && ! amapLocation.getCity().equals("")) {
				m_app.SetLocalCity(amapLocation.getCity());
			}
		}
		else {
			Log.e("AmapErr","Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}
	}

	@Override
	public void onLocationChanged(Location location) { }
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	@Override
	public void onProviderEnabled(String provider) { }
	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		 
		 switch(requestCode) {
			case AC_ADDR_START:
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					TXAddress addr = extras.getParcelable("TXAddress");
					 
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
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					TXAddress addr = extras.getParcelable("TXAddress");
					 
					lines_cd.setEnd_province(addr.getProvinceName());
					lines_cd.setEnd_city(addr.getCityName());
					 
					lines_cd.setEnd_title(addr.getTitle());
					lines_cd.setEnd_address(addr.getStreet());
					 
					lines_cd.setEnd_lng(addr.getLongitude());
					lines_cd.setEnd_lat(addr.getLatitude());
					 
					m_end.setText(addr.getTitle());
				}
			 break;
				 
			default: break;
		 }
		 
		 //更新提交按钮的状态，看是否可用
		 CheckSubmit();
		 
		 // A route is recalculated whenever both addresses exist, including after a cancelled
		 // pick; the distance and price arrive later through onCalculateRouteSuccess or
		 // onCalculateRouteFailure.
		 if (lines_cd.getStart_address() != null && lines_cd.getEnd_address() != null) {
	           NaviLatLng ptStart = new  NaviLatLng(lines_cd.getStart_lat(), lines_cd.getStart_lng());
	           NaviLatLng ptEnd   = new  NaviLatLng(lines_cd.getEnd_lat(), lines_cd.getEnd_lng());
	           
	           m_startPoints.clear();
	           m_endPoints.clear();
	           
	           m_startPoints.add(ptStart);
			   m_endPoints.add(ptEnd);

			   // A false return means the request could not be started at all, so the failure
			   // toast is shown here as well as in onCalculateRouteFailure.
			   if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault))
			   {   
				   Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
			   }
		 }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    
    
	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
		
	}

	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
	    if (requestCode == REQUEST_LIST_MULTIPLE) {
	        StringBuilder sb = new StringBuilder();
	        
	        TXCycle cycle = new TXCycle();
	    	ResetCycle();
	    		        
	        for (CharSequence value : values) {
	            if (sb.length() > 0) {
	                sb.append(", ");
	            }
	            
	            sb.append(value);
	            
	            // These labels must match the strings given to setItems in OnLLClick exactly, or a
	            // day is shown but its flag is not set.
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

	        m_cycle.setText(sb);
	    }
	    
		//更新提交按钮的状态，看是否可用
		CheckSubmit();
	}

	@Override
	public void onCancelled(int requestCode) {
	}

 
	@Override
	public void onPositiveButtonClicked(int requestCode) {
	    if (requestCode == REQUEST_SIMPLE_DIALOG) {
	        Toast.makeText(c, "Positive button clicked", Toast.LENGTH_SHORT).show();
	    }
	}
	
	@Override
    public void onNegativeButtonClicked(int requestCode) {
	    if (requestCode == REQUEST_SIMPLE_DIALOG) {
	        Toast.makeText(c, "Negative button clicked", Toast.LENGTH_SHORT).show();
	    }
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		switch(resultCode){
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO");
			lines_cd.setEnd_time("NO");
			break;
			
		}
		
		//更新提交按钮的状态，看是否可用
		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		Calendar time = Calendar.getInstance();
		int hour = 0, minute = 0;
		String str;
		String strTimeName = "";
		String strHour, strMinute;
		
		switch(resultCode){
		case REQUEST_TIME_PICKER:
			time.setTime(date);
			startdate = date;
			hour = time.get(Calendar.HOUR_OF_DAY);
		    minute = time.get(Calendar.MINUTE);
		    strTimeName = TXCommon.GetTimeName(hour);
			
			strHour = TXCommon.Format2Byte(hour);
			strMinute = TXCommon.Format2Byte(minute);
			str = String.format("%s:%s", strHour, strMinute);
		    lines_cd.setStart_time(str);
		    str = String.format("%s %s点%s分 上班", strTimeName, strHour, strMinute);
		    
			// m_endTime shows the outbound (上班) time stored as start_time, and m_backTime shows
			// the return (下班) time stored as end_time.
			m_endTime.setText(str);
		break;

		case REQUEST_TIME_PICKER_BACK:
			time.setTime(date);
			enddate = date;
			hour = time.get(Calendar.HOUR_OF_DAY);
		    minute = time.get(Calendar.MINUTE);
		    strTimeName = TXCommon.GetTimeName(hour);
			
			strHour = TXCommon.Format2Byte(hour);
			strMinute = TXCommon.Format2Byte(minute);
			
			str = String.format("%s:%s", strHour, strMinute);
		    lines_cd.setEnd_time(str);
		    str = String.format("%s %s点%s分 下班", strTimeName, strHour, strMinute);
		    
			m_backTime.setText(str);
		break;
		}
		
		//更新提交按钮的状态，看是否可用
		CheckSubmit();
	}    

	@Override
	public void onArriveDestination() {
		
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
		
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();  
        
        if(naviPath == null) {  
            return;  
        }  
		
   		lines_cd.setDistance(naviPath.getAllLength());
        
        // If the fuel-data response has not arrived yet, only the distance is saved and the price
        // fields keep their earlier values.
        if (car_attach == null) {
            return;
        }
        
        double dOilPrice;
		// Oil type 0 selects the 93 price; any other value selects the 97 price.
		if (car_attach.getCar_oil_type() == 0) {
        	dOilPrice = car_attach.getCar_oil_price_93();
        }
		else {
        	dOilPrice = car_attach.getCar_oil_price_97();
        }
   		
   		int oil = car_attach.getCar_oil();
   		double attach = car_attach.getCar_attach_price();
        int distance = lines_cd.getDistance();
        
        // 按油耗、油价和里程估算单人分摊费用，再加上附加比例，最低 3 元
        double dUpPrice = oil / 100.0 * dOilPrice * (distance / 1000.0) / 2;
        // Example: consumption 8 per 100 km, price 7.0, 20000 m gives 8/100*7*20/2 = 5.6; with a
        // surcharge ratio of 0.2 it becomes 6.72, rounded up to 7.
        int upPrice =  (int) Math.ceil (dUpPrice * (1 + attach));
        
        // The ceiling never goes below 3, so short routes still get a price of at least 3.
        if (upPrice < 3) upPrice = 3;
        
        m_topPrice = upPrice;
		lines_cd.setTop_price(upPrice);
   		// The current price is reset to the new ceiling, so any lower value the user had set is
   		// overwritten.
   		String str = String.format("%d", upPrice);
   		
   		m_price.setText(str);
   		
   		
   		str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", (distance / 1000.0), upPrice);
   		m_priceMsg.setText(str);
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
		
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
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onStartNavi(int naviType) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		
	}
	
	
	/**********************订单信息******************************/
	private RequestParams params = new RequestParams();
	/**
	 * Paths passed to TXAsyncHttpClient.post; the load, modify and fuel-data requests use
	 * m_getURL, m_modifyURL and m_oilURL.
	 */
	private String m_strURL = "release/releasecd.htm";
	private String m_getURL = "/search/getlinecd.htm";
	private String m_modifyURL = "/release/updatecd.htm";
	private String m_oilURL = "/user/getcarattach.htm";
	
	/**
	 * Puts user id, token and the intent's "lineid" into the shared params field and posts the
	 * load request, which OnGetResponseHandler handles.
	 */
	private void OnGetLine() {
		Intent intent = getIntent();

        params.put("userid", TXApplication.GetApp().GetUser().getId());
        params.put("token", TXApplication.GetApp().GetUser().getToken());
        params.put("line_id", intent.getStringExtra("lineid"));
        
        TXAsyncHttpClient.post(m_getURL, params, OnGetResponseHandler);
	}
	
	
    /**
     * The price is parsed from the displayed text, so it reflects the plus and minus adjustments
     * rather than lines_cd's stored value.
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		
    		int price =Integer.parseInt(m_price.getText() + "");
    		lines_cd.setPrice(price);
    		lines_cd.setLine_type(1);
    		
    		lines_cd.setUser_mobile(m_app.GetUser().getMobile());
    		lines_cd.setUser_id(m_app.GetUser().getId());
    		
            // params is the same object filled in OnGetLine, so the line_id added there is still
            // sent with the update.
            params.put("userid", m_app.GetUser().getId());
            params.put("token", m_app.GetUser().getToken());
            
            fastjson_helper fj = new fastjson_helper();
            
    		String jsonString = fastjson_helper.serialize(lines_cd);
    		params.put("params", jsonString);
    		
    		TXAsyncHttpClient.post(m_modifyURL, params, responseHandler);
    	}
    };
    
    /**
     * An error code in the reply keeps the user on the screen with the server message; otherwise
     * the activity closes with RESULT_OK. Parse exceptions are swallowed, which leaves the screen
     * open.
     */
    AsyncHttpResponseHandler responseHandler =  new AsyncHttpResponseHandler() {
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    		String rc = new String(responseBody);
    		
    		Intent intent =new Intent();
    		
    		try {
    			tx_errorcode err = fastjson_helper.deserialize(rc, tx_errorcode.class);
    			
    			if (err.getErrorcode() != null) {
    				Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), Toast.LENGTH_SHORT).show();
    				return;
    			}

    			ReleaseCDAModifyActivity.this.setResult(RESULT_OK, intent);
    			ReleaseCDAModifyActivity.this.finish();
    		}
    		catch(Exception ex) {}
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    		Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
    	}
    	
    };
    
    /**
     * Dispatches row clicks: the two address rows open SelectAddressActivity for a result, the two
     * time rows reuse m_timePicker, and the cycle row opens the weekday list.
     */
    private View.OnClickListener OnLLClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		Intent intent;
    		Bundle bd = new Bundle();
    		
    		Calendar calendar = Calendar.getInstance();
    		
    		switch(view.getId()) {
    		case R.id.ll_start:
    			intent = new Intent(ReleaseCDAModifyActivity.this, SelectAddressActivity.class);
    			 
    			bd.putString("address_type", "从哪里出发？");
    			intent.putExtras(bd);
    			startActivityForResult(intent, AC_ADDR_START);
    			
    		break;
    		
    		case R.id.ll_end:
    			intent = new Intent(ReleaseCDAModifyActivity.this, SelectAddressActivity.class);
    			
    			bd.putString("address_type", "要到哪儿去？");
    			intent.putExtras(bd);
    			startActivityForResult(intent, AC_ADDR_END);
    		break;
    			
    		case R.id.ll_end_time:
    			// The outbound picker opens at 08:30 today; the return picker below opens at
    			// 17:30.
    			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), 8, 30);
    			m_timePicker.setDate(calendar.getTime());
    			m_timePicker.setTitle("设置上班时间");
    			m_timePicker.setPositiveButtonText(android.R.string.ok);
    			m_timePicker.setNegativeButtonText(android.R.string.cancel);
    			m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
    			m_timePicker.show();
    		break;
    			
    		case R.id.ll_back_time:
    			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), 17, 30);
    			m_timePicker.setDate(calendar.getTime());
    			m_timePicker.setTitle("设置下班时间");
    			m_timePicker.setPositiveButtonText(android.R.string.ok);
    			// This negative button is labeled as declining a return trip and is handled by
    			// onNegativeButtonClicked(int, Date).
    			m_timePicker.setNegativeButtonText("下班不拼车");
    			m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
    			m_timePicker.show();
            break;
    			
    		case R.id.ll_cycle:
    			m_cycleDlg.setTitle("每周几拼车？");
    			
    			m_cycleDlg.setItems(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"});
    			m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
    			m_cycleDlg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    			m_cycleDlg.setConfirmButtonText(android.R.string.ok);
    			m_cycleDlg.setCancelButtonText(android.R.string.cancel);
    			// The list opens with Monday to Friday checked, whatever the line's saved flags
    			// are.
    			m_cycleDlg.setCheckedItems(new int[]{0,1,2,3,4});
    			m_cycleDlg.show();
    		break;
    			
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * Keeps the displayed price between 0 and m_topPrice: plus is refused with a hint once the
     * ceiling is reached, and minus does nothing at 0.
     */
    private View.OnClickListener OnPlusMinusClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		int price =Integer.parseInt(m_price.getText().toString());
    		switch(view.getId()) {
    			
    		case R.id.btn_plus:
    			if (price >= m_topPrice) {
    				String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
    				Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
    			}
    			else {
        			m_price.setText("" + (price + 1));
    			}
    		break;

    		case R.id.btn_minus:
    			if (price > 0) {
        			m_price.setText("" + (price - 1));
    			}
    		break;
    		}
    	}
	};
	
    /**
     * Loads the car fuel data into car_attach when the reply has no error code; failures and parse
     * errors leave it null.
     */
    AsyncHttpResponseHandler OilresponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String str = new String(responseBody);
			
			try {
				tx_errorcode err = fastjson_helper.deserialize(str, tx_errorcode.class);
				if (err.getErrorcode() !=null)  {
					Toast.makeText(ReleaseCDAModifyActivity.this, err.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
				else {
					car_attach = fastjson_helper.deserialize(str, tx_model_car_attach.class);
				}
			}
			catch(Exception ex) {}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
	
	/**
	 * The body is parsed both as an error envelope and as a line detail, so the screen is filled
	 * from whatever line came back.
	 */
	AsyncHttpResponseHandler OnGetResponseHandler =  new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String rc = new String(responseBody);
			
			try {
				tx_errorcode err = fastjson_helper.deserialize(rc, tx_errorcode.class);
				sc_line_cd_detail sld = fastjson_helper.deserialize(rc, sc_line_cd_detail.class);
				// This replaces lines_cd with the server copy when one came back, so anything set
				// on the earlier empty object is dropped.
				if (sld.getLine() != null) lines_cd = sld.getLine();
				
				if (err.getErrorcode() != null)
					Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), Toast.LENGTH_SHORT).show();
			
				// autoValue runs even when an error code was reported, filling the views from the
				// existing lines_cd.
				autoValue();
			}
			catch(Exception ex) {}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
	};
	
	/**
	 * Copies lines_cd into the views and takes m_topPrice from the stored top_price, so the plus
	 * button is bounded before any route is recalculated; the submit button is enabled without
	 * running CheckSubmit.
	 */
	private void autoValue() {
		m_start.setText(lines_cd.getStart_title());
		m_end.setText(lines_cd.getEnd_title());
		m_endTime.setText(lines_cd.getStart_time());
		m_backTime.setText(lines_cd.getEnd_time());
		m_cycle.setText(getcdCycle(lines_cd));
		m_price.setText(lines_cd.getPrice() + "");
		m_topPrice = lines_cd.getTop_price();
        String str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", (lines_cd.getDistance() / 1000.0), m_topPrice);
		
        m_priceMsg.setText(str);
		m_btnSubmit.setEnabled(true);
	}
	/**
	 * Builds the weekday label from the seven flags, where only a value of 1 counts as selected.
	 */
	public String getcdCycle(tx_app_lines_cd lines_cd) {
		String scd = "";
		String mon = "";
		String tue = "";
		String wed = "";
		String thu = "";
		String fri = "";
		String sat = "";
		String sun = "";

    	// 时间拼车每周循环
		if (lines_cd.getMon() == 1) mon = "周一";
		if (lines_cd.getTue() == 1) tue = "周二";
		if (lines_cd.getWed() == 1) wed = "周三";
		if (lines_cd.getThu() == 1) thu = "周四";
		if (lines_cd.getFri() == 1) fri = "周五";
    	if (lines_cd.getSat() == 1) sat = "周六";
    	if (lines_cd.getSun() == 1) sun = "周日";
    	
    	// Empty days still add their separators; for example, Mon and Wed alone give "周一  周三"
    	// followed by four spaces.
    	scd = mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
    	
		return scd;
	}
	
	/**
	 * Enables the submit button only when both addresses, both titles and both times are present,
	 * start and end differ, and at least one weekday is set; it returns the same result.
	 */
	private boolean CheckSubmit () {
		boolean bSubmit = true;
		
		if (lines_cd.getStart_address() == null || lines_cd.getEnd_address() == null ) bSubmit = false;
		
		if (bSubmit) {
    		if (lines_cd.getStart_title() == null || lines_cd.getStart_title().equals("")) bSubmit = false;
    		if (lines_cd.getEnd_title() == null || lines_cd.getEnd_title().equals("") ) bSubmit = false;
    		if (lines_cd.getStart_time() == null || lines_cd.getStart_time().equals("")) bSubmit = false;
    		// A return time of "NO" from declining the return trip passes this check.
    		if (lines_cd.getEnd_time() == null || lines_cd.getEnd_time().equals("")) bSubmit = false;
		}
		
    	if (bSubmit) {
    		// Start and end count as the same only when both title and address match; this case
    		// shows a toast.
    		if (lines_cd.getStart_title().equals(lines_cd.getEnd_title()) 
    				&& lines_cd.getStart_address().equals(lines_cd.getEnd_address()) )  
    		{
    			Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
    			bSubmit = false;
    		}
    		
    		// Flags are 0 or 1 here, so a sum of 0 means no weekday is chosen, and the cycle field
    		// shows a prompt instead.
    		if ( ( lines_cd.getMon() + lines_cd.getTue() + lines_cd.getWed() + lines_cd.getThu() + 
    			lines_cd.getFri() + lines_cd.getSat() + lines_cd.getSun()) == 0) 
    		{
    			m_cycle.setText("请至少选择一项。");
    			bSubmit = false;
    		}
    		
    	}
    	
    	m_btnSubmit.setEnabled(bSubmit);

    	
		return bSubmit;
	}
}
