/*
 * Collects a commute carpool line (start and end place, work and return times, weekday cycle) into
 * one c_lines_ap record and submits it as JSON. The start place is first filled from a location
 * fix, unless the user has already picked one by hand; end places come from an address picker
 * activity. Every picker result flows back into the shared record, after which CheckSubmit
 * re-validates it and enables or disables the submit button, and a driving route is calculated to
 * store the trip distance. Submitting first requires the user to have a real name; otherwise a
 * verification activity runs and its OK result continues the same submission.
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
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReleaseAPActivity extends FragmentActivity implements AMapLocationListener, AMapNaviListener,
		ISimpleDialogListener, IDateDialogListener,
		ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener
{

	/**
	 * Back row in the header; clicking it just closes the activity.
	 */
	private LinearLayout m_back = null;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the start, end and verification results apart.
	 */
	final private int AC_ADDR_START = 0;
	final private int AC_ADDR_END = 1;
	final private int AC_PASSENGER_VERIFICATION = 2;
	/**
	 * Set once the user picks a start address by hand, so later location fixes no longer overwrite
	 * that choice.
	 */
	private boolean m_startChosen = false;
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;

	/**
	 * Request code given to the weekday multi-choice dialog; onListItemsSelected only updates the
	 * cycle when it sees this code.
	 */
	private final static int REQUEST_LIST_MULTIPLE = 10;

	/*
	 * Request codes for DateTimePickerDialogFragment
	 */
	private final static int REQUEST_TIME_PICKER = 13;
	private final static int REQUEST_TIME_PICKER_BACK = 14;

	private final static int REQUEST_SIMPLE_DIALOG = 42;

	/**
	 * Line type value written into the record before every submission, whether it starts from the
	 * submit button or from a successful verification.
	 */
	private final static int LINE_TYPE_CPA = 3;

	private LinearLayout m_llStart, m_llEnd, m_llEndTime;

	private LinearLayout m_llBackTime, m_llCycle;

	private LinearLayout m_llSwitch;

	private LinearLayout m_ll_show;

	private TextView m_start, m_end, m_endTime, m_backTime, m_cycle;

	private TextView m_pop_title, m_tv_pop_left, m_tv_pop_confirm;

	private TextView m_btnSubmit;

	/**
	 * Passenger data handed in by the launching intent and sent unchanged alongside the serialized
	 * line.
	 */
	private String passengerJson;

	private TXApplication m_app;

	private sc_user app_user;

	private TXPopListMenu m_popup;

	private TXTimePickerUtils timePickerUtils;

	private LocationManagerProxy m_location;

	ReleaseAPActivity context = this;

	private AMapNavi m_mapNavi = null;

	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();

	/**
	 * The line being built; every picker, location fix and route result writes into this one
	 * object, and it is what gets serialized on submit.
	 */
	private c_lines_ap lines_cp;

	private RequestParams params = new RequestParams();

	private String m_strURL = "/release/releasecp.htm";
	
	/**
	 * Popup modes stored as view tags: TYPE_START edits the work (start) time, TYPE_BACK edits the
	 * return (end) time.
	 */
	private int TYPE_START = 0;
	private int TYPE_BACK = 1;

	private ReleasePManager apManager = new ReleasePManager();

	/**
	 * The order matters: Init binds the views that LocationStart writes into, and lines_cp must
	 * exist before InitCycle sets its weekday flags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_ap);
		m_app = (TXApplication) getApplication();
		Init();

		lines_cp = new c_lines_ap();

		InitCycle();
		m_timePicker = TimePickerDialogFragment
				.createBuilder(context, getSupportFragmentManager());

		m_cycleDlg = ListDialogFragment.createBuilder(context,
				getSupportFragmentManager());

		LocationStart();

		// 路径规划句柄
		m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);

		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Shared click handler for all form rows; it switches on the clicked view's id.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();

			switch (v.getId()) {
			case R.id.ll_switch:
				// Swapping needs both places set; the end check comes first, so with neither set
				// only the missing-end toast shows.
				if (null != lines_cp.getEnd_title()
						&& !lines_cp.getEnd_title().equals("")) {
					if (null != lines_cp.getStart_title()
							&& !lines_cp.getStart_title().equals("")) {
						if (m_start.getText().toString()
								.equals(lines_cp.getStart_title())) {
							m_start.setText(lines_cp.getEnd_title());
							m_end.setText(lines_cp.getStart_title());
							// Both branches swap the record's start and end fields; only the order
							// in which the two labels are refilled differs.
							switchTitleS2E(lines_cp);
						} else {
							m_start.setText(lines_cp.getStart_title());
							m_end.setText(lines_cp.getEnd_title());
							switchTitleS2E(lines_cp);
						}
					} else {
						Toast.makeText(context, "未选择起点", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "未选择终点", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.ll_end_time:
				// Dims the window behind the time popup; dismissListener restores full opacity
				// when the popup closes.
				backgroundAlpha(0.8f);
				initPopup(m_endTime, TYPE_START);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_back_time:
				backgroundAlpha(0.8f);
				initPopup(m_backTime, TYPE_BACK);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_start:
				Intent intent = new Intent(context, SelectAddressActivity.class);
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_START);
				break;
			case R.id.ll_end:
				Intent intent2 = new Intent(context, SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				// The end picker is given the start city, which is null if no start place has been
				// set yet.
				bd.putString("startcity", lines_cp.getStart_city());
				intent2.putExtras(bd);
				startActivityForResult(intent2, AC_ADDR_END);
				break;
			case R.id.ll_cycle:
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[] { "周一", "周二", "周三", "周四", "周五",
						"周六", "周日" });
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				// Monday to Friday are pre-checked, matching the defaults InitCycle writes into
				// the record.
				m_cycleDlg.setCheckedItems(new int[] { 0, 1, 2, 3, 4 });
				m_cycleDlg.show();
				break;
			}
		}
	};

	/**
	 * Handles both popup buttons; initPopup tags each button with the target label (tag_first) and
	 * the popup mode (tag_second), so this single listener serves both popups.
	 */
	View.OnClickListener OnTVClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TextView textView = (TextView) v.getTag(R.id.tag_first);
			int TYPE = (Integer) v.getTag(R.id.tag_second);
			switch (v.getId()) {
			case R.id.tv_pop_left:
				// For the return popup the left button means no return ride: the end time becomes
				// the literal "NO", which CheckSubmit accepts as filled.
				if (TYPE == TYPE_BACK) {
					textView.setText("NO");
					lines_cp.setEnd_time("NO");
					m_popup.dismiss();
				} else {
					m_popup.dismiss();
				}

				break;
			case R.id.tv_pop_confirm:
				// timePickerUtils is the picker made by the latest initPopup call, so it always
				// belongs to the popup now on screen.
				String strTimeName = TXCommon.GetTimeName(timePickerUtils.getHour());
				String strMinute = TXCommon.Format2Byte(timePickerUtils.getMin());
				String strHour = TXCommon.Format2Byte(timePickerUtils.getHour());
				
				// The record keeps the compact hour and minute joined by a colon, while the label
				// gets a longer display string with the time-of-day name and a work or off-work
				// suffix.
				String str = String.format("%s:%s", strHour, strMinute);
				if (TYPE == TYPE_START) {
					lines_cp.setStart_time(str);
				} else {
					lines_cp.setEnd_time(str);
				}

				str = String.format("%s %s点%s分 %s", strTimeName, strHour,
						strMinute, TYPE == TYPE_START ? "上班" : "下班");
				textView.setText(str);
				m_popup.dismiss();

				break;
			}

		}
	};

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};

	/**
	 * A real name counts as missing when it is null, empty or the literal text "null"; in that
	 * case the verification activity runs, and onActivityResult repeats this submission when it
	 * returns RESULT_OK.
	 */
	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		public void onClick(View view) {

			if (m_app.GetUser().getReal_name() != null
					&& !m_app.GetUser().getReal_name().equals("")
					&& !m_app.GetUser().getReal_name().equals("null")) {
				lines_cp.setLine_type(LINE_TYPE_CPA);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				fastjson_helper helper = new fastjson_helper();
				String jsonString = helper.serialize(lines_cp);

				// The serialized line and the passenger JSON go to the manager together; the
				// outcome is reported through callBack.
				apManager.getUserandUserDB(jsonString, passengerJson);
				apManager.setCallBack(callBack);
			} else {
				Intent intent = new Intent(context,
						PassengerVerificationActivity.class);
				startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
			}
		}
	};

	/**
	 * Outcome of a submission: success opens the main screen and closes this one, failure shows a
	 * generic communication message, and error shows the message the server sent.
	 */
	ICallBack callBack = new ICallBack() {

		@Override
		public void success(Object object) {
			Intent intent = new Intent(context,
					MainActivity.class);
			startActivity(intent);
			ReleaseAPActivity.this.finish();

		}

		@Override
		public void failure() {
			Toast.makeText(context, "非常抱歉，与服务器通信失败！",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error(sc_errorcode response) {
			// Uses the application context for the toast, so it can still show if this activity
			// has already finished.
			Toast.makeText(TXApplication.GetApp(),
					response.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Binds the form views and routes every row click to OnLLClick; it also reads the passenger
	 * JSON from the launching intent.
	 */
	private void Init() {
		m_start = (TextView) findViewById(R.id.start);
		m_end = (TextView) findViewById(R.id.end);
		m_endTime = (TextView) findViewById(R.id.endtime);
		m_backTime = (TextView) findViewById(R.id.backtime);
		m_cycle = (TextView) findViewById(R.id.cycle);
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

		passengerJson = getIntent().getStringExtra("passengerJson");

		m_llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
		m_llSwitch.setOnClickListener(OnLLClick);
	}

	/**
	 * Default cycle is weekdays only: Monday to Friday set to 1, weekend set to 0.
	 */
	private void InitCycle() {
		lines_cp.setMon(1);
		lines_cp.setTue(1);
		lines_cp.setWed(1);
		lines_cp.setThu(1);
		lines_cp.setFri(1);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
	}

	/**
	 * Clears all seven day flags so that a new multi-choice result replaces the old cycle instead
	 * of being merged into it.
	 */
	private void ResetCycle() {
		lines_cp.setMon(0);
		lines_cp.setTue(0);
		lines_cp.setWed(0);
		lines_cp.setThu(0);
		lines_cp.setFri(0);
		lines_cp.setSat(0);
		lines_cp.setSun(0);
	}

	/**
	 * Shows a placeholder in the start label until the first fix arrives in
	 * onLocationChanged(AMapLocation).
	 */
	private void LocationStart() {
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);
		// 在15米位移的变动时，会触发该方法回调
		m_location.requestLocationData("lbs", -1, 15.0f, this);

	}

	/**
	 * The plain android.location callbacks are left empty; only the AMapLocation overload below
	 * does any work.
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
	 * Fills the record's start fields from a successful fix (error code 0) and shows the POI name;
	 * a null fix or a nonzero error code is only logged.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (m_startChosen)
			return;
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
			// The record still keeps the fix even when the POI name is empty or "null"; only the
			// label changes to ask for manual input.
			if (str.equals("null") || str.equals("")) {
				str = "定位起始地点失败，请手动输入";

			}
			m_start.setText(str);

			// Stores the city on the application only when it is a real name, not empty and not
			// the literal "null".
			if (!amapLocation.getCity().equals("null")
					&& !amapLocation.getCity().equals("")) {
				m_app.SetLocalCity(amapLocation.getCity());
			}
		} else {

			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null"
							: amapLocation.getAMapException().getErrorCode()));
		}
	}

	/**
	 * Each call inflates a new popup view, builds a new popup window and a new time picker, and
	 * overwrites the popup fields, so OnTVClick always works with the latest popup.
	 */
	private void initPopup(TextView textView, int TYPE) {

		// 获取自定义布局的视图
		View customView = LayoutInflater.from(this).inflate(
				R.layout.tx_pop_ll, null, false);

		// 自定义view添加点击事件
		m_tv_pop_left = (TextView) customView.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView) customView
				.findViewById(R.id.tv_pop_confirm);
		m_ll_show = (LinearLayout) customView.findViewById(R.id.pop_layout);

		m_pop_title = (TextView) customView.findViewById(R.id.tv_title);

		m_tv_pop_left.setOnClickListener(OnTVClick);

		m_tv_pop_confirm.setOnClickListener(OnTVClick);

		// Both buttons carry the same target label and mode, so OnTVClick knows which label and
		// which record field to update.
		m_tv_pop_confirm.setTag(R.id.tag_first, textView);
		m_tv_pop_confirm.setTag(R.id.tag_second, TYPE);

		m_tv_pop_left.setTag(R.id.tag_first, textView);
		m_tv_pop_left.setTag(R.id.tag_second, TYPE);

		m_pop_title.setText("选择时间");

		m_popup = new TXPopListMenu(customView);

		m_popup.setOnDismissListener(dismissListener);

		m_tv_pop_confirm.setText("确定");

		// Only the left button text differs between the two modes; both pickers are built with the
		// same arguments.
		if (TYPE == TYPE_START) {
			m_tv_pop_left.setText("取消");
			timePickerUtils = new TXTimePickerUtils(context, m_ll_show, 0, 0);
		} else {
			m_tv_pop_left.setText("下班不拼车");
			timePickerUtils = new TXTimePickerUtils(context, m_ll_show, 0, 0);
		}
	}

	/**
	 * Sets the window's alpha between 0.0 and 1.0; 0.8 is used while a popup is open and 1
	 * restores the window afterwards.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Swaps ten start and end fields of the line. The start values are saved in locals first,
	 * because the start setters overwrite them before the old values are written into the end
	 * fields.
	 */
	private void switchTitleS2E(c_lines_ap lines_cd) {
		String saddress = lines_cd.getStart_address();
		String scity = lines_cd.getStart_city();
		String sdistrict = lines_cd.getStart_district();
		String sgeo = lines_cd.getStart_geo();
		String stitle = lines_cd.getStart_title();
		String sid = lines_cd.getStart_id();
		double slat = lines_cd.getStart_lat();
		double slng = lines_cd.getStart_lng();
		String sprovince = lines_cd.getStart_province();
		int smin = lines_cd.getStart_min();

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

		lines_cd.setEnd_address(saddress);
		lines_cd.setEnd_city(scity);
		lines_cd.setEnd_district(sdistrict);
		lines_cd.setEnd_geo(sgeo);
		lines_cd.setEnd_title(stitle);
		lines_cd.setEnd_id(sid);
		lines_cd.setEnd_lat(slat);
		lines_cd.setEnd_lng(slng);
		lines_cd.setEnd_province(sprovince);
		lines_cd.setEnd_min(smin);
	}

	/**
	 * After any returning activity, the record is re-validated and, once both addresses are set, a
	 * new driving route is requested.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case AC_ADDR_START:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bd = data.getExtras();
				c_address addr = (c_address) bd.getParcelable("TXAddress");

				lines_cp.setStart_province(addr.getProvinceName());
				lines_cp.setStart_city(addr.getCityName());
				lines_cp.setStart_title(addr.getTitle());
				lines_cp.setStart_address(addr.getStreet());
				lines_cp.setStart_lng(addr.getLongitude());
				lines_cp.setStart_lat(addr.getLatitude());
				lines_cp.setStart_district(addr.getDistrictName());
				m_start.setText(addr.getTitle());
				// Marks the start as user-chosen so onLocationChanged stops replacing it.
				m_startChosen = true;
			}
			break;
		case AC_ADDR_END:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bd = data.getExtras();
				c_address addr = (c_address) bd.getParcelable("TXAddress");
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
		// Returning from verification with RESULT_OK runs the same submission as the submit
		// button.
		case AC_PASSENGER_VERIFICATION:
			if (resultCode == Activity.RESULT_OK) {
				lines_cp.setLine_type(LINE_TYPE_CPA);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());
				fastjson_helper helper = new fastjson_helper();
				String jsonString = helper.serialize(lines_cp);

				apManager.getUserandUserDB(jsonString, passengerJson);
				apManager.setCallBack(callBack);
			}

			break;
		}

		CheckSubmit();

		// A route is only requested when both addresses are non-null, so a location fix alone with
		// no end place triggers nothing.
		if (lines_cp.getStart_address() != null
				&& lines_cp.getEnd_address() != null) {
			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),
					lines_cp.getStart_lng());

			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(),
					lines_cp.getEnd_lng());

			// The point lists are reused, so they are cleared each time and always hold exactly
			// one start and one end.
			m_startPoints.clear();
			m_endPoints.clear();

			// 把起点终点都加到ArrayList中
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);

			// A false return means the request did not start; a request that starts reports back
			// through onCalculateRouteFailure or onCalculateRouteSuccess.
			if (!m_mapNavi
					.calculateDriveRoute(m_startPoints, m_endPoints, null,
							AMapNavi.DrivingDefault)) {
				Toast.makeText(context,
						"计算起终点距离失败，请稍候再试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {

	}

	/**
	 * Rebuilds the cycle from the checked labels. For example, choosing Monday and Wednesday
	 * resets all seven flags, sets Mon=1 and Wed=1, and shows those two day names joined by a
	 * comma and a space.
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		if (requestCode == REQUEST_LIST_MULTIPLE) {
			StringBuilder sb = new StringBuilder();
			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0) {
					sb.append(", ");
				}

				sb.append(value);
				if (value.equals("周一"))
					lines_cp.setMon(1);
				if (value.equals("周二"))
					lines_cp.setTue(1);
				if (value.equals("周三"))
					lines_cp.setWed(1);
				if (value.equals("周四"))
					lines_cp.setThu(1);
				if (value.equals("周五"))
					lines_cp.setFri(1);
				if (value.equals("周六"))
					lines_cp.setSat(1);
				if (value.equals("周日"))
					lines_cp.setSun(1);

			}
			m_cycle.setText(sb);
		}

		// Runs for every request code, not only for the weekday list.
		CheckSubmit();

	}

	@Override
	public void onCancelled(int requestCode) {

	}

	/**
	 * Callbacks for the simple dialog interface; only request code 42 shows a toast.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(context, "Positive button clicked",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(context, "Negative button clicked",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * Cancelling the return-time date picker means no return ride: both the label and the record's
	 * end time become "NO".
	 */
	@Override
	public void onNegativeButtonClicked(int resultCode, Date datetime) {
		switch (resultCode) {
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO");
			lines_cp.setEnd_time("NO");
			break;
		}
		CheckSubmit();
	}

	

	/**
	 * Handles date-picker results for the work time (REQUEST_TIME_PICKER) and the return time
	 * (REQUEST_TIME_PICKER_BACK), writing the compact time into the record and a display string
	 * into the matching label.
	 */
	@Override
	public void onPositiveButtonClicked(int resultCode, Date datetime) {
		Calendar calendar = Calendar.getInstance();

		String timeName = "";
		String strHour = "";
		String strMinute = "";
		String str = "";
		switch (resultCode) {

		case REQUEST_TIME_PICKER:

			calendar.setTime(datetime);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int nMinute = calendar.get(Calendar.MINUTE);

			timeName = TXCommon.GetTimeName(hourOfDay);
			strHour = TXCommon.Format2Byte(hourOfDay);
			// 5分为一个时间段
			if (nMinute % 12 < 6) {
				nMinute = nMinute % 6 * 5;
			} else {
				nMinute = nMinute % 6 * 5 + 30;
			}
			strMinute = TXCommon.Format2Byte(nMinute);

			str = String.format("%s:%s", strHour, strMinute);
			lines_cp.setStart_time(str);

			str = String.format("%s %s点%s分 上班", timeName, strHour, strMinute);
			m_endTime.setText(str);
			break;

		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(datetime);
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			nMinute = calendar.get(Calendar.MINUTE);

			timeName = TXCommon.GetTimeName(hourOfDay);
			strHour = TXCommon.Format2Byte(hourOfDay);
			// 5分为一个时间段
			if (nMinute % 12 < 6) {
				nMinute = nMinute % 6 * 5;
			} else {
				nMinute = nMinute % 6 * 5 + 30;
			}
			strMinute = TXCommon.Format2Byte(nMinute);

			str = String.format("%s:%s", strHour, strMinute);
			lines_cp.setEnd_time(str);

			str = String.format("%s %s点%s分 下班", timeName, strHour, strMinute);
			m_backTime.setText(str);

			break;
		}
		CheckSubmit();

	}

	/**
	 * Returns whether the line can be submitted and sets the submit button's enabled state to
	 * match. It needs both addresses non-null and non-empty start title, end title, start time and
	 * end time.
	 */
	private boolean CheckSubmit() {
		boolean bSubmit = true;
		if (lines_cp.getStart_address() == null
				|| lines_cp.getEnd_address() == null) {
			bSubmit = false;
		} else {
			if (lines_cp.getStart_title() == null
					|| lines_cp.getStart_title().equals(""))
				bSubmit = false;
			if (lines_cp.getEnd_title() == null
					|| lines_cp.getEnd_title().equals(""))
				bSubmit = false;
			if (lines_cp.getStart_time() == null
					|| lines_cp.getStart_time().equals(""))
				bSubmit = false;
			if (lines_cp.getEnd_time() == null
					|| lines_cp.getEnd_time().equals(""))
				bSubmit = false;
		}

		if (bSubmit) // 字段填写都通过了
		{
			// 检查是否起始和终点是相同的
			if (lines_cp.getStart_title().equals(lines_cp.getEnd_title())
					&& lines_cp.getStart_address().equals(
							lines_cp.getEnd_address())) {
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！",
						Toast.LENGTH_LONG).show();
				bSubmit = false;
			}

			// The day flags are 0 or 1, so a sum of 0 means no weekday is selected; the cycle
			// label then shows a prompt instead of the day list.
			if ((lines_cp.getMon() + lines_cp.getTue() + lines_cp.getWed()
					+ lines_cp.getThu() + lines_cp.getFri() + lines_cp.getSat() + lines_cp
					.getSun()) == 0) {
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
			}

		}

		m_btnSubmit.setEnabled(bSubmit);

		return bSubmit;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {

	}

	/**
	 * Uses the same message as a route request that fails to start.
	 */
	@Override
	public void onCalculateRouteFailure(int arg0) {
		Toast.makeText(context, "计算起终点距离失败，请稍候再试!",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Stores the full route length as the line's distance; if the path is null, the previous
	 * distance is kept.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();
		if (naviPath != null) {
			lines_cp.setDistance(naviPath.getAllLength());
		}
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String strMsg) {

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

	/**
	 * Baidu statistics needs matching onResume and onPause calls so it can measure how long the
	 * page is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计调用
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
