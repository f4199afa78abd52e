/*
 * Lets the user edit an existing carpool line and send it back to the server. onCreate reads the
 * "lineid" extra and asks ReleasePModifyManager for the line; its callback replaces lines_cp and
 * fills the text views. Row taps open address pickers (handled in onActivityResult), a time popup,
 * or a multi-choice weekday dialog, and each result is written into lines_cp. Most of these
 * handlers then call CheckSubmit, which enables or disables the submit button. When both addresses
 * are set, AMapNavi works out a driving route, and its length is stored in lines_cp before the
 * update is submitted.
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

public class ReleaseBPModifyActivity extends FragmentActivity implements
		AMapLocationListener, AMapNaviListener, ISimpleDialogListener,
		IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener,
		IMultiChoiceListDialogListener {

	/**
	 * Request codes for the dialog fragments; the handlers below test REQUEST_LIST_MULTIPLE,
	 * REQUEST_TIME_PICKER, REQUEST_TIME_PICKER_BACK (also as the literal 14) and
	 * REQUEST_SIMPLE_DIALOG.
	 */
	private static final int REQUEST_LIST_SIMPLE = 9;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_LIST_SINGLE = 11;
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK = 14;
	private static final int REQUEST_SIMPLE_DIALOG = 42;

	private static final int REQUEST_PROGRESS = 1;
	/**
	 * Line type written when submitting after passenger verification; a direct submit from
	 * OnSubmitClick writes 4 instead.
	 */
	private static final int LINE_TYPE_CPA = 3;

	private TXApplication m_app;
	private LinearLayout m_back = null;
	private TextView m_start, m_end, m_endTime, m_backTime, m_cycle;
	private TextView m_btnSubmit;
	private LinearLayout m_llStart, m_llEnd, m_llEndTime, m_llBackTime,
			m_llCycle;
	/**
	 * Request codes for startActivityForResult, routed in onActivityResult; setCurrentWeek also
	 * reuses their values 0, 1 and 2 as the list positions for Monday to Wednesday.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;
	private final int AC_PASSENGER_VERIFICATION = 2;
	/**
	 * Set to the last Date confirmed in the outbound and return time picker callbacks.
	 */
	private Date startdate, enddate;

	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;

	/**
	 * Alias of the activity, used as the Context inside anonymous listener classes.
	 */
	ReleaseBPModifyActivity c = this;
	/**
	 * The line being edited, shared by every handler: pickers write into it and CheckSubmit reads
	 * it. It is replaced as a whole when the server response arrives.
	 */
	private c_lines_ap lines_cp;
	private AMapNavi m_mapNavi = null;
	/**
	 * Single-point lists passed to calculateDriveRoute; they are cleared and refilled before each
	 * calculation.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	private TXPopListMenu m_popup;
	private TextView m_tv_pop_left, m_tv_pop_confirm, m_pop_title;
	private LinearLayout m_ll_show;
	private TXTimePickerUtils timePickerUtils;
	/**
	 * Tells the time popup whether it edits the outbound time (start_time) or the return time
	 * (end_time); the value is carried to OnTVClick through view tags.
	 */
	private int TYPE_START = 0, TYPE_BACK = 1;
	/**
	 * Used both to fetch the line (with setCallBack) and to send the update (with setCallBack2).
	 */
	private ReleasePModifyManager modifyManager = new ReleasePModifyManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_ap);
		m_app = (TXApplication) getApplication();
		
		Init();
		// A blank line object lets click handlers and CheckSubmit dereference lines_cp before the
		// fetched line has been assigned.
		lines_cp = new c_lines_ap();
		OnGetLine();

		m_timePicker = TimePickerDialogFragment.createBuilder(c,
				getSupportFragmentManager());
		m_cycleDlg = ListDialogFragment.createBuilder(c,
				getSupportFragmentManager());
		// AMapNavi is obtained as a shared instance; registering this activity as the listener
		// routes the route results to onCalculateRouteSuccess and onCalculateRouteFailure.
		m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);

		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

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

	}

	/**
	 * Clears all seven weekday flags so onListItemsSelected can set only the days that are now
	 * chosen.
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
	 * The android.location listener methods are empty; only the AMapLocation overload below does
	 * any work.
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
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * On a location with error code 0, copies its province, city, POI title, street, coordinates
	 * and district into the start fields of lines_cp through an intermediate c_address, and shows
	 * the POI name as the start.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		c_address addr = new c_address();
		String str = "";
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			str = amapLocation.getPoiName();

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

			// The POI name can arrive as empty or as the text "null"; the prompt to enter the
			// start by hand is shown instead, but the start fields above have already been
			// written.
			if (str.equals("null") || str.equals("")) {
				str = "定位起始地点失败，请手动输入";
			}
			m_start.setText(str);
			// The local city in TXApplication is only updated when the reported city is neither
			// empty nor the text "null".
			if (!amapLocation.getCity().equals("null")
					&& !amapLocation.getCity().equals("")) {
				m_app.SetLocalCity(amapLocation.getCity());
			}

		} else {
			// Logs the error code, or "null" when no location object was delivered.
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null" : amapLocation
							.getAMapException().getErrorCode()));
		}
	}

	/**
	 * The success callback parses the JSON into sc_line_ap_detail and assigns its line to
	 * lines_cp. Any edits made to the placeholder before the response arrives are therefore lost.
	 */
	private void OnGetLine() {

		// 获得线路信息
		String line_id = getIntent().getStringExtra("lineid");

		modifyManager.getLine(line_id);
		modifyManager.setCallBack(new ICallBack() {

			@Override
			public void success(Object object) {
				String rc = (String) object;
				// Parse json
				lines_cp = fastjson_helper.deserialize(rc,
						sc_line_ap_detail.class).getLine();
				// 自动填充线路信息
				autoValue();
			}

			@Override
			public void failure() {
				// On failure or a server error only a toast appears; lines_cp stays the blank
				// placeholder.
				Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(),
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Shows the stored values as they are: the time rows get the raw start_time and end_time
	 * strings, not the formatted label the pickers produce. The submit button is enabled without
	 * running CheckSubmit.
	 */
	private void autoValue() {

		m_start.setText(lines_cp.getStart_title());
		m_end.setText(lines_cp.getEnd_title());
		m_endTime.setText(lines_cp.getStart_time());
		m_backTime.setText(lines_cp.getEnd_time());
		m_cycle.setText(getcdCycle(lines_cp));

		m_btnSubmit.setEnabled(true);
	}

	// 显示周期
	public String getcdCycle(c_lines_ap lines_cp) {

		String mon = "", tue = "", wed = "", thu = "", fri = "", sat = "", sun = "";
		if (lines_cp.getMon() == 1) {
			mon = "周一";
		}
		if (lines_cp.getTue() == 1) {
			tue = "周二";
		}
		if (lines_cp.getWed() == 1) {
			wed = "周三";
		}
		if (lines_cp.getThu() == 1) {
			thu = "周四";
		}

		if (lines_cp.getFri() == 1) {
			fri = "周五";
		}
		if (lines_cp.getSat() == 1) {
			sat = "周六";
		}
		if (lines_cp.getSun() == 1) {
			sun = "周日";
		}

		return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat
				+ " " + sun;
	}

	/**
	 * Turns the weekday flags into dialog positions 0 to 6, with Monday at 0, so the cycle dialog
	 * opens with the current days checked. For example, Tuesday and Sunday set gives {1, 6}.
	 */
	private int[] setCurrentWeek() {
		List<Integer> list = new ArrayList<Integer>();
		if (lines_cp.getMon() == 1) {
			list.add(AC_ADDR_START);
		}
		if (lines_cp.getTue() == 1) {
			list.add(AC_ADDR_END);
		}
		if (lines_cp.getWed() == 1) {
			list.add(AC_PASSENGER_VERIFICATION);
		}
		if (lines_cp.getThu() == 1) {
			list.add(3);
		}
		if (lines_cp.getFri() == 1) {
			list.add(4);
		}
		if (lines_cp.getSat() == 1) {
			list.add(5);
		}
		if (lines_cp.getSun() == 1) {
			list.add(6);
		}

		int[] ints = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ints[i] = list.get(i);
		}
		return ints;
	}

	View.OnClickListener OnLLClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar cal = Calendar.getInstance();

			switch (v.getId()) {
			case R.id.ll_start:
				// Opens the start address picker; the chosen address comes back in the
				// AC_ADDR_START branch of onActivityResult.
				Intent intent = new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_START);
				break;

			case R.id.ll_end:
				Intent intent_1 = new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				// Passes the current start city from lines_cp, which is null until a start has
				// been set or loaded.
				bd.putString("startcity", lines_cp.getStart_city());
				intent_1.putExtras(bd);
				startActivityForResult(intent_1, AC_ADDR_END);
				break;

			case R.id.ll_end_time:
				// Dims the window while the popup is open; dismissListener restores full opacity
				// when it closes.
				backgroundAlpha(0.8f);
				// m_endTime is the row that shows the outbound time; autoValue and the confirm
				// handler fill it from start_time.
				initPopup(m_endTime, TYPE_START);
				// The popup is shown at the bottom centre of the window that holds the submit
				// button, offset by 10 pixels on each axis.
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_back_time:
				backgroundAlpha(0.8f);
				initPopup(m_backTime, TYPE_BACK);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_cycle:

				// The shared builder is reconfigured on every tap; setCheckedItems reflects
				// whatever weekday flags lines_cp holds at that moment.
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[] { "周一", "周二", "周三", "周四", "周五",
						"周六", "周日" });
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg
						.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg
						.setCancelButtonText(android.R.string.cancel);
				m_cycleDlg.setCheckedItems(setCurrentWeek());
				m_cycleDlg.show();
				break;

			}
		}
	};
	/**
	 * The target TextView and the type are read from the tags that initPopup attached to both
	 * popup buttons.
	 */
	View.OnClickListener OnTVClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v.getTag(R.id.tag_first);
			int TYPE = (Integer) v.getTag(R.id.tag_second);

			switch (v.getId()) {
			case R.id.tv_pop_left:

				// For the return time, the left button ("下班不拼车") stores "NO" to mean no return
				// trip. "NO" is not empty, so CheckSubmit treats the return time as filled. For
				// the outbound time the button only closes the popup.
				if (TYPE == TYPE_BACK) {
					textView.setText("NO");
					lines_cp.setEnd_time("NO");
					m_popup.dismiss();
				} else {
					m_popup.dismiss();
				}

				break;

			case R.id.tv_pop_confirm:

				// Reads the hour and minute from the TXTimePickerUtils built by the latest
				// initPopup call. The time is stored as "<hour>:<min>" from the Format2Byte
				// results, and the shown label gets the GetTimeName prefix.
				String tname_show = TXCommon.GetTimeName(timePickerUtils
						.getHour());
				String smin = TXCommon.Format2Byte(timePickerUtils.getMin());
				String shour = TXCommon.Format2Byte(timePickerUtils.getHour());
				String sstime = String.format("%s:%s", shour, smin);
				if (TYPE == TYPE_START) {
					lines_cp.setStart_time(sstime);
				} else {
					lines_cp.setEnd_time(sstime);
				}
				shour = String.format("%s %s点%s分 上班", tname_show, shour, smin);
				textView.setText(shour);
				m_popup.dismiss();
				break;

			}
		}

	};

	/**
	 * Changes the whole window's alpha through its layout parameters: 0.8 while a popup is shown,
	 * 1 after it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};

	/**
	 * Gives a time the picker can parse. null or "NO" is replaced by the current time without zero
	 * padding, so 9:05 becomes "9:5"; Integer.parseInt in initPopup accepts this.
	 */
	private String timeOrNow(String time) {
		if (time == null || time.equals("NO")) {
			Calendar now = Calendar.getInstance();
			return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
		}
		return time;
	}

	/**
	 * Inflates a fresh popup each time and overwrites m_popup, the popup view fields and
	 * timePickerUtils. Both buttons get the same target view and type tags.
	 */
	private void initPopup(TextView textView, int TYPE) {
		View popView = LayoutInflater.from(this).inflate(R.layout.tx_pop_ll,
				null);
		m_tv_pop_left = (TextView) popView.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView) popView.findViewById(R.id.tv_pop_confirm);
		m_ll_show = (LinearLayout) popView.findViewById(R.id.pop_layout);
		m_pop_title = (TextView) popView.findViewById(R.id.tv_title);
		m_tv_pop_left.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setTag(R.id.tag_first, textView);
		m_tv_pop_confirm.setTag(R.id.tag_second, TYPE);
		m_tv_pop_left.setTag(R.id.tag_first, textView);
		m_tv_pop_left.setTag(R.id.tag_second, TYPE);
		m_pop_title.setText("选择时间");
		m_popup = new TXPopListMenu(popView);
		m_popup.setOnDismissListener(dismissListener);
		m_tv_pop_confirm.setText("确定");

		if (TYPE == TYPE_START) {
			m_tv_pop_left.setText("取消");
			// Splits on ":" and uses the first and last parts, so "08:30" opens the picker at 8
			// and 30. A value without a colon, such as "8", uses 8 for both parts. A non-numeric
			// part makes parseInt throw NumberFormatException.
			String[] strm = timeOrNow(lines_cp.getStart_time()).split(":");
			String hour = strm[0];
			String min = strm[strm.length - 1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show,
					Integer.parseInt(hour), Integer.parseInt(min));
		} else {
			m_tv_pop_left.setText("下班不拼车");
			String[] strm = timeOrNow(lines_cp.getEnd_time()).split(":");
			String hour = strm[0];
			String min = strm[strm.length - 1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show,
					Integer.parseInt(hour), Integer.parseInt(min));

		}
	}

	/**
	 * Handles the returned address or verification result. CheckSubmit and the route calculation
	 * after the switch run for every request code, including cancelled results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		c_address param;

		switch (requestCode) {
		case AC_ADDR_START:
			if (resultCode == RESULT_OK) {
				// The picked address arrives as the "TXAddress" parcelable, and its fields replace
				// the start fields of lines_cp.
				param = (c_address) data.getExtras().getParcelable("TXAddress");

				lines_cp.setStart_province(param.getProvinceName());
				lines_cp.setStart_city(param.getCityName());
				lines_cp.setStart_title(param.getTitle());
				lines_cp.setStart_address(param.getStreet());
				lines_cp.setStart_lng(param.getLongitude());
				lines_cp.setStart_lat(param.getLatitude());
				lines_cp.setStart_district(param.getDistrictName());
				m_start.setText(param.getTitle());
			}

			break;
		case AC_ADDR_END:
			if (resultCode == RESULT_OK) {
				param = (c_address) data.getExtras().getParcelable("TXAddress");

				lines_cp.setEnd_province(param.getProvinceName());
				lines_cp.setEnd_city(param.getCityName());
				lines_cp.setEnd_title(param.getTitle());
				lines_cp.setEnd_address(param.getStreet());
				lines_cp.setEnd_lng(param.getLongitude());
				lines_cp.setEnd_lat(param.getLatitude());
				lines_cp.setEnd_district(param.getDistrictName());
				m_end.setText(param.getTitle());
			}
			break;
		case AC_PASSENGER_VERIFICATION:
			// After verification succeeds, the update is sent from here with type LINE_TYPE_CPA
			// instead of from OnSubmitClick.
			if (resultCode == RESULT_OK) {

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

		CheckSubmit();

		// A route is calculated only once both address strings are set; it uses the stored
		// latitude and longitude of each end.
		if (lines_cp.getStart_address() != null
				&& lines_cp.getEnd_address() != null) {

			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),
					lines_cp.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(),
					lines_cp.getEnd_lng());

			this.m_startPoints.clear();
			this.m_endPoints.clear();
			this.m_startPoints.add(ptStart);
			this.m_endPoints.add(ptEnd);

			// A false return means the request was not started; otherwise the outcome arrives
			// later through the AMapNaviListener callbacks.
			if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints,
					null, AMapNavi.DrivingDefault)) {
				Toast.makeText(c, "计算起终点距离失败，请稍候再试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
	}

	/**
	 * Rebuilds the weekday flags from the selected labels by exact string match and shows them
	 * joined with ", ". For example, choosing 周一 and 周三 shows "周一, 周三" and sets mon=1 and wed=1,
	 * with the others 0.
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		if (requestCode == REQUEST_LIST_MULTIPLE) {
			StringBuilder sb = new StringBuilder();

			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(value);

				if (value.equals("周一")) {
					lines_cp.setMon(1);
				}
				if (value.equals("周二")) {
					lines_cp.setTue(1);
				}

				if (value.equals("周三")) {
					lines_cp.setWed(1);
				}
				if (value.equals("周四")) {
					lines_cp.setThu(1);
				}

				if (value.equals("周五")) {
					lines_cp.setFri(1);
				}
				if (value.equals("周六")) {
					lines_cp.setSat(1);
				}

				if (value.equals("周日")) {
					lines_cp.setSun(1);
				}

			}

			m_cycle.setText(sb);
		}

		CheckSubmit();
	}

	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Reacts only to REQUEST_SIMPLE_DIALOG; any other request code is ignored.
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(c, "Positive button clicked", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(c, "Negative button clicked", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * A negative answer for request code 14 (REQUEST_TIME_PICKER_BACK) marks the line as having no
	 * return trip, the same way the popup's left button does.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Date date) {
		switch (requestCode) {
		case 14:
			m_backTime.setText("NO");
			lines_cp.setEnd_time("NO");
			break;
		default:
			break;
		}

		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Date date) {
		// Shared by both time pickers. The minute is mapped to 5-minute steps as (min % 12) * 5:
		// for example, 7 gives 35 and 14 gives 10. The same Format2Byte values build both the
		// stored time and the label.
		Calendar cal = Calendar.getInstance();
		switch (requestCode) {
		case REQUEST_TIME_PICKER:
			cal.setTime(date);
			startdate = date;
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);

			String tname = TXCommon.GetTimeName(hour);
			String shour = TXCommon.Format2Byte(hour);
			int tmin = min % 12;
			tmin = (tmin < 6) ? tmin * 5 : 30 + (tmin % 6) * 5;
			String smin = TXCommon.Format2Byte(tmin);
			String sstime = String.format("%s:%s", shour, smin);
			lines_cp.setStart_time(sstime);

			sstime = String.format("%s %s点%s分 上班", tname, shour, smin);
			m_endTime.setText(sstime);
			break;
		case REQUEST_TIME_PICKER_BACK:
			cal.setTime(date);
			enddate = date;
			hour = cal.get(Calendar.HOUR_OF_DAY);
			min = cal.get(Calendar.MINUTE);

			tname = TXCommon.GetTimeName(hour);
			shour = TXCommon.Format2Byte(hour);
			tmin = min % 12;
			tmin = (tmin < 6) ? tmin * 5 : 30 + (tmin % 6) * 5;
			smin = TXCommon.Format2Byte(tmin);
			sstime = String.format("%s:%s", shour, smin);
			lines_cp.setEnd_time(sstime);

			sstime = String.format("%s %s点%s分 下班", tname, shour, smin);
			m_backTime.setText(sstime);
			break;
		default:
			break;
		}

		CheckSubmit();
	}

	/**
	 * The button is enabled only when both addresses are set and the titles and both times are
	 * non-empty. The same-place check (same title and address) and the at-least-one-weekday check
	 * then run only if those pass.
	 */
	private boolean CheckSubmit() {
		boolean bSubmit = true;

		if (lines_cp.getStart_address() != null
				&& lines_cp.getEnd_address() != null) {
			if (lines_cp.getStart_title() == null
					|| lines_cp.getStart_title().equals("")) {
				bSubmit = false;
			}
			if (lines_cp.getEnd_title() == null
					|| lines_cp.getEnd_title().equals("")) {
				bSubmit = false;
			}
			if ((lines_cp.getStart_time() == null)
					|| (lines_cp.getStart_time().equals(""))) {
				bSubmit = false;
			}
			if ((lines_cp.getEnd_time() == null)
					|| lines_cp.getEnd_time().equals("")) {
				bSubmit = false;
			}
		} else {
			bSubmit = false;
		}

		if (bSubmit == true) {

			if (lines_cp.getStart_title().equals(lines_cp.getEnd_title())
					&& lines_cp.getStart_address().equals(
							lines_cp.getEnd_address())) {
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！",
						Toast.LENGTH_LONG).show();
				bSubmit = false;
			}

			int sum = (lines_cp.getMon() + lines_cp.getTue()
					+ lines_cp.getWed() + lines_cp.getThu() + lines_cp.getFri()
					+ lines_cp.getSat() + lines_cp.getSun());
			if (sum == 0) {
				// The hint replaces the weekday label, so the dialog's own text is overwritten
				// when no day is chosen.
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
			}

		}

		// The return value is ignored by every caller shown; the effect that matters is the button
		// state.
		m_btnSubmit.setEnabled(bSubmit);

		return bSubmit;
	}

	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A real name that is null, empty or the text "null" counts as missing, and the user
			// is sent to verification first; onActivityResult then submits with type 3. Otherwise
			// the line is sent at once with type 4.
			if (m_app.GetUser().getReal_name() == null
					|| m_app.GetUser().getReal_name().equals("")
					|| m_app.GetUser().getReal_name().equals("null")) {
				Intent intent = new Intent(c,
						PassengerVerificationActivity.class);
				startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
			} else {

				lines_cp.setLine_type(4);
				lines_cp.setUser_mobile(m_app.GetUser().getMobile());
				lines_cp.setUser_id(m_app.GetUser().getId());

				// The update callback is registered right after updateLine is called, on the same
				// manager that fetched the line.
				modifyManager.updateLine(lines_cp);

				modifyManager.setCallBack2(updateCallBack);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		// Adds the items from the main menu resource; returning true makes the menu show.
		this.getMenuInflater().inflate(R.menu.main, menu);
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
		// Only reports the failure; the distance already stored in lines_cp is left as it was.
		Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Stores the total route length as the line's distance. If the route is still pending when
		// the user submits, the previous distance is sent.
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();

		if (naviPath == null) {
			return;
		}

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

	/**
	 * On success, returns RESULT_OK with an empty Intent to the calling screen and closes. Failure
	 * and server errors only show a toast, leaving the screen open for another try.
	 */
	ICallBack updateCallBack = new ICallBack() {

		@Override
		public void success(Object object) {
			Intent intent = new Intent();
			ReleaseBPModifyActivity.this.setResult(RESULT_OK, intent);
			Toast.makeText(c, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void failure() {
			Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(),
					Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		// The StatService calls in onResume and onPause bracket the visible period of this page
		// for the Baidu statistics SDK.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}
}
