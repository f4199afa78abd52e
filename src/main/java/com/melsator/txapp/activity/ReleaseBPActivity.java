/*
 * Builds a recurring commute carpool line in one c_lines_ap record (lines_cp) and posts it to the
 * server. The start point comes from an AMap location fix until the user picks one by hand, and
 * the end point comes from SelectAddressActivity. Departure and return times come from a popup
 * picker, and weekdays from a multi-choice list dialog. Most input callbacks end in CheckSubmit,
 * which enables or disables the submit button. Once both addresses are set, a driving route is
 * calculated and its length is stored as the record's distance. Submitting may first detour
 * through PassengerVerificationActivity, then serializes the record and hands it to
 * ReleasePManager, whose callback closes the screen with RESULT_OK.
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
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ReleasePManager;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.c_lines_ap;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Several listener methods below have empty bodies because the implemented AMap and dialog
 * interfaces require every method to exist.
 */
public class ReleaseBPActivity extends FragmentActivity implements AMapLocationListener,AMapNaviListener, ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {

	private TXApplication	m_app;
	private LocationManagerProxy m_location;
	private LinearLayout m_back = null;
	// Simple
	private static final int REQUEST_SIMPLE_DIALOG = 42;
	// List
	private static final int REQUEST_LIST_SIMPLE = 9;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_LIST_SINGLE = 11;
	// Date Picker
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK = 14;
	private static final int REQUEST_PROGRESS = 1;
	
	// popup
	private TextView m_tv_pop_left,m_tv_pop_confirm,m_pop_title;
	private LinearLayout m_ll_show;
	private TXPopListMenu m_popup;
	private TXTimePickerUtils timePickerUtils;
	/**
	 * These three request codes are the values onActivityResult switches on as the literals 0, 1
	 * and 2, so changing one means changing the matching case there.
	 */
	private final int AC_ADDR_START=0;
	private final int AC_ADDR_END=1;
	private final int AC_PASSENGER_VERIFICATION = 2;
	
	// 行程信息
	private c_address m_addrStart;
	private c_address m_addrEnd;
	private int m_distance;
	/**
	 * Set only after a manual start pick; once true, later location fixes no longer overwrite the
	 * start fields.
	 */
	private boolean m_startChosen = false;
	
	// 时间
	private Date startdate,enddate;
	private TextView m_backTime;// 返程时间
	
	private TextView m_end;// 终点/自定义终点
	private TextView m_start;// 起点
	private TextView m_endTime;// 出发时间
	private TextView m_cycle;// 拼车周期
	private TextView m_btnSubmit;

	private LinearLayout m_llStart,m_llEnd,m_llEndTime,m_llBackTime,m_llCycle;

	// Time Picker
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker=null;
	// Cycle Dialog
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg =null;
	
	private String m_strEndTime,m_strBackTime;
	/**
	 * Alias for the activity, used inside the anonymous listeners where this would refer to the
	 * listener object.
	 */
	ReleaseBPActivity c=this;
	
	private AMapNavi m_mapNavi=null;
	/**
	 * Each list holds exactly one point; both are cleared and refilled before every route
	 * calculation.
	 */
	private ArrayList<NaviLatLng> m_startPoints=new ArrayList<NaviLatLng>();;
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	private Date m_dateEnd=null;
	private Date m_dateBack=null;
	
	private RequestParams params = new RequestParams();
	private c_lines_ap lines_cp;
	private  String m_strURL = "release/releasecp.htm" ;
	private static final int LINE_TYPE_CPA = 3;
	/**
	 * Stored as a view tag on the popup buttons so OnTVClick knows whether it is editing the
	 * departure (start_time) or return (end_time) time.
	 */
	private int TYPE_START=0,TYPE_BACK=1;
	
