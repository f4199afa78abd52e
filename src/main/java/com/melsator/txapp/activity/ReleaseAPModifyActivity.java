/*
 * Android screen for editing an existing recurring carpool line. onCreate wires the views and then
 * asks ReleasePModifyManager for the line named by the "lineid" extra. When that request succeeds,
 * lines_cp is replaced and the views are filled from it. Every later edit writes into lines_cp,
 * the shared model, and most edits then re-run CheckSubmit to gate the submit button: the address
 * picker results, the time popup, the weekday list dialog and the start/end switch. A new address
 * pair also starts a drive-route calculation, and its success stores the route length as the
 * line's distance. Submitting requires a real name; without one the user goes through
 * PassengerVerificationActivity first. A successful update returns RESULT_OK and closes the
 * screen.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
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
import com.melsator.txapp.manager.datamanager.ReleasePModifyManager;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.c_lines_ap;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_ap_detail;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReleaseAPModifyActivity extends FragmentActivity implements
		AMapLocationListener, AMapNaviListener,ISimpleDialogListener ,IDateDialogListener,ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener
{
	/**
	 * Line type stamped on lines_cp before every update request, both from the submit button and
	 * after passenger verification.
	 */
	private static final int LINE_TYPE_CPA = 3;
	private LinearLayout m_back =  null;
	private TXApplication m_app;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;
	private final int AC_PASSENGER_VERIFICATION = 2;
	private static final int REQUEST_PROGRESS = 1;
	private static final int REQUEST_SIMPLE_DIALOG = 42;
	/**
	 * Of these dialog request codes, only REQUEST_LIST_MULTIPLE (the weekday dialog) and
	 * REQUEST_SIMPLE_DIALOG are checked by the callbacks below.
	 */
	private static final int REQUEST_LIST_SIMPLE = 9;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_LIST_SINGLE = 11;
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK = 14;
	//选择时间
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
	/**
	 * Used as the Context for intents, dialog builders and toasts.
	 */
	ReleaseAPModifyActivity c= this;
	private Date startdate,enddate;
	private AMapNavi m_mapNavi = null;
	/**
	 * Each list holds one point per route calculation; onActivityResult clears both before adding.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	private RequestParams params = new RequestParams();
	//修改拼车请求链接
	private String m_modifyURL = "/release/updatecp.htm";
	/**
	 * Passed to initPopup and stored as a view tag so OnTVClick knows whether to write the start
	 * time or the return time.
	 */
	private int TYPE_START = 0; //起始时间
	private int TYPE_BACK = 1; //回程时间
	/**
	 * Holds the line being edited. It starts as an empty object and is replaced when OnGetLine's
	 * request succeeds.
	 */
	private c_lines_ap lines_cp;
	//======选择时间 弹窗===============================
	private TXTimePickerUtils timePickerUtils;
	private TXPopListMenu m_popup;
	private TextView m_tv_pop_left,m_tv_pop_confirm,m_pop_title;
	private LinearLayout m_ll_show;
	private ReleasePModifyManager modifyManager = new ReleasePModifyManager();
	private TextView m_start,m_end,m_endTime,m_backTime,m_cycle,m_btnSubmit;
	private LinearLayout m_llStart,m_llEnd,m_llEndTime,m_llBackTime,m_llCycle,m_llSwitch;

	/**
	 * Handles taps on the row layouts registered in Init.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar.getInstance();
			switch (v.getId()) {
				case R.id.ll_switch:
					// Both branches swap every start/end field of lines_cp. The first branch also
					// swaps the two displayed titles, so after it the text still matches the
					// model's start_title and the next tap takes the same branch.
					if(m_start.getText().toString().equals(lines_cp.getStart_title())){
						m_start.setText(lines_cp.getEnd_title());
						m_end.setText(lines_cp.getStart_title());
						switchTitleS2E(lines_cp);
					} else{
						m_start.setText(lines_cp.getStart_title());
						m_end.setText(lines_cp.getEnd_title());
						switchTitleS2E(lines_cp);
					}
					break;
				case R.id.ll_end_time:
					// Dims the window to 0.8 while the popup shows; dismissListener restores it to
					// 1.
					backgroundAlpha(0.8f);
					initPopup(m_endTime, TYPE_START);
					m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
					break;
				case R.id.ll_back_time:
					backgroundAlpha(0.8f);
					initPopup(m_backTime, TYPE_BACK);
					m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
					break;
				case R.id.ll_start:
					Intent intent = new Intent(c, SelectAddressActivity.class);
					bd.putString("address_type", "从哪里出发？");
					intent.putExtras(bd);
					startActivityForResult(intent, AC_ADDR_START);
					break;
				case R.id.ll_end:
					Intent intent2 = new Intent(c, SelectAddressActivity.class);
					bd.putString("address_type", "要到哪儿去？");
					// The end picker also receives the current start city under "startcity".
					bd.putString("startcity",lines_cp.getStart_city());
					intent2.putExtras(bd);
					startActivityForResult(intent2, AC_ADDR_END);
					break;
				case R.id.ll_cycle:
					m_cycleDlg.setTitle("每周几拼车？");
					m_cycleDlg.setItems(new String[] {"周一","周二","周三","周四","周五","周六","周日"});
					m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
					m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					m_cycleDlg.setConfirmButtonText(android.R.string.ok);
					m_cycleDlg.setCancelButtonText(android.R.string.cancel);
					// Pre-checks the days already set on lines_cp, using the indices 0 to 6 that
					// match the item order above.
					m_cycleDlg.setCheckedItems(setCurrentWeek());
					m_cycleDlg.show();
				default:
					break;
			}
		}
	};
	/**
	 * Handles the two buttons of the time popup. initPopup stores the target TextView as tag_first
	 * and the TYPE as tag_second on both buttons.
	 */
	View.OnClickListener OnTVClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			TextView textView = (TextView)v.getTag(R.id.tag_first);
			int TYPE = (Integer)v.getTag(R.id.tag_second);
			switch (v.getId()){
				case R.id.tv_pop_left:
					// For the return time, the left button stores the literal "NO", which
					// initPopup later treats as "no return trip". For the start time it only
					// closes the popup.
					if(TYPE == TYPE_BACK){
						textView.setText("NO");
						lines_cp.setEnd_time("NO");
					}
					m_popup.dismiss();
					break;
				case R.id.tv_pop_confirm:
					// The model gets "hour:min" built from Format2Byte on each picker value. The
					// display adds the GetTimeName label for the hour.
					String timeNAme = TXCommon.GetTimeName(timePickerUtils.getHour());
					String min = TXCommon.Format2Byte(timePickerUtils.getMin());
					String hour = TXCommon.Format2Byte(timePickerUtils.getHour());
					String timeStr = String.format("%s:%s",hour,min);
					if(TYPE == TYPE_START)
						lines_cp.setStart_time(timeStr);
					else
						lines_cp.setEnd_time(timeStr);
					timeStr = String.format("%s %s点%s分 上班",timeNAme,hour,min);
					textView.setText(timeStr);
					m_popup.dismiss();
					break;
			}
		}
	};
	/**
	 * Undoes the window dimming whenever the time popup closes, whether by a button or by other
	 * means.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener(){
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};
	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A real name counts as missing when it is null, empty or the literal text "null".
			if(m_app.GetUser().getReal_name() != null && !m_app.GetUser().getReal_name().equals("") && !m_app.GetUser().getReal_name().equals("null") ){
			lines_cp.setLine_type(LINE_TYPE_CPA);
			lines_cp.setUser_mobile(m_app.GetUser().getMobile());
			lines_cp.setUser_id(m_app.GetUser().getId());
			modifyManager.updateLine(lines_cp);
			// Registers updateCallBack as the handler for the outcome of the update request.
			modifyManager.setCallBack2(updateCallBack);
		}else{
			Intent intent = new Intent(c, PassengerVerificationActivity.class);
			startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
		}
		}
	};
	/**
	 * Outcome of the update request. Only success closes the screen; failure and error keep the
	 * user here with a toast.
	 */
	ICallBack updateCallBack = new ICallBack() {
		@Override
		public void success(Object object) {
			Intent intent = new Intent();
			// RESULT_OK tells the caller the line changed.
			setResult(RESULT_OK, intent);
			Toast.makeText(TXApplication.GetApp(), "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		@Override
		public void failure() {
			Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void error(sc_errorcode errorcode) {
			// Shows the server-supplied message from the error code.
			Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Init, because Init looks up its views.
		setContentView(R.layout.activity_release_ap);
		m_app = (TXApplication)this.getApplication();
		Init();
		// Gives the listeners a non-null model to read before the fetched line arrives.
		lines_cp = new c_lines_ap();
		OnGetLine();
		m_timePicker = TimePickerDialogFragment.createBuilder(c,getSupportFragmentManager());
		// Builds the weekday dialog that the ll_cycle tap configures and shows.
		m_cycleDlg = ListDialogFragment.createBuilder(c,getSupportFragmentManager());
		m_mapNavi = AMapNavi.getInstance(this);
		// Makes this activity receive the route callbacks, such as onCalculateRouteSuccess, that
		// follow calculateDriveRoute.
		m_mapNavi.setAMapNaviListener(this);
		m_back = (LinearLayout)findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Looks up the text fields and attaches click listeners. Every row shares OnLLClick, and the
	 * submit text gets OnSubmitClick.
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
		m_llSwitch = (LinearLayout)findViewById(R.id.ll_switch);
		m_llSwitch.setOnClickListener(OnLLClick);
	}

	/**
	 * Clears all seven weekday flags, so a new selection replaces the old one instead of adding to
	 * it.
	 */
	private void ResetCycle(){
		//重置循环
		lines_cp.setMon(0);
		lines_cp.setTue(0);
		lines_cp.setWed(0);
		lines_cp.setThu(0);
		lines_cp.setFri(0);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
	}

	@Override
	public void onLocationChanged(Location location) {}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	/**
	 * Copies a successful location fix (non-null, error code 0) into the start fields of lines_cp
	 * and shows its POI name. Anything else is only logged.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		c_address addr = new c_address();
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {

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
			// An empty POI name, or the text "null", shows a prompt to enter the start point by
			// hand. The start fields are still overwritten.
			if(str.equals("null")||str.equals(""))
				str ="定位起始地点失败，请手动输入";
			m_start.setText(str);
			// Updates the app's local city only when the fix names a real city.
			if(!amapLocation.getCity().equals("null") && !amapLocation.getCity().equals("")){
				m_app.SetLocalCity(amapLocation.getCity());
			}
		} else {
			Log.e("AmapErr", "Location ERR:" + (amapLocation == null ? "null" : String.valueOf(amapLocation.getAMapException().getErrorCode())));
		}
	}

	/**
	 * Fetches the line to edit. On success the JSON string is deserialized as sc_line_ap_detail,
	 * its line replaces lines_cp, and autoValue shows it.
	 */
	private void OnGetLine() {
		String line_id = getIntent().getStringExtra("lineid");
		modifyManager.getLine(line_id);
		modifyManager.setCallBack(new ICallBack() {
			@Override
			public void success(Object object) {
				String rc = (String) object;
				lines_cp= fastjson_helper.deserialize(rc, sc_line_ap_detail.class).getLine();
				autoValue();
			}
			@Override
			public void failure() {
				Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fills the views straight from the fetched line and enables submit without running
	 * CheckSubmit.
	 */
	private void autoValue(){
		m_start.setText(lines_cp.getStart_title());
		m_end.setText(lines_cp.getEnd_title());
		m_endTime.setText(lines_cp.getStart_time());
		m_backTime.setText(lines_cp.getEnd_time());
		m_cycle.setText(getcdCycle(lines_cp));
		m_btnSubmit.setEnabled(true);
	}

	/**
	 * Joins the seven day labels with single spaces, keeping empty slots. Example: Monday and
	 * Wednesday set gives "周一  周三    ", that is 周一, two spaces, 周三, then four spaces.
	 */
	public String getcdCycle(c_lines_ap lines_cp){
		String mon = lines_cp.getMon()==1 ? "周一" : "";
		String tue = lines_cp.getTue()==1 ? "周二" : "";
		String wed = lines_cp.getWed()==1 ? "周三" : "";
		String thu = lines_cp.getThu()==1 ? "周四" : "";
		String fri = lines_cp.getFri()==1 ? "周五" : "";
		String sat = lines_cp.getSat()==1 ? "周六" : "";
		String sun = lines_cp.getSun()==1 ? "周日" : "";
		return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
	}
	//设置当前选择
	private int[] setCurrentWeek(){
		List<Integer> nums = new ArrayList<Integer>();
		if(lines_cp.getMon()==1)
		{
			nums.add(0);
		}
		if(lines_cp.getTue()==1)
		{
			nums.add(1);
		}
		if(lines_cp.getWed()==1)
		{
			nums.add(2);
		}
		if(lines_cp.getThu()==1)
		{
			nums.add(3);
		}
		if(lines_cp.getFri()==1)
		{
			nums.add(4);
		}
		if(lines_cp.getSat()==1)
		{
			nums.add(5);
		}
		if(lines_cp.getSun()==1)
		{
			nums.add(6);
		}
		int[] sc = new int[nums.size()];
		for(int i=0; i<nums.size();i++)
			sc[i]=nums.get(i);
		return sc;
	}

	/**
	 * Builds a new popup on every call and tags both buttons with the target view and TYPE for
	 * OnTVClick. The picker starts at the stored time, so "07:45" splits into hour 7 and minute
	 * 45.
	 */
	private void initPopup(TextView textView,int TYPE){
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.tx_pop_ll, null);
		m_tv_pop_left = (TextView)view.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView)view.findViewById(R.id.tv_pop_confirm);
		m_ll_show = (LinearLayout)view.findViewById(R.id.pop_layout);
		m_pop_title =(TextView)view.findViewById(R.id.tv_title);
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
		if(TYPE == TYPE_START){
			m_tv_pop_left.setText("取消");
			String s = lines_cp.getStart_time();
			String ms[] = s.split(":");
			String hs = ms[0];
			// Takes the last piece as the minute. A time without ":" yields one piece, which then
			// serves as both hour and minute.
			String ms2 = ms[ms.length-1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show, Integer.parseInt(hs), Integer.parseInt(ms2));
		}else{
			m_tv_pop_left.setText("下班不拼车");
			String s = lines_cp.getEnd_time();
			// A return time of "NO" has no digits to parse, so the picker starts from the start
			// time instead.
			if("NO".equals(s))
				s = lines_cp.getStart_time();
			String ms[] = s.split(":");
			String hs = ms[0];
			String ms2 = ms[ms.length-1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show, Integer.parseInt(hs), Integer.parseInt(ms2));
		}
	}

	/**
	 * 添加popuwindow蒙版效果
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Changing the window attributes' alpha fades the whole activity window behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Swaps ten paired start/end fields of the given line in place. Each start value is saved in a
	 * temporary first, because the setStart_ calls overwrite it before it is copied to the end.
	 */
	private void switchTitleS2E(c_lines_ap lines_cd){
		String s1,
				s2,
				s3,
				s4,
				s5,
				s6,
				s7;
		double dou1,dou2;
		int k;
		s1 = lines_cd.getStart_address();//1
		s2 = lines_cd.getStart_city();//2
		s3 = lines_cd.getStart_district();//3
		s4 = lines_cd.getStart_geo();//4
		s5 = lines_cd.getStart_title();//5
		s6 = lines_cd.getStart_id();//6
		dou1 = lines_cd.getStart_lat();//7
		dou2 = lines_cd.getStart_lng();//8
		s7 = lines_cd.getStart_province();//9
		k = lines_cd.getStart_min();//10
		lines_cd.setStart_address(lines_cd.getEnd_address());//1
		lines_cd.setStart_city(lines_cd.getEnd_city());//2
		lines_cd.setStart_district(lines_cd.getEnd_district());//3
		lines_cd.setStart_geo(lines_cd.getEnd_geo());//4
		lines_cd.setStart_title(lines_cd.getEnd_title());//5
		lines_cd.setStart_id(lines_cd.getEnd_id());//6
		lines_cd.setStart_lat(lines_cd.getEnd_lat());//7
		lines_cd.setStart_lng(lines_cd.getEnd_lng());//8
		lines_cd.setStart_province(lines_cd.getEnd_province());//9
		lines_cd.setStart_min(lines_cd.getEnd_min());//10
		lines_cd.setEnd_address(s1);//1
		lines_cd.setEnd_city(s2);//2
		lines_cd.setEnd_district(s3);//3
		lines_cd.setEnd_geo(s4);//4
		lines_cd.setEnd_title(s5);//5
		lines_cd.setEnd_id(s6);//6
		lines_cd.setEnd_lat(dou1);//7
		lines_cd.setEnd_lng(dou2);//8
		lines_cd.setEnd_province(s7);//9
		lines_cd.setEnd_min(k);//10
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Copies seven fields of the picked address into the start of the line. The id, geo
			// and min fields keep their old values.
			case AC_ADDR_START:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bd = data.getExtras();
					c_address addr = bd.getParcelable("TXAddress");
					lines_cp.setStart_province(addr.getProvinceName());
					lines_cp.setStart_city(addr.getCityName());
					lines_cp.setStart_title(addr.getTitle());
					lines_cp.setStart_address(addr.getStreet());
					lines_cp.setStart_lng(addr.getLongitude());
					lines_cp.setStart_lat(addr.getLatitude());
					lines_cp.setStart_district(addr.getDistrictName());
					m_start.setText(addr.getTitle());
				}
				break;
			case AC_ADDR_END:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bd = data.getExtras();
					c_address addr = bd.getParcelable("TXAddress");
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
			//PassengerVerification
			case AC_PASSENGER_VERIFICATION:
				if (resultCode == Activity.RESULT_OK) {
					lines_cp.setLine_type(LINE_TYPE_CPA);
					lines_cp.setUser_mobile(m_app.GetUser().getMobile());
					lines_cp.setUser_id(m_app.GetUser().getId());
					modifyManager.updateLine(lines_cp);
					modifyManager.setCallBack2(updateCallBack);
				}
				break;
			default:
				break;
		}

		// Runs after every result, including cancelled ones, so the submit button always reflects
		// the current model.
		CheckSubmit();
		//计算路线
		if((lines_cp.getStart_address()!=null)
				&&(lines_cp.getEnd_address()!=null)){
			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),
					lines_cp.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(),
					lines_cp.getEnd_lng());
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
			// A false return means the request was not started, which gets the same toast as a
			// failed calculation.
			if (!m_mapNavi.calculateDriveRoute(m_startPoints,
					m_endPoints, null, AMapNavi.DrivingDefault)) {
				Toast.makeText(c, "计算起终点距离失败，请稍候再试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {

	}

	@Override
	public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {
		if (requestCode == REQUEST_LIST_MULTIPLE) {
			StringBuilder sb = new StringBuilder();
			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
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
		// With no day checked, CheckSubmit overwrites the empty cycle text with its "pick at least
		// one" prompt.
		CheckSubmit();
	}

	@Override
	public void onCancelled(int requestCode) {

	}


	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG)
			Toast.makeText(c,"Positive button clicked", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG)
			Toast.makeText(c,"Negative button clicked", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
	}

	/**
	 * Enables the submit button only if every check passes. Both addresses must be non-null, both
	 * titles and both times non-empty, and at least one weekday flag set. The check also fails
	 * when start and end share both title and address.
	 */
	private boolean CheckSubmit(){
		boolean bSubmit = true;
		if((lines_cp.getStart_address() == null)
				||(lines_cp.getEnd_address()==null)){
			bSubmit = false;
		}

		if(bSubmit)
		{
			if((lines_cp.getStart_title()==null)
					||(lines_cp.getStart_title().equals("")))
				bSubmit = false;
		}

		if(bSubmit)
		{
			if((lines_cp.getEnd_title()==null)
					||(lines_cp.getEnd_title().equals("")))
				bSubmit = false;
		}

		if(bSubmit) {
			if ((lines_cp.getStart_time()==null)
					|| (lines_cp.getStart_time().equals("")))
				bSubmit = false;
		}
		if(bSubmit) {
			if((lines_cp.getEnd_time()==null)
					||(lines_cp.getEnd_time().equals("")))
				bSubmit=false;
		}

		if(bSubmit){
			// Rejects the pair only when both title and address match. Equal titles with different
			// addresses still pass.
			if(lines_cp.getStart_title().equals(lines_cp.getEnd_title())
					&&lines_cp.getStart_address().equals(lines_cp.getEnd_address()))
			{Toast.makeText(getApplicationContext(),"起止地点不能相同哦！",Toast.LENGTH_LONG).show(); bSubmit = false; }
			if(lines_cp.getMon()+lines_cp.getTue()+lines_cp.getWed()+lines_cp.getThu()+lines_cp.getFri()+lines_cp.getSat()+lines_cp.getSun()==0){
				m_cycle.setText("请至少选择一项。");
				bSubmit=false;}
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
	public void onArriveDestination() { }

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Stores the route's total length as the line distance. A null path leaves the previous
		// distance unchanged.
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();
		if (naviPath != null) {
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
	public void onInitNaviSuccess() {	}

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
	public void onNaviInfoUpdate(NaviInfo naviinfo) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService's onResume and onPause calls are paired so page time is recorded between
		// them.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
