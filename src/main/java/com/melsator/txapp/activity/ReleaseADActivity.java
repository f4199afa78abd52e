/*
 * Builds a carpool line posting in one c_lines_ad object (lines_ad): start and end places, going
 * and return times, weekdays and a per-person price. The start place is filled from an AMap
 * location fix until the user picks one through SelectAddressActivity, which also supplies the end
 * place. Once both addresses exist a driving route is requested, and onCalculateRouteSuccess
 * combines its length with the user's car (user_car, from the intent JSON) and car_attach (loaded
 * through ReleaseDManager) to set the price ceiling. Most selection handlers call CheckSubmit,
 * which enables the submit button only when places, times and at least one weekday are valid.
 * Submitting serializes lines_ad and sends it with the car JSON through ReleaseDManager, then
 * opens MainActivity on success.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ReleaseDManager;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.sc_car_attach;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReleaseADActivity extends FragmentActivity 
	implements AMapLocationListener, AMapNaviListener, 
	ISimpleDialogListener,IDateDialogListener, ISimpleDialogCancelListener,IListDialogListener,IMultiChoiceListDialogListener {
	
	private LinearLayout m_back = null;
    private TXApplication m_app = null;
    /**
     * Request codes for the two SelectAddressActivity launches; onActivityResult uses them to
     * decide whether start or end fields get the chosen address.
     */
    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;
    /**
     * Becomes true once the user picks a start place by hand; after that onLocationChanged ignores
     * further fixes so a late fix cannot overwrite the choice.
     */
    private boolean m_startChosen = false;

    /**
     * Request code given to the weekday dialog; onListItemsSelected only applies a selection
     * carrying this code.
     */
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_SIMPLE_DIALOG = 42;
	/**
	 * Codes matched in the date-dialog callbacks to tell the going time from the return time.
	 */
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK = 14;
	
    private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
    private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
    private AMapNavi m_mapNavi = null;
    /**
     * Single-point start and end lists handed to calculateDriveRoute; they are cleared and
     * refilled before each request.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	
	/**
	 * Alias of the activity used as the Context inside anonymous listeners and callbacks.
	 */
	ReleaseADActivity c = this;
	
	private sc_car_attach car_attach;
    private sc_car_info user_car;
    /**
     * Price ceiling; it stays 0 until a route is calculated, so before that the plus button only
     * shows the range toast (price 0 >= 0).
     */
    private int m_topPrice = 0;

    private TextView m_start, m_end,  m_endTime,m_backTime,m_cycle,m_price,m_priceMsg;
    private TextView m_btnSubmit;
    private LinearLayout m_llStart, m_llEnd, m_llEndTime, m_llCycle,m_llBackTime,m_llPrice,m_llSwitch;
    private ImageView m_plus, m_minus;
    /**
     * The posting being built; every handler reads or writes it, and it must exist before
     * InitCycle writes the default weekdays.
     */
    c_lines_ad lines_ad;
    
    /*定义pop 相关变量*/
    private LinearLayout m_ll_show;
    private TXPopListMenu m_popup;
    private TextView m_tv_pop_left,m_tv_pop_confirm,m_pop_title;
    /**
     * Recreated on every popup open; OnTVClick reads the hour and minute from the current instance
     * on confirm.
     */
    private TXTimePickerUtils timePickerUtils;
    /**
     * Supplies car_attach data in onCreate and submits the posting in OnSubmitClick, each reply
     * going to its own callback.
     */
    private ReleaseDManager adManager = new ReleaseDManager();
    /**
     * Raw car JSON from the launching intent; deserialized into user_car and also sent unchanged
     * on submit.
     */
    private String usercarJson;
    
    private Date startdate;
    private Date enddate;
    /**
     * Popup modes stored as a tag on the popup buttons; they decide whether confirm writes
     * start_time or end_time and what the left button does.
     */
    private int TYPE_START = 0;
    private int TYPE_BACK = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_ad);
        
        m_app = (TXApplication)getApplication();
        
        // Init only binds views and listeners, so it may run before lines_ad exists; the listeners
        // touch lines_ad only when clicked later.
        Init();
        
        lines_ad = new c_lines_ad();
        
        // Must follow the allocation of lines_ad, since it writes the default weekdays into it.
        InitCycle();
        
        m_timePicker = TimePickerDialogFragment.createBuilder(c, getSupportFragmentManager());
        
        m_cycleDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());
        
        m_mapNavi = AMapNavi.getInstance(this);

		// This activity receives the route callbacks, above all onCalculateRouteSuccess which sets
		// the price ceiling.
		m_mapNavi.setAMapNaviListener(this);
        
        // Needs m_start bound by Init, as it writes the locating prompt into it.
        LocationStart();
        
        m_back = (LinearLayout) findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		});
        
        usercarJson = this.getIntent().getStringExtra("usercarJson");
        // onCalculateRouteSuccess reads the oil type and consumption from this object.
        user_car = fastjson_helper.deserialize(usercarJson, sc_car_info.class);

        adManager.getCarAttach();
        adManager.setCallBack(new ICallBack() {

			@Override
			public void success(Object object) {
				// Until this arrives, onCalculateRouteSuccess skips the price calculation because
				// car_attach is still null.
				car_attach = fastjson_helper.deserialize(object.toString(), sc_car_attach.class);
			}

			@Override
			public void failure() {
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
        	
        });

      
    }
    
    /**
     * Binds the form views; all row clicks share OnLLClick, which dispatches on view id, and plus
     * and minus share OnPlusMinusClick.
     */
    private void Init()
    {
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
        
        m_llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
        m_llSwitch.setOnClickListener(OnLLClick);
    }
    
    private void InitCycle()
    {
    	// Default schedule is Monday to Friday, matching the items 0 to 4 the weekday dialog shows
    	// as checked.
    	lines_ad.setMon(1); lines_ad.setTue(1); lines_ad.setWed(1); lines_ad.setThu(1); lines_ad.setFri(1);
    	lines_ad.setSat(0); lines_ad.setSun(0);
    }

    private void ResetCycle()
    {
    	// Clears all seven days so a new dialog selection replaces the old one instead of adding
    	// to it.
    	lines_ad.setMon(0); lines_ad.setTue(0); lines_ad.setWed(0); lines_ad.setThu(0); lines_ad.setFri(0);
    	lines_ad.setSat(0); lines_ad.setSun(0);
    }

    /* ===================== 定位相关  start===================== */
    //位置信息
  	private LocationManagerProxy m_location;
  	
  	private void LocationStart()
  	{
        m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);
        // Fixes are delivered to onLocationChanged(AMapLocation) on this activity.
        m_location.requestLocationData("lbs", -1, 15, this);
  	}
  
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A start picked by hand wins over any later fix.
		if (m_startChosen)
			return;
		
		c_address addr = new c_address();
		
		// Error code 0 marks a usable fix; any other result is only logged and leaves the start
		// fields untouched.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) 
		{  
            //获取位置信息  
            String str = amapLocation.getPoiName();
            addr.setPoiId(amapLocation.getPoiId());
            addr.setProvinceName(amapLocation.getProvince());
            addr.setCityName(amapLocation.getCity());
            addr.setTitle(amapLocation.getPoiName());
            addr.setStreet(amapLocation.getAddress());
            addr.setLongitude(amapLocation.getLongitude());
            addr.setLatitude(amapLocation.getLatitude());
            addr.setDistrictName(amapLocation.getDistrict());
                      
            // Unlike a start picked by hand, a fix also fills start_district.
            lines_ad.setStart_province(addr.getProvinceName());
            lines_ad.setStart_city(addr.getCityName());
            lines_ad.setStart_title(addr.getTitle());
            lines_ad.setStart_address(addr.getStreet());
            lines_ad.setStart_lng(addr.getLongitude());
            lines_ad.setStart_lat(addr.getLatitude());
            lines_ad.setStart_district(addr.getDistrictName());
            
            // A POI name that is empty or the text "null" shows a prompt in the label, while
            // lines_ad keeps the raw title from the fix.
            if(str.equals("null") || str.equals(""))
            	str = "定位起始地点失败，请手动输入";

            m_start.setText(str);  

            // Only a real city name is stored as the application's local city.
            if(!amapLocation.getCity().equals("null") && !amapLocation.getCity().equals(""))
            	m_app.SetLocalCity(amapLocation.getCity());
        } else {  
        	 Log.e("AmapErr","Location ERR:" + (amapLocation == null ? "null" : String.valueOf(amapLocation.getAMapException().getErrorCode())));  
        } 
	}
	/* ===================== 定位相关  end===================== */

	  private void initPopup(TextView textView, int TYPE) {
		  	
          // Builds a new popup on every open; the target label and the mode are stored as tags on
          // both buttons so OnTVClick knows which field to fill.
          LayoutInflater inflater = LayoutInflater.from(this);
          View view = inflater.inflate(R.layout.tx_pop_ll, null);
          m_tv_pop_left = (TextView) view.findViewById(R.id.tv_pop_left);
          m_tv_pop_confirm = (TextView) view.findViewById(R.id.tv_pop_confirm);
          
          m_ll_show = (LinearLayout) view.findViewById(R.id.pop_layout);
          m_pop_title = (TextView) view.findViewById(R.id.tv_title);
          
          m_tv_pop_left.setOnClickListener(OnTVClick);
          m_tv_pop_confirm.setOnClickListener(OnTVClick);
          
          m_tv_pop_confirm.setTag(R.id.tag_first,textView);
          m_tv_pop_confirm.setTag(R.id.tag_second,TYPE);
          m_tv_pop_left.setTag(R.id.tag_first,textView);
          m_tv_pop_left.setTag(R.id.tag_second,TYPE);
          
  		  m_pop_title.setText("选择时间");
  		  m_popup = new TXPopListMenu(view);
  		  m_popup.setOnDismissListener(dismissListener);
  		  m_tv_pop_confirm.setText("确定");
  		  // Only the left button differs: in start mode it just closes, in return mode it marks
  		  // the posting as having no return trip.
  		  if(TYPE == TYPE_START)
  		  {
  			  m_tv_pop_left.setText("取消");
  			  timePickerUtils = new TXTimePickerUtils(c, m_ll_show, 0, 0);
  		  }
  		  else
  		  {
  			  m_tv_pop_left.setText("下班不拼车");
  			  timePickerUtils = new TXTimePickerUtils(c, m_ll_show, 0, 0);
  		  }
      }

    private View.OnClickListener OnLLClick =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		    Bundle bd = new Bundle();
		    Calendar.getInstance();
			switch(v.getId())
			{
				case R.id.ll_switch:
					// Swapping needs both titles set; the end title is checked first, so with
					// neither set only the end message appears.
					if (lines_ad.getEnd_title() == null || lines_ad.getEnd_title().equals("")) {
						Toast.makeText(c, "未选择终点", Toast.LENGTH_SHORT).show();
					} else {
						if (lines_ad.getStart_title() == null || lines_ad.getStart_title().equals("")) {
							Toast.makeText(c, "未选择起点", Toast.LENGTH_SHORT).show();
						} else {
							// The labels are set from the titles before the swap, then
							// switchTitleS2E exchanges the model fields; CheckSubmit is not called
							// here.
							if (m_start.getText().toString().equals(lines_ad.getStart_title())) {
								m_start.setText(lines_ad.getEnd_title());
								m_end.setText(lines_ad.getStart_title());
								switchTitleS2E(lines_ad);
							} else {
								m_start.setText(lines_ad.getStart_title());
								m_end.setText(lines_ad.getEnd_title());
								switchTitleS2E(lines_ad);
							}
						}
					}
					break;
				case R.id.ll_end_time:
					// Dims the window while the popup is open; dismissListener restores full
					// opacity however the popup closes.
					backgroundAlpha(0.8f);
					initPopup(m_endTime, TYPE_START);
					m_popup.showAtLocation((View) findViewById(R.id.btn_submit),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
					break;
				case R.id.ll_back_time:
					backgroundAlpha(0.8f);
					initPopup(m_backTime, TYPE_BACK);
					m_popup.showAtLocation((View) findViewById(R.id.btn_submit),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
					break;
				case R.id.ll_start:
				{
				    Intent intent = new Intent(c, SelectAddressActivity.class);
				    bd.putString("address_type", "从哪里出发？");
				    intent.putExtras(bd);
					startActivityForResult(intent, AC_ADDR_START);
					break;
				}
				case R.id.ll_end:
				{
				    Intent intent = new Intent(c, SelectAddressActivity.class);
				    bd.putString("address_type", "要到哪儿去？");
				    bd.putString("startcity", lines_ad.getStart_city());
				    intent.putExtras(bd);
					startActivityForResult(intent, AC_ADDR_END);
					break;
				}
				// The dialog always opens with Monday to Friday checked, whatever lines_ad
				// currently holds; the choice comes back in onListItemsSelected.
				case R.id.ll_cycle:
					m_cycleDlg.setTitle("每周几拼车？");
					m_cycleDlg.setItems(new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" });
					m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
					m_cycleDlg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					m_cycleDlg.setConfirmButtonText(android.R.string.ok);
					m_cycleDlg.setCancelButtonText(android.R.string.cancel);
					m_cycleDlg.setCheckedItems(new int[] { 0, 1, 2, 3, 4});
					m_cycleDlg.show();
					break;
			}
		}
	};
	
	private View.OnClickListener OnTVClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags set by initPopup: the label to update and the popup mode.
			TextView textView = (TextView) v.getTag(R.id.tag_first);
			int TYPE = (Integer) v.getTag(R.id.tag_second);
			
			switch (v.getId()) {
			case R.id.tv_pop_left:
				// In return mode the left button stores "NO" as end_time, a non-empty value
				// CheckSubmit accepts.
				if(TYPE == TYPE_BACK)
				{
					textView.setText("NO");
					lines_ad.setEnd_time("NO");
					m_popup.dismiss();
					CheckSubmit();
				}
				else
				{
					m_popup.dismiss();
				}
				break;

			case R.id.tv_pop_confirm:
				// The model gets the short "hour:minute" form, while the label gets the
				// time-of-day name plus a going or return suffix.
				String strTimeName = TXCommon.GetTimeName(timePickerUtils.getHour());
				String strMinute = TXCommon.Format2Byte(timePickerUtils.getMin());
				String strHour = TXCommon.Format2Byte(timePickerUtils.getHour());
				String str = String.format("%s:%s", strHour, strMinute);
				if(TYPE == TYPE_START)
				{
					lines_ad.setStart_time(str);
				}
				else
				{
					lines_ad.setEnd_time(str);
				}
				
				str = String.format("%s %s点%s分 %s", strTimeName, strHour, strMinute, TYPE == TYPE_START ? "上班" : "下班");
				textView.setText(str);
				m_popup.dismiss();
				CheckSubmit();
				break;
			}
		}
	};
	
	 /**
     * popWindow消失监听方法 
     */
    PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
        
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }
    };
	   /** 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Window alpha runs from 0.0 to 1.0; the popups use 0.8 while open and 1.0 after
        // dismissal.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	
	private View.OnClickListener OnPlusMinusClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The price label is parsed each click, so it is the only store of the current price
			// until submit.
			int price = Integer.parseInt(m_price.getText().toString());
			switch(v.getId()){
			case R.id.btn_plus:
				// Plus stops at the ceiling: with m_topPrice 12, price 11 becomes 12 and price 12
				// shows the toast; minus stops at 0.
				if(price >= m_topPrice)
				{
					String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
					Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
				}
				else
				{
					m_price.setText(""+(price+1));
				}
				break;
			case R.id.btn_minus:
				if(price > 0)
				{
					m_price.setText(""+(price-1));
				}
				break;
			}
		}
	};
	
	/**
	 * Exchanges the ten start and end location fields through temporaries, so the initial values
	 * of the locals are never used; times and weekdays are untouched.
	 */
	private void switchTitleS2E(c_lines_ad lines_cd)
	{
		String address="", city="", district="", geo="", title="", id="";  
		double lat=0.0, lng=0.0;
		String province="";
		int min=0;
		
		address = lines_cd.getStart_address();
		city = lines_cd.getStart_city();
		district = lines_cd.getStart_district();
		geo = lines_cd.getStart_geo();
		title = lines_cd.getStart_title();
		id = lines_cd.getStart_id();
		lat = lines_cd.getStart_lat();
		lng = lines_cd.getStart_lng();
		province = lines_cd.getStart_province();
		min = lines_cd.getStart_min();
		
		lines_cd.setStart_address(lines_cd.getEnd_address());
		lines_cd.setStart_city(lines_cd.getEnd_city());
		lines_cd.setStart_district(lines_cd.getEnd_district());
		lines_cd.setStart_geo(lines_cd.getEnd_geo());
		lines_cd.setStart_title(lines_cd.getEnd_title());
		lines_cd.setStart_id(lines_cd.getEnd_id());
		lines_cd.setStart_lat(lines_cd.getEnd_lat());
		lines_cd.setStart_lng(lines_cd.getEnd_lng());
		lines_cd.setStart_province(lines_cd.getEnd_province());
		lines_cd.setStart_min(lines_cd.getEnd_min());
		
		lines_cd.setEnd_address(address);
		lines_cd.setEnd_city(city);
		lines_cd.setEnd_district(district);
		lines_cd.setEnd_geo(geo);
		lines_cd.setEnd_title(title);
		lines_cd.setEnd_id(id);
		lines_cd.setEnd_lat(lat);
		lines_cd.setEnd_lng(lng);
		lines_cd.setEnd_province(province);
		lines_cd.setEnd_min(min);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		c_address addr;
		switch(requestCode)
		{
			case AC_ADDR_START:
				// A cancelled picker leaves the existing fields unchanged.
				if(resultCode == RESULT_OK)
				{
					addr = (c_address)data.getExtras().getParcelable("TXAddress");
					
					lines_ad.setStart_province(addr.getProvinceName());
					lines_ad.setStart_city(addr.getCityName());
					lines_ad.setStart_title(addr.getTitle());
					lines_ad.setStart_address(addr.getStreet());
					lines_ad.setStart_lng(addr.getLongitude());
					lines_ad.setStart_lat(addr.getLatitude());
		            
					m_start.setText(addr.getTitle());
					// Blocks later location fixes from replacing this choice.
					m_startChosen = true;
				}
				break;
			case AC_ADDR_END:
				if(resultCode == RESULT_OK)
				{
					addr = (c_address)data.getExtras().getParcelable("TXAddress");
					
					lines_ad.setEnd_province(addr.getProvinceName());
					lines_ad.setEnd_city(addr.getCityName());
					lines_ad.setEnd_title(addr.getTitle());
					lines_ad.setEnd_address(addr.getStreet());
					lines_ad.setEnd_lng(addr.getLongitude());
					lines_ad.setEnd_lat(addr.getLatitude());
					
					m_end.setText(addr.getTitle());
				}
				break;
		}
		// Runs for every request code, including a cancelled pick.
		CheckSubmit();
		
		// Start address can come from a fix or a pick; a route is requested only once both ends
		// have an address.
		if(lines_ad.getStart_address() != null && lines_ad.getEnd_address() != null)
		{
			NaviLatLng ptStart = new NaviLatLng(lines_ad.getStart_lat(), lines_ad.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_ad.getEnd_lat(), lines_ad.getEnd_lng());
		
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
		
			// A false return means the request did not start; a started request reports back
			// through onCalculateRouteSuccess or onCalculateRouteFailure.
			if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault))
			{
				Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
			}
		}
	}
    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {
        
    }
    
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] positions, int requestCode) {
        if (requestCode == REQUEST_LIST_MULTIPLE) 
        {
            StringBuilder sb = new StringBuilder();
            // Days are rebuilt from the selected labels, matched by their exact text against the
            // dialog items; an empty selection leaves all seven at 0, and CheckSubmit then shows
            // the prompt.
            ResetCycle();
            for (CharSequence value : values) 
            {
                if (sb.length() > 0) 
                    sb.append(", ");
                sb.append(value);
            	if(value.equals("周一")) lines_ad.setMon(1);
            	if(value.equals("周二")) lines_ad.setTue(1);
            	if(value.equals("周三")) lines_ad.setWed(1);
            	if(value.equals("周四")) lines_ad.setThu(1);
            	if(value.equals("周五")) lines_ad.setFri(1);
            	if(value.equals("周六")) lines_ad.setSat(1);
            	if(value.equals("周日")) lines_ad.setSun(1);
            }
            // Shows the chosen labels joined by commas, e.g. "周一, 周三".
            m_cycle.setText(sb);
        }
       
        CheckSubmit();
    }
    
    @Override
    public void onCancelled(int requestCode) {
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the simple dialog's code produces a toast; other codes are ignored.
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
		// Declining the return-time picker records "NO", meaning no return trip.
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO  ");
			lines_ad.setEnd_time("NO");
			break;
		}
		
		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		String str;
		//以date参数作为返回值
		Calendar calendar=Calendar.getInstance();
		switch(resultCode){
		case REQUEST_TIME_PICKER:
			calendar.setTime(date);
			// Kept in startdate; the posting itself stores only the formatted time.
			startdate = date;
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String strTimeName = TXCommon.GetTimeName(hourOfDay);
			String strHour = TXCommon.Format2Byte(hourOfDay);
			// Maps the picker minute onto a multiple of 5 from 0 to 55: minute 14 gives 14%12=2,
			// below 6, so 2%6*5=10; minute 7 gives 7%12=7, so 30+7%6*5=35.
			if(minute%12 < 6){
				minute = minute%6*5;
			}
			else{
				minute = 30 + minute%6*5;
			}

			String strMinute = TXCommon.Format2Byte(minute);
			
			str = String.format("%s:%s", strHour,strMinute);
			lines_ad.setStart_time(str);
			str = String.format("%s %s点%s分 上班", strTimeName,strHour,strMinute);
			m_endTime.setText(str);
			break;
		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(date);
			// Same rounding as the going time, but written to end_time and the return label.
			enddate = date;
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourOfDay);
			strHour = TXCommon.Format2Byte(hourOfDay);
			if(minute%12 < 6){
				minute = minute%6*5;
			}
			else{
				minute = 30 + minute%6*5;
			}
			
			strMinute = TXCommon.Format2Byte(minute);
			
			str = String.format("%s:%s", strHour,strMinute);
			lines_ad.setEnd_time(str);
			str = String.format("%s %s点%s分 下班", strTimeName,strHour,strMinute);
			m_backTime.setText(str);
			break;
		}
		CheckSubmit();
	}
	
	/**
	 * Enables the submit button and returns whether the form is complete; the callers shown ignore
	 * the return value and rely on the button state.
	 */
	private boolean CheckSubmit()
	{
		boolean bSubmit = true; 
		
		// Both addresses must be non-null before titles and times are checked; otherwise the form
		// is incomplete at once.
		if(lines_ad.getStart_address() != null && lines_ad.getEnd_address() != null)
		{
			if(lines_ad.getStart_title() == null || lines_ad.getStart_title().equals("")) bSubmit = false;   
			if(lines_ad.getEnd_title() == null || lines_ad.getEnd_title().equals("")) bSubmit = false;   
			if(lines_ad.getStart_time() == null || lines_ad.getStart_time().equals("")) bSubmit = false;  
			if(lines_ad.getEnd_time() == null || lines_ad.getEnd_time().equals("")) bSubmit = false;  
		}
		else
		{
			bSubmit = false;
		}
		
		if(bSubmit)
		{
			// Start and end count as the same place only when both title and address match.
			if(lines_ad.getStart_title().equals(lines_ad.getEnd_title()) && lines_ad.getStart_address().equals(lines_ad.getEnd_address())){
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit = false;
			}
		
			// Each day is stored as 0 or 1, so a sum of 0 means no weekday is chosen.
			if(lines_ad.getMon()+lines_ad.getTue()+lines_ad.getWed()+lines_ad.getThu()+lines_ad.getFri()+lines_ad.getSat()+lines_ad.getSun() == 0)
			{
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
			}
		}
		
		m_btnSubmit.setEnabled(bSubmit);
	
		return bSubmit;
	}

	private View.OnClickListener OnSubmitClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View view) {
			
			
			int price = Integer.parseInt(""+m_price.getText());

			// A price equal to the ceiling is allowed; only a higher one is rejected.
			if(price > m_topPrice)
			{
				String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
				Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
			}
			else
			{
				lines_ad.setPrice(price);
				// The posting is tagged with line type 1 and the logged-in user's mobile and id
				// before serialization.
				lines_ad.setLine_type(1);
				lines_ad.setUser_mobile(m_app.GetUser().getMobile());
				lines_ad.setUser_id(m_app.GetUser().getId());
				new fastjson_helper();
				String adJson = fastjson_helper.serialize(lines_ad);
				// Sends the posting JSON with the untouched car JSON; success opens MainActivity
				// and closes this screen.
				adManager.getUserandUserDB(adJson,usercarJson);
				adManager.setCallBack2(new ICallBack() {
					
					@Override
					public void success(Object object) {
						Intent intent = new Intent(c, MainActivity.class);
						startActivity(intent);
						ReleaseADActivity.this.finish();
					}
					
					@Override
					public void failure() {
						Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void error(sc_errorcode errorcode) {
						Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};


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
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();  
		// Needs both a route and car_attach; if either is missing the ceiling stays at its
		// previous value.
		if(naviPath!=null && car_attach != null)
		{  
			lines_ad.setDistance(naviPath.getAllLength());  
			
			double oilPrice;
			// Oil type 0 uses the 93 price, any other value the 97 price.
			if(user_car.getCar_oil_type() == 0)
			{
				oilPrice = car_attach.getCar_oil_price_93();
			}
			else
			{
				oilPrice = car_attach.getCar_oil_price_97();
			}
			
			int oil = user_car.getCar_oil();
			
			double attachPrice = car_attach.getCar_attach_price();//附加
			
			// Route length divided by 1000 and rounded up: 12300 gives 12.3, then 13.
			double dis = lines_ad.getDistance()/1000.0;
			
			double dist = Math.ceil(dis);
			
			// Half the fuel cost of the trip, e.g. consumption 8 and oil price 6.0 over 13 give
			// 8/100.0*6.0*13/2 = 3.12.
			double dUpPrice = oil/100.0*oilPrice*dist/2.0;
			
			// The attach rate raises it and the result is rounded up: 3.12*(1+0.1)=3.432, giving
			// 4; any result below 3 becomes 3.
			int upPrice = (int) Math.ceil(dUpPrice*(1+attachPrice));
			if(upPrice < 3) upPrice = 3;
				
			m_topPrice = upPrice;
			lines_ad.setTop_price(m_topPrice);
			
			String str = String.format("%d", m_topPrice);
			// The price is reset to the new ceiling, so any earlier adjustment is lost when a new
			// route arrives.
			m_price.setText(str);
			
			// Shows the rounded-up distance, so 12.3 appears as 13.0.
			str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", dist, m_topPrice);
			m_priceMsg.setText(str);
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

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with StatService.onPause below, so Baidu statistics record the time spent on this
	    // screen.
	    StatService.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
}