	private ReleasePManager pManager = new ReleasePManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_bp);
		
		m_app=(TXApplication) getApplication();
		Init();
		// The record must exist before InitCycle writes the default weekdays into it and before
		// any location or dialog callback fills it.
		lines_cp=new c_lines_ap();
		InitCycle();
		
	
		m_timePicker = TimePickerDialogFragment.createBuilder(c, getSupportFragmentManager());
		m_cycleDlg=ListDialogFragment.createBuilder(c, getSupportFragmentManager());
		// Must run after Init, because it writes the "locating" text into m_start.
		LocationStart();
		
		m_mapNavi = AMapNavi.getInstance(this);
		// Registers this activity so onCalculateRouteSuccess and onCalculateRouteFailure receive
		// the results of calculateDriveRoute.
		m_mapNavi.setAMapNaviListener(this);
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
	

	private void Init(){

		m_start = (TextView) findViewById(R.id.start);
		m_end = (TextView) findViewById(R.id.end);
		m_endTime = (TextView) findViewById(R.id.endtime);
		m_backTime = (TextView) findViewById(R.id.backtime);
		m_cycle = (TextView) findViewById(R.id.cycle);
		m_btnSubmit=(TextView)findViewById(R.id.btn_submit);

		m_llStart=(LinearLayout) findViewById(R.id.ll_start);
		m_llStart.setOnClickListener(OnLLClick);
		m_llEnd=(LinearLayout) findViewById(R.id.ll_end);
		m_llEnd.setOnClickListener(OnLLClick);
		m_llEndTime=(LinearLayout) findViewById(R.id.ll_end_time);
		m_llEndTime.setOnClickListener(OnLLClick);
		m_llBackTime=(LinearLayout) findViewById(R.id.ll_back_time);
		m_llBackTime.setOnClickListener(OnLLClick);
		m_llCycle=(LinearLayout) findViewById(R.id.ll_cycle);
		m_llCycle.setOnClickListener(OnLLClick);
		m_btnSubmit.setOnClickListener(OnSubmitClick);
	}
	
	
	/**
	 * Default cycle is Monday to Friday set to 1 and the weekend set to 0, matching the items
	 * {0..4} the cycle dialog pre-checks.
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
	 * Clears all seven flags so that days left unchecked in the list dialog end up as 0 before the
	 * selected ones are set back to 1.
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
	
	private void LocationStart(){
		
		m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);
        // Starts updates with this activity as listener; the arguments are passed through to AMap
        // unchanged.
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
	
	/**
	 * Runs on every successful fix and overwrites the start fields, unless the user has already
	 * picked a start manually.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (m_startChosen)
			return;
		c_address addr=new c_address();
        // An error code of 0 is treated as a successful fix; any other code, or a null location,
        // is only logged.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {

            // 定位成功回调信息，设置相关消息
        	String str=amapLocation.getPoiName();
            addr.setPoiId(amapLocation.getPoiId());
            addr.setProvinceName(amapLocation.getProvince());
            addr.setCityName(amapLocation.getCity());
            addr.setTitle(amapLocation.getPoiName());
            addr.setStreet(amapLocation.getAddress());
            addr.setLongitude(amapLocation.getLongitude());
            addr.setLatitude(amapLocation.getLatitude());
            addr.setDistrictName(amapLocation.getDistrict());
            
            // Fills the same start fields that a manual pick fills in onActivityResult case 0, so
            // submission works either way.
            lines_cp.setStart_province(addr.getProvinceName());
            lines_cp.setStart_city(addr.getCityName());
            lines_cp.setStart_title(addr.getTitle());
            lines_cp.setStart_address(addr.getStreet());
            lines_cp.setStart_lng(addr.getLongitude());
            lines_cp.setStart_lat(addr.getLatitude());
            lines_cp.setStart_district(addr.getDistrictName());
            
            // If the POI name is the text "null" or empty, a prompt to enter the start by hand is
            // shown instead, but the record fields above are still filled.
            if(str.equals("null") || str.equals(""))
            	str="定位起始地点失败，请手动输入";
            m_start.setText(str);
            // The app-wide local city is updated only when the city text is neither empty nor
            // "null".
            if(amapLocation.getCity().equals("null") == false && amapLocation.getCity().equals("") == false)
            	m_app.SetLocalCity(amapLocation.getCity());
        }else{
        	// 输出定位错误码
            Log.e("AmapErr","Location ERR:" + (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
        }
	}
	// pop
	private void initPopup(TextView textView,int TYPE){
		
		// A fresh popup and time picker are built on every call; the target TextView and TYPE are
		// stored in the tags of both buttons so OnTVClick can route the chosen time.
		View layout = LayoutInflater.from(this).inflate(R.layout.tx_pop_ll, null);
		m_tv_pop_left = (TextView)layout.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView)layout.findViewById(R.id.tv_pop_confirm);
		m_ll_show=(LinearLayout)layout.findViewById(R.id.pop_layout);
		m_pop_title=(TextView)layout.findViewById(R.id.tv_title);
		
		m_tv_pop_left.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setOnClickListener(OnTVClick);
		
		m_tv_pop_confirm.setTag(R.id.tag_first, textView);
		m_tv_pop_confirm.setTag(R.id.tag_second, TYPE);
		
		m_tv_pop_left.setTag(R.id.tag_first, textView);
		m_tv_pop_left.setTag(R.id.tag_second, TYPE);
		

		m_pop_title.setText("选择时间");
		
		
		m_popup = new TXPopListMenu(layout);
		// The window was dimmed to 0.8 alpha before showing; this listener restores it to 1 on any
		// dismiss.
		m_popup.setOnDismissListener(dismissListener);
		// 去程时间
		m_tv_pop_confirm.setText("确定");
		if(TYPE==TYPE_START){
			m_tv_pop_left.setText("取消");
			// OnTVClick reads hour and minute from whichever timePickerUtils was created last, so
			// it always matches the popup currently shown.
			timePickerUtils=new TXTimePickerUtils(c,m_ll_show, 0,0);
		}
		else{
			m_tv_pop_left.setText("下班不拼车");
			timePickerUtils = new TXTimePickerUtils(c,m_ll_show, 0,0);
		}
	}
	
	
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle bd=new Bundle();
			Calendar calendar=Calendar.getInstance();
			
			switch (v.getId()) {
			case R.id.ll_end:
				Intent intent=new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type","要到哪儿去？");
				// The end picker receives the current start city, which may still be null if no
				// fix or manual start has arrived.
				bd.putString("startcity", lines_cp.getStart_city());
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_END);
				break;
			case R.id.ll_start:
				Intent intent2=new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type","从哪里出发？");
				intent2.putExtras(bd);
				startActivityForResult(intent2, AC_ADDR_START);
				break;
			case R.id.ll_back_time:
				backgroundAlpha(0.8f);
				initPopup(m_backTime,TYPE_BACK);
				// The popup is anchored to the window through the submit button and shown at the
				// bottom, horizontally centred.
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 10, 10);
				break;
			case R.id.ll_end_time:
				backgroundAlpha(0.8f);
				initPopup(m_endTime,TYPE_START);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 10, 10);
				break;
			case R.id.ll_cycle:
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[]{"周一", "周二", "周三","周四","周五","周六","周日"});
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				// The pre-checked items are reset to Monday to Friday each time the dialog opens,
				// whatever was chosen before.
				m_cycleDlg.setCheckedItems(new int[]{0, 1, 2, 3, 4});
				m_cycleDlg.show();
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener OnTVClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the target TextView and TYPE stored by initPopup.
			TextView textView=(TextView)v.getTag(R.id.tag_first);
			int TYPE =(Integer)v.getTag(R.id.tag_second);
			
			switch (v.getId()) {
			case R.id.tv_pop_left:
				// On the return-time popup the left button records "NO" as both the label and
				// end_time; on the departure popup it only dismisses.
				if(TYPE==TYPE_BACK){
					textView.setText("NO");
					lines_cp.setEnd_time("NO");
					m_popup.dismiss();
				}
				else
					m_popup.dismiss();
				break;
			case R.id.tv_pop_confirm:
				String strTimeName = TXCommon.GetTimeName(timePickerUtils.getHour());
				String strMinute = (TXCommon.Format2Byte(timePickerUtils.getMin()));
				String strHour = (TXCommon.Format2Byte(timePickerUtils.getHour()));
				// The record gets "hour:minute" built from the two formatted values, while the
				// label adds the GetTimeName prefix and a work-start or work-end suffix.
				String str=String.format("%s:%s", strHour,strMinute);
				if(TYPE==TYPE_START)
					lines_cp.setStart_time(str);
				else
					lines_cp.setEnd_time(str);
				str = String.format("%s %s点%s分 %s", strTimeName,strHour,strMinute,TYPE==TYPE_START ? "上班" : "下班");
				textView.setText(str);
				m_popup.dismiss();
				break;
			default:
				break;
			}
		}
	};
	

	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	//添加pop窗口关闭事件
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener(){
        @Override
        public void onDismiss() {
        	backgroundAlpha(1f);
        }
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cases 0, 1 and 2 correspond to AC_ADDR_START, AC_ADDR_END and AC_PASSENGER_VERIFICATION.
		switch(requestCode){
		case 0:
			if(resultCode == RESULT_OK){
				Bundle bundle=data.getExtras();
				c_address addr= (c_address) bundle.getParcelable("TXAddress");
				lines_cp.setStart_province(addr.getProvinceName());
				lines_cp.setStart_city(addr.getCityName());
				lines_cp.setStart_title(addr.getTitle());
				lines_cp.setStart_address(addr.getStreet());
				lines_cp.setStart_lng(addr.getLongitude());
				lines_cp.setStart_lat(addr.getLatitude());
				lines_cp.setStart_district(addr.getDistrictName());
				m_start.setText(addr.getTitle());
				// From here on, onLocationChanged returns early and leaves the manual start in
				// place.
				m_startChosen = true;
			}
			break;
		case 1:
			if(resultCode == RESULT_OK){
				Bundle bundle=data.getExtras();
				c_address addr= (c_address) bundle.getParcelable("TXAddress");
				lines_cp.setEnd_province(addr.getProvinceName());
				lines_cp.setEnd_city(addr.getCityName());
				lines_cp.setEnd_title(addr.getTitle());
				lines_cp.setEnd_address(addr.getStreet());
				lines_cp.setEnd_lng(addr.getLongitude());
				lines_cp.setEnd_lat(addr.getLatitude());
				lines_cp.setEnd_district(addr.getDistrictName());
				m_end.setText(addr.getTitle());
			}
			break;
		case 2:
			// A successful verification submits exactly as the else branch of OnSubmitClick does.
			if(resultCode == RESULT_OK){
				lines_cp.setLine_type(4);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				fastjson_helper helper=new fastjson_helper();
				String strPost=helper.serialize(lines_cp);
				pManager.submit(strPost);
				pManager.setCallBack2(submitCallBack);
			}
			break;
		}
		// Runs for every request code and result, including cancelled ones, so the button state
		// always reflects the current record.
		CheckSubmit();
		// The route is recalculated whenever both addresses are present; the distance arrives
		// later in onCalculateRouteSuccess.
		if (lines_cp.getStart_address() != null && lines_cp.getEnd_address() != null) {
			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),lines_cp.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(), lines_cp.getEnd_lng());
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
			// A false return means the request was not started and triggers a toast at once;
			// failures after starting arrive in onCalculateRouteFailure.
			if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault))
				Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
		}
	}
	
	// 拼车必填信息确认
	private boolean CheckSubmit(){
		// Submission requires both addresses, both titles, a start time and an end time ("NO"
		// counts as set), different endpoints and at least one weekday.
		boolean bSubmit=true;
		if (lines_cp.getStart_address() != null && lines_cp.getEnd_address() != null) {
			if (lines_cp.getStart_title() == null || lines_cp.getStart_title().equals(""))
				bSubmit=false;
			if (lines_cp.getEnd_title() == null || lines_cp.getEnd_title().equals(""))
				bSubmit=false;
			if (lines_cp.getStart_time() == null || lines_cp.getStart_time().equals(""))
				bSubmit=false;
			if (lines_cp.getEnd_time() == null || lines_cp.getEnd_time().equals(""))
				bSubmit=false;
		} else{
			bSubmit = false;
		}
		if(bSubmit){
			// Endpoints count as the same only when both the title and the address text are equal.
			if(lines_cp.getStart_title().equals(lines_cp.getEnd_title()) 
					&& lines_cp.getStart_address().equals(lines_cp.getEnd_address())){
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit=false;
			}
			// Each day flag is 0 or 1, so a sum of 0 means no weekday is selected; for example,
			// unchecking every item in the dialog gives 0 and shows the prompt.
			if(lines_cp.getMon()+lines_cp.getTue()+lines_cp.getWed()+lines_cp.getThu()+lines_cp.getFri()+
					lines_cp.getSat()+lines_cp.getSun()==0){
				m_cycle.setText("请至少选择一项。");
				bSubmit=false;
			}
		}
		if(bSubmit==true){
			m_btnSubmit.setEnabled(true);
		}else{
			m_btnSubmit.setEnabled(false);
		}
		return bSubmit;
	}


	/**
	 * On success the activity finishes with RESULT_OK; transport failure shows a generic toast,
	 * and a server error shows the message from sc_errorcode.
	 */
	ICallBack submitCallBack = new ICallBack() {
		
		@Override
		public void success(Object object) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		
		@Override
		public void failure() {
			Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
	};


	// submit
	private View.OnClickListener OnSubmitClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// A real name that is null, empty or the text "null" sends the user to verification
			// first, and the submit then happens in onActivityResult case 2.
			if (m_app.GetUser().getReal_name() == null	|| m_app.GetUser().getReal_name().equals("")
					|| m_app.GetUser().getReal_name().equals("null")) {
				Intent intent = new Intent(c,PassengerVerificationActivity.class);
				startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
			}else{
				// Line type 4 and the logged-in user's mobile and id are written just before the
				// whole record is serialized.
				lines_cp.setLine_type(4);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				fastjson_helper helper=new fastjson_helper();
				String strPost=helper.serialize(lines_cp);
				pManager.submit(strPost);
				pManager.setCallBack2(submitCallBack);
			}
		}
	};


	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
		
	}

	
	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		// Day flags are set by matching the display labels, so these strings must stay identical
		// to the items set in OnLLClick.
		if(requestCode==REQUEST_LIST_MULTIPLE){
			StringBuilder sb = new StringBuilder();
			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(value);
				if(value.equals("周一")) lines_cp.setMon(1);
				if(value.equals("周二")) lines_cp.setTue(1);
				if(value.equals("周三")) lines_cp.setWed(1);
				if(value.equals("周四")) lines_cp.setThu(1);
				if(value.equals("周五")) lines_cp.setFri(1);
				if(value.equals("周六")) lines_cp.setSat(1);
				if(value.equals("周日")) lines_cp.setSun(1);
			}
			// Shows the chosen labels joined with ", ", for example selecting Monday and Wednesday
			// gives "周一, 周三".
			m_cycle.setText( sb);
		}
		CheckSubmit();
	}


	@Override
	public void onCancelled(int requestCode) {
		
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only dialogs opened with REQUEST_SIMPLE_DIALOG produce these toasts.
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
		// Cancelling the return-time picker records "NO" in both the label and end_time, the same
		// marker the popup's left button uses.
		switch (resultCode) {
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO");
			lines_cp.setEnd_time("NO");
			break;
		}
		CheckSubmit();
	}
	
	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		Calendar calendar = Calendar.getInstance();
		String strTimeName;
		String str;
		switch (resultCode) {
		case REQUEST_TIME_PICKER:
			calendar.setTime(date);
			startdate=date;
			int hour=calendar.get(Calendar.HOUR_OF_DAY);
			int minute=calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hour);
	        String strHour = TXCommon.Format2Byte(hour);
	        // Maps the picker minute through the remainders of 12 and 6: minute 3 gives 3%12=3,
	        // below 6, so 3%6*5=15; minute 7 gives 7%12=7, so 7%6*5+30=35.
	        if(minute%12<6)
	        	minute=minute%6*5;
	        else
	        	minute=minute%6*5+30;
	        String strMinute = TXCommon.Format2Byte(minute);
	        str = String.format("%s:%s", strHour,strMinute);
	        lines_cp.setStart_time(str);
			str = String.format("%s %s点%s分 上班", strTimeName,strHour,strMinute);
			m_endTime.setText(str);
			break;
		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(date);
			enddate=date;
			int hourBack=calendar.get(Calendar.HOUR_OF_DAY);
			int minuteBack=calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourBack);
	        String strHourBack = TXCommon.Format2Byte(hourBack);
	        // Same minute mapping as the departure case; for example minute 20 gives 20%12=8, so
	        // 20%6*5+30=40.
	        if(minuteBack%12<6)
	        	minuteBack=minuteBack%6*5;
	        else
	        	minuteBack=minuteBack%6*5+30;
	        String strMinuteBack = TXCommon.Format2Byte(minuteBack);
	        str = String.format("%s:%s", strHourBack,strMinuteBack);
	        lines_cp.setEnd_time(str);
			str  = String.format("%s %s点%s分 下班", strTimeName,strHourBack,strMinuteBack);
			m_backTime.setText(str);
			break;
		}
		CheckSubmit();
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
	public void onCalculateRouteFailure(int errorInfo) {
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}



	@Override
	public void onCalculateRouteSuccess() {
		// The path may be null, in which case the record keeps whatever distance it had before.
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();
		if (naviPath != null)
			lines_cp.setDistance(naviPath.getAllLength());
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
	protected void onResume(){
		super.onResume();
		// onResume and onPause are reported to StatService in pairs so that page time is tracked
		// for this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
}
