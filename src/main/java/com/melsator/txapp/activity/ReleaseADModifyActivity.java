/*
 * Lets the user edit an existing carpool line ad and send it back to the server. It loads the line
 * whose id comes in the "lineid" intent extra and fills the form from it. The user can then change
 * the start and end points through SelectAddressActivity, the going and return times through a
 * popup picker, the weekdays through a multi-choice dialog, and the price with plus and minus
 * buttons. Every change is written into the shared lines_cd model and re-checked by CheckSubmit. A
 * change of address also starts an AMap driving-route calculation. The route length and the car
 * fuel data from ReleaseDManager set the price cap. Submit sends lines_cd through
 * ReleaseDModifyManager and finishes with RESULT_OK.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.melsator.txapp.manager.datamanager.ReleaseDModifyManager;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.sc_car_attach;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_ad_detail;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReleaseADModifyActivity extends FragmentActivity implements AMapLocationListener, AMapNaviListener,
		ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener,IListDialogListener,IMultiChoiceListDialogListener{

	// 定位部分
	private LocationManagerProxy m_location;
	private LinearLayout m_back = null;
	private TXApplication m_app = null;
	/**
	 * Request codes passed to startActivityForResult for the two address pickers; onActivityResult
	 * switches on the same values.
	 */
	private final int AC_ADDR_START=0;
	private final int AC_ADDR_END=1;
	/**
	 * Set once the user picks a start address; after that onLocationChanged stops writing the
	 * located position over the user's choice.
	 */
	private boolean m_startChosen = false;
	
	private TextView m_start;
	private TextView m_end;
	private TextView m_endTime;
	private TextView m_backTime;
	private TextView m_cycle;
	private TextView m_price;
	private TextView m_priceMsg;
	private TextView m_btnSubmit;
	
	private ImageView m_plus;
	private ImageView m_minus;
	
	/**
	 * Filled by the time-picker dialog callbacks with the raw Date chosen for the going and return
	 * times.
	 */
	private Date startdate;
	private Date enddate;
	
	
	private LinearLayout m_llStart;
	private LinearLayout m_llEnd;
	private LinearLayout m_llEndTime;
	private LinearLayout m_llBackTime;
	private LinearLayout m_llCycle;
	private LinearLayout m_llPrice;
	private LinearLayout m_llSwitch;
	
	/**
	 * Rebuilt by every initPopup call, so it always refers to the popup shown most recently.
	 */
	private TXPopListMenu m_popup;
	private TextView m_tv_pop_left;
	private TextView m_tv_pop_confirm;
	private TextView m_pop_title;
	private LinearLayout m_ll_show;
	
	/**
	 * The wheel picker inside the current popup; OnTVClick reads the chosen hour and minute from
	 * it when confirm is pressed.
	 */
	private TXTimePickerUtils timePickerUtils; 
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;
	
	private AMapNavi m_mapNavi = null;
	/**
	 * Single-element lists holding the current start and end coordinates; they are cleared and
	 * refilled before each route calculation.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
	
	/**
	 * The model that every handler reads and writes. It starts empty and is replaced wholesale
	 * when the server response arrives in OnGetLine.
	 */
	c_lines_ad lines_cd;
	ReleaseADModifyActivity c = this;
	/**
	 * Upper bound for the price. It stays 0 until the loaded line or a route calculation sets it,
	 * so until then the plus button refuses to raise the price.
	 */
	private int m_topPrice=0;
	private ReleaseDManager releaseDManager = new ReleaseDManager();
	private ReleaseDModifyManager modifyManager = new ReleaseDModifyManager();
	/**
	 * Values stored as a view tag on the popup buttons so that OnTVClick knows whether the popup
	 * edits the going time or the return time.
	 */
	private int TYPE_START =0;
	private int TYPE_BACK = 1;
	/**
	 * Fuel and surcharge data used by onCalculateRouteSuccess; it stays null until oilCallBack
	 * receives a successful response.
	 */
	private sc_car_attach car_attach;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_ad);

		m_app = (TXApplication) getApplication();
		
		 lines_cd = new c_lines_ad();

		 // The views must be bound before OnGetLine, because its success callback writes to them
		 // through autoValue.
		 Init();
		 
		OnGetLine();
		
		// The dialog builders need the support fragment manager, so they can only be created after
		// super.onCreate.
		m_timePicker = TimePickerDialogFragment.createBuilder(c, getSupportFragmentManager());
		m_cycleDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());
		
		m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);
		
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Requests the car fuel data. The callback is attached right after the request, and the
		// result only lands in car_attach.
		releaseDManager.getCarAttach();
		releaseDManager.setCallBack(oilCallBack);
		
	}

	/**
	 * Binds the form views. All clickable rows share one OnLLClick listener, which switches on the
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
		m_llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
		m_llSwitch.setOnClickListener(OnLLClick);
	}
	
	/**
	 * Clears all seven weekday flags so that a new multi-choice selection fully replaces the old
	 * one instead of adding to it.
	 */
	private void ResetCycle(){
		lines_cd.setMon(0);
		lines_cd.setTue(0);
		lines_cd.setWed(0);
		lines_cd.setThu(0);
		lines_cd.setFri(0);
		lines_cd.setSat(0);
		lines_cd.setSun(0);
	}
	
	/**
	 * Shows a placeholder text, then asks for location updates through the "lbs" provider; the
	 * results arrive in onLocationChanged(AMapLocation).
	 */
	private void LocationStart() {
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);
		m_location.requestLocationData("lbs", -1, 15, this);
	}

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
	 * Fills the start point of lines_cd from a location fix, unless the user has already chosen a
	 * start address. An error code of 0 marks a usable fix.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (m_startChosen)
			return;
		c_address addr = new c_address();
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			String str = amapLocation.getPoiName();
			addr.setPoiId(amapLocation.getPoiId());
			addr.setProvinceName(amapLocation.getProvince());
			addr.setCityName(amapLocation.getCity());
			addr.setTitle(amapLocation.getPoiName());
			addr.setStreet(amapLocation.getAddress());
			addr.setLongitude(amapLocation.getLongitude());
			addr.setLatitude(amapLocation.getLatitude());
			addr.setDistrictName(amapLocation.getDistrict());   //获取区名
			
			lines_cd.setStart_province(addr.getProvinceName());// 省份
			lines_cd.setStart_city(addr.getCityName());// 城市
			lines_cd.setStart_title(addr.getTitle());// 标题
			lines_cd.setStart_address(addr.getStreet());// 地址
			lines_cd.setStart_lng(addr.getLongitude()); // 经度
			lines_cd.setStart_lat(addr.getLatitude());// 维度
			lines_cd.setStart_district(addr.getDistrictName()); //区名

			// The location library can return the literal text "null" as well as an empty string,
			// so both are replaced with a prompt to enter the address by hand.
			if (str.equals("null") || str.equals("")) {
				str = "定位起始地点失败，请手动输入";
			} 
			m_start.setText(str);
			// The app-wide local city is updated only when a real city name came back.
			if (!amapLocation.getCity().equals("null")) {
				if (!amapLocation.getCity().equals("")) {
					m_app.SetLocalCity(amapLocation.getCity());
				}
			}
		} else {
			Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}
	}

	/**
	 * Turns the weekday flags into checked indices in the same Monday-to-Sunday order as the items
	 * of the cycle dialog. For example, Mon=1 and Wed=1 give [0, 2], so the dialog opens with
	 * those two days already ticked.
	 */
	private int[] setCurrentWeek() {

		List<Integer> list = new ArrayList<Integer>();

		if (lines_cd.getMon() == 1) {

			list.add(0);
		}
		if (lines_cd.getTue() == 1) {
			list.add(1);
		}
		if (lines_cd.getWed() == 1) {
			list.add(2);
		}
		if (lines_cd.getThu() == 1) {
			list.add(3);
		}
		if (lines_cd.getFri() == 1) {
			list.add(4);
		}
		if (lines_cd.getSat() == 1) {
			list.add(5);
		}
		if (lines_cd.getSun() == 1) {
			list.add(6);
		}

		int[] ints = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ints[i] = list.get(i);
		}
		return ints;
	}

	/**
	 * Builds a fresh time popup for either the going or return time. The target TextView and the
	 * TYPE are stored as tags on both buttons, so that OnTVClick can act on them. The wheel starts
	 * at the time currently stored in lines_cd.
	 */
	private void initPopup(TextView textView,int TYPE) {
		View view = LayoutInflater.from(this).inflate(R.layout.tx_pop_ll, null);
		m_tv_pop_left = (TextView) view.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView) view.findViewById(R.id.tv_pop_confirm);
		m_ll_show = (LinearLayout)view.findViewById(R.id.pop_layout);
		m_pop_title =(TextView)view.findViewById(R.id.tv_title);
		m_tv_pop_left.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setTag(R.id.tag_first, textView);
		m_tv_pop_confirm.setTag(R.id.tag_second,TYPE);
		m_tv_pop_left.setTag(R.id.tag_first,textView);
		m_tv_pop_left.setTag(R.id.tag_second,TYPE);
		m_pop_title.setText("选择时间");
		m_popup = new TXPopListMenu(view);
		m_popup.setOnDismissListener(dismissListener);
		m_tv_pop_confirm.setText("确定");
		if(TYPE== TYPE_START){
			m_tv_pop_left.setText("取消");
			// The stored time has the form "HH:MM". The first piece is the hour and the last piece
			// is the minute, so "08:30" starts the wheel at 8 and 30. This parse expects
			// start_time to be set.
			String[] strm  = lines_cd.getStart_time().split(":");
			String hour= strm[0];
			String min= strm[strm.length-1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show,Integer.parseInt(hour),Integer.parseInt(min));
		}
		else{
			m_tv_pop_left.setText("下班不拼车");
			// "NO" marks a line with no return trip. It cannot be parsed as a time, so the wheel
			// starts at the current clock time and the method returns early.
			if ("NO".equals(lines_cd.getEnd_time())) {
				Calendar now = Calendar.getInstance();
				timePickerUtils = new TXTimePickerUtils(c, m_ll_show, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				return;
			}
			String[] strm  = lines_cd.getEnd_time().split(":");
			String hour= strm[0];
			String min= strm[strm.length-1];
			timePickerUtils = new TXTimePickerUtils(c, m_ll_show,Integer.parseInt(hour),Integer.parseInt(min));
		}
	}
	   /**
	    * Stores the car fuel data when the request succeeds. On failure or error it only shows a
	    * toast, and car_attach stays null.
	    */
	   ICallBack oilCallBack = new ICallBack(){

		@Override
		public void success(Object object) {
			String str = (String)object;
			car_attach = fastjson_helper.deserialize(str, sc_car_attach.class);
		}

		@Override
		public void failure() {
			Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();				
		}

		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
		   
	   };
	/**
	 * Handles taps on all the form rows. Address rows open SelectAddressActivity, time rows open
	 * the popup, and the cycle row opens the weekday dialog.
	 */
	OnClickListener OnLLClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();

			switch (v.getId()) {
			case R.id.ll_switch:
				// The label comparison only decides which order the two texts are shown in. The
				// model is swapped in both branches.
				if(m_start.getText().toString().equals(lines_cd.getStart_title()))
				{
					m_start.setText(lines_cd.getEnd_title());
					m_end.setText(lines_cd.getStart_title());
					switchTitleS2E(lines_cd);
				}
				else{
					m_start.setText(lines_cd.getStart_title());
					m_end.setText(lines_cd.getEnd_title());
					switchTitleS2E(lines_cd);
				}
				break;
			case R.id.ll_start:
				Intent intent = new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				// Request code 0 equals AC_ADDR_START, and code 1 below equals AC_ADDR_END;
				// onActivityResult relies on this match.
				startActivityForResult(intent, 0);
				break;
			case R.id.ll_end:
				Intent intent2 = new Intent(c, SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				// Passes the current start city along, so the end-address picker can use it.
				bd.putString("startcity", lines_cd.getStart_city());
				intent2.putExtras(bd);
				startActivityForResult(intent2, 1);
				break;

			case R.id.ll_end_time:
				// Dims the activity window while the popup is open; dismissListener restores it.
				backgroundAlpha(0.8f);
				initPopup(m_endTime,TYPE_START);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_back_time:
				backgroundAlpha(0.8f);
				initPopup(m_backTime,TYPE_BACK);
				m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
				break;
			case R.id.ll_cycle:

				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"});
				// REQUEST_LIST_MULTIPLE is the code onListItemsSelected checks before it updates
				// the weekday flags.
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				m_cycleDlg.setCheckedItems(setCurrentWeek());
				
				m_cycleDlg.show();

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Handles the two popup buttons. Which time is written, and which label is updated, comes from
	 * the tags that initPopup set.
	 */
	OnClickListener OnTVClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView textView = (TextView)v.getTag(R.id.tag_first);
			int TYPE = (Integer)v.getTag(R.id.tag_second);
			switch (v.getId()) {
			case R.id.tv_pop_left:
				//取消和不拼车
				if(TYPE==TYPE_BACK){
					textView.setText("NO");
					lines_cd.setEnd_time("NO");
					m_popup.dismiss();
				}
				else{
					m_popup.dismiss();
				}
				break;
			case R.id.tv_pop_confirm:
				//确定
				String strTimeName = TXCommon.GetTimeName(timePickerUtils.getHour());
				String strMinute =TXCommon.Format2Byte(timePickerUtils.getMin());
				String strHour = TXCommon.Format2Byte(timePickerUtils.getHour());
				// The model keeps the bare "HH:MM" form, which initPopup parses again later. The
				// label gets a longer form with the period name from TXCommon.GetTimeName.
				String str = String.format("%s:%s", strHour,strMinute);
				if(TYPE==TYPE_START)
					lines_cd.setStart_time(str);
				else{
					lines_cd.setEnd_time(str);
				}
				str = String.format("%s %s点%s分 上班",strTimeName,strHour,strMinute);
				
				textView.setText(str);
				m_popup.dismiss();
				break;
			}
		}
	};
	/**
	 * Changes the whole window's alpha. 0.8 dims the form behind a popup and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha){
	    WindowManager.LayoutParams lp = getWindow().getAttributes();   
	    lp.alpha = bgAlpha; 
	    getWindow().setAttributes(lp);
	}
	OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {	
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};
	
	/**
	 * Swaps every start field with its end field. The callers pass lines_cd itself, so the start
	 * values are saved in locals first; without this they would be overwritten before they are
	 * copied to the end fields.
	 */
	private void switchTitleS2E(c_lines_ad switch_line){
		String saddress = lines_cd.getStart_address();
		String scity = lines_cd.getStart_city();
		String sdistrict=lines_cd.getStart_district();
		String sgeo = lines_cd.getStart_geo();
		String stitle = lines_cd.getStart_title();
		String sid = lines_cd.getStart_id();
		double slat = lines_cd.getStart_lat();
		double slng = lines_cd.getStart_lng();
		String sprovince = lines_cd.getStart_province();
		int smin = lines_cd.getStart_min();
		
		lines_cd.setStart_address(switch_line.getEnd_address());
		lines_cd.setStart_city(switch_line.getEnd_city());
		lines_cd.setStart_district(switch_line.getEnd_district());
		lines_cd.setStart_geo(switch_line.getEnd_geo());
		lines_cd.setStart_title(switch_line.getEnd_title());
		lines_cd.setStart_id(switch_line.getEnd_id());
		lines_cd.setStart_lat(switch_line.getEnd_lat());
		lines_cd.setStart_lng(switch_line.getEnd_lng());
		lines_cd.setStart_province(switch_line.getEnd_province());
		lines_cd.setStart_min(switch_line.getEnd_min());
		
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
	 * Keeps the price within 0 to m_topPrice. Plus is refused at or above the cap, with a toast,
	 * and minus stops at 0. The price is read back from the TextView text each time.
	 */
	OnClickListener OnPlusMinusClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int price = Integer.parseInt(m_price.getText().toString());
			switch (v.getId()) {
			case R.id.btn_plus:
				if(price>=m_topPrice){
					String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
					Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
				}
				else{
					m_price.setText("" + (price + 1));
				}
				break;
			case R.id.btn_minus:
				if (price > 0)
					m_price.setText("" + (price - 1));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks the price against the cap again, because the loaded price may already be above it. It
	 * then fills the fixed line type and the current user's mobile and id, and sends the whole
	 * lines_cd.
	 */
	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int price = Integer.parseInt("" + m_price.getText());
			if(price>m_topPrice){
				String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
				Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
			}
			else{
				lines_cd.setPrice(price);
				lines_cd.setLine_type(1);
				lines_cd.setUser_mobile(m_app.GetUser().getMobile());
				lines_cd.setUser_id(m_app.GetUser().getId());
				
				modifyManager.updateLine(lines_cd);
				// The update result arrives in updateCallBack, which finishes the activity on
				// success.
				modifyManager.setCallBack2(updateCallBack);
			}
		}
	};
	

	/**
	 * Request codes for the list, date and time dialogs; the dialog callbacks switch on them.
	 */
	private final static int REQUEST_LIST_SIMPLE = 9;
	private final static int REQUEST_LIST_MULTIPLE = 10;
	private final static int REQUEST_LIST_SINGLE_OIL = 11;
	private final static int REQUEST_DATE_PICKER = 12;
	private final static int REQUEST_TIME_PICKER = 13;
	private final static int REQUEST_SIMPLE_DIALOG=42;
	private final static int REQUEST_TIME_PICKER_BACK = 14;
	private final static int REQUEST_LIST_SINGLE_PRICE = 15;
	private final static int REQUEST_PROGRESS = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the picked address into either the start or the end fields of lines_cd, depending
		// on which picker returned.
		c_address addr;
		switch (requestCode) {
		case AC_ADDR_START:
			if (resultCode == RESULT_OK) {
				addr = data.getExtras().getParcelable("TXAddress");
				lines_cd.setStart_province(addr.getProvinceName());// 省份
				lines_cd.setStart_city(addr.getCityName());// 城市
				lines_cd.setStart_title(addr.getTitle());// 标题
				lines_cd.setStart_address(addr.getStreet());// 地址
				lines_cd.setStart_lng(addr.getLongitude()); // 经度
				lines_cd.setStart_lat(addr.getLatitude());// 维度
				lines_cd.setStart_district(addr.getDistrictName()); //区名
				m_start.setText(addr.getTitle());
				// From here on, later location fixes are ignored.
				m_startChosen = true;
				
			}
			break;
		case AC_ADDR_END:
			if (resultCode == RESULT_OK) {
				addr = data.getExtras().getParcelable("TXAddress");
				
				lines_cd.setEnd_province(addr.getProvinceName());// 省份
				lines_cd.setEnd_city(addr.getCityName());// 城市
				lines_cd.setEnd_title(addr.getTitle());// 标题
				lines_cd.setEnd_address(addr.getStreet());// 地址
				lines_cd.setEnd_lng(addr.getLongitude()); // 经度
				lines_cd.setEnd_lat(addr.getLatitude());// 维度
				lines_cd.setEnd_district(addr.getDistrictName()); //区名
				
				m_end.setText(addr.getTitle());
			}
			break;

		default:
			break;
		}
		// This runs for every result, including a cancelled one, so the form state and the route
		// are always re-checked.
		CheckSubmit();
		// A route is only calculated once both addresses exist. The new length then resets the
		// price cap through onCalculateRouteSuccess.
		if(lines_cd.getStart_address() != null && lines_cd.getEnd_address() != null){
			NaviLatLng ptStart = new NaviLatLng(lines_cd.getStart_lat(),lines_cd.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_cd.getEnd_lat(),lines_cd.getEnd_lng());
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
			
			// A false return means the request was not started; in that case no route callback
			// follows, so the toast is shown here.
			if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault)){
				Toast.makeText(c,
						"计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();								
			}
		}
	}

	@Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {

	}

	/**
	 * Rebuilds the weekday flags from the chosen labels and shows them joined with ", ". Choosing
	 * Mon and Fri gives "周一, 周五" with Mon=1 and Fri=1 and all other days 0. An empty choice leaves
	 * every flag at 0, and CheckSubmit then shows its prompt.
	 */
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
		CheckSubmit();
	}

	@Override
	public void onCancelled(int requestCode) {
		
	}
	//for ISimpleDialogListener
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode == REQUEST_SIMPLE_DIALOG){
			Toast.makeText(c, "Positive button clicked", Toast.LENGTH_SHORT).show();
		}		
	}


	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if(requestCode == REQUEST_SIMPLE_DIALOG){
			Toast.makeText(c, "Negative button clicked", Toast.LENGTH_SHORT).show();
		}
	}
	//for ISimpleDialogListener
	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}
	/**
	 * Cancel on the return-time dialog is taken as no return trip and stores "NO", just as the
	 * popup's left button does.
	 */
	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		switch(resultCode){
		case REQUEST_TIME_PICKER_BACK:
			m_backTime.setText("NO");
			lines_cd.setEnd_time("NO");
			break;
		}
		CheckSubmit();
		
	}
	/**
	 * Formats the time picked in the dialog as "HH:MM" into start_time or end_time, and shows a
	 * labelled version in the matching TextView.
	 */
	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		Calendar calendar = Calendar.getInstance();
		int hourOfDay,minute,getMin;
		String strMinute,strHour,str,strTimeName;
		switch(resultCode){
		case REQUEST_TIME_PICKER:  //start_time
			calendar.setTime(date);
			startdate = date;
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourOfDay);
			
			strHour = TXCommon.Format2Byte(hourOfDay);
			// 把选择器的分钟值换算成5分钟刻度
			if((minute%12)<6){
				getMin = (minute%6)*5;
			}else{
				getMin = ((minute%6)*5)+30;
			}
			strMinute =TXCommon.Format2Byte(getMin);
			str = String.format("%s:%s", strHour,strMinute);
			lines_cd.setStart_time(str);
			
			str = String.format("%s %s点%s分 上班",strTimeName,strHour,strMinute);
			m_endTime.setText(str);
			break;
		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(date);
			enddate = date;
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourOfDay);
			
			strHour = TXCommon.Format2Byte(hourOfDay);
			// The same minute mapping as for the going time. For example, minute 14 gives 14%12=2,
			// which is below 6, so 14%6*5 = 10.
			if((minute%12)<6){
				getMin = (minute%6)*5;
			}else{
				getMin = ((minute%6)*5)+30;
			}
			strMinute =TXCommon.Format2Byte(getMin);
			str = String.format("%s:%s", strHour,strMinute);
			lines_cd.setEnd_time(str);
			
			str = String.format("%s %s点%s分 下班",strTimeName,strHour,strMinute);
			m_backTime.setText(str);
			break;
		}
		CheckSubmit();	
	}

	   /**
	    * Fetches the line named by the "lineid" extra. On success the deserialized line replaces
	    * lines_cd completely, and autoValue fills the form. On failure the form keeps the empty
	    * model.
	    */
	   private void OnGetLine(){
		   String lineid = getIntent().getStringExtra("lineid");
		   modifyManager.getLines(lineid);
		   modifyManager.setCallBack(new ICallBack(){

			@Override
			public void success(Object object) {
				String rc = (String)object;
				lines_cd = fastjson_helper.deserialize(rc, sc_line_ad_detail.class).getLine();
				autoValue();
			}

			@Override
			public void failure() {
				Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(),
						Toast.LENGTH_SHORT).show();	
			}
		   	   
		   });
	   }
	   
	   /**
	    * Copies the loaded line into the views and takes the saved top price as the cap. The
	    * distance is in metres, so 12300 shows as 13.0 km after rounding up. Submit is enabled
	    * without running CheckSubmit.
	    */
	   private void autoValue(){
		   m_start.setText(lines_cd.getStart_title());
		   m_end.setText(lines_cd.getEnd_title());
		   m_endTime.setText(lines_cd.getStart_time());
		   m_backTime.setText(lines_cd.getEnd_time());
		   m_cycle.setText(getcdCycle(lines_cd));
		   m_price.setText(""+lines_cd.getPrice());
		   m_topPrice = lines_cd.getTop_price();
		   
		   double dis = lines_cd.getDistance() / 1000.0;
		   double dist = Math.ceil(dis);
		   
		   String str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", dist, m_topPrice);
		   m_priceMsg.setText(str);
		   m_btnSubmit.setEnabled(true);
	   }
	   
	   /**
	    * Builds the weekday text by joining all seven slots with single spaces. Missing days leave
	    * empty slots, so Mon and Fri alone give "周一" followed by four spaces, "周五" and two
	    * trailing spaces.
	    */
	   public String getcdCycle(c_lines_ad lines_cd){
		   String mon,tue,wed,thu,fri,sat,sun;
		   if(lines_cd.getMon()==1)
			   mon = "周一";
		   else
			   mon = "";
		   if(lines_cd.getTue()==1)
			   tue = "周二";
		   else
			   tue = "";
		   if(lines_cd.getWed()==1)
			   wed = "周三";
		   else
			   wed = "";
		   if(lines_cd.getThu()==1)
			   thu = "周四";
		   else
			   thu = "";
		   if(lines_cd.getFri()==1)
			   fri = "周五";
		   else
			   fri = "";
		   if(lines_cd.getSat()==1)
			   sat = "周六";
		   else
			   sat = "";
		   if(lines_cd.getSun()==1)
			   sun = "周日";
		   else
			   sun = "";
		   return (mon+" "+tue+" "+wed+" "+thu+" "+fri+" "+sat+" "+sun);
	   }
	   
	/**
	 * Enables submit only when both addresses are set, both titles and both times are non-empty,
	 * start and end are not the same place, and at least one weekday is chosen. It returns the
	 * same flag.
	 */
	private boolean CheckSubmit() {

		boolean bSubmit = true;
		
		// 检测线路信息是否填写完整
		if (lines_cd.getStart_address() == null || lines_cd.getEnd_address() == null)
			bSubmit = false;
		else {
			if ((lines_cd.getStart_title() == null) || (lines_cd.getStart_title().equals(""))) {
				bSubmit = false;
			}
			if ((lines_cd.getEnd_title() == null) || (lines_cd.getEnd_title().equals(""))) {
				bSubmit = false;
				 
			}
		
			if ((lines_cd.getStart_time() == null) || (lines_cd.getStart_time().equals(""))) {
				bSubmit = false;
			}
			if ((lines_cd.getEnd_time() == null) || (lines_cd.getEnd_time().equals(""))) {
				bSubmit = false;
				 
			}
		}

		if (bSubmit) {
			// A place counts as the same only when both the title and the street address match;
			// the user is told with a toast.
			if (lines_cd.getStart_title().equals(lines_cd.getEnd_title())
					&& lines_cd.getStart_address().equals(lines_cd.getEnd_address())) {
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit = false;
			}
			
			if ((lines_cd.getMon() + lines_cd.getTue() + lines_cd.getWed() + lines_cd.getThu() + lines_cd.getFri()
					+ lines_cd.getSat() + lines_cd.getSun()) == 0) {
				bSubmit = false;
				m_cycle.setText("请至少选择一项。");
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
		Toast.makeText(c,
				"计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();				
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Uses the route length to set the price cap. Traced: 8 L/100km fuel use, fuel price 7.0
		// and 12300 m give 13 km, then 0.08*7*13 = 7.28, halved to 3.64. With a surcharge of 0.2
		// this becomes 4.368, rounded up to 5. The cap is never below 3.
		AMapNaviPath naviPath = m_mapNavi.getNaviPath();
		if(naviPath!=null){
			// The distance is stored before the car data check, so it is kept even when the price
			// cannot be computed.
			lines_cd.setDistance(naviPath.getAllLength());
			if (car_attach == null) {
				Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			double oilPrice;
			// Fuel type 0 selects the price_93 value; every other type selects the price_97 value.
			if(car_attach.getCar_oil_type()==0){
				oilPrice = car_attach.getCar_oil_price_93();
			}
			else{
				oilPrice = car_attach.getCar_oil_price_97();
			}
			
			int oil = car_attach.getCar_oil();
			double attachPrice = car_attach.getCar_attach_price();
			
			double distance = (double)lines_cd.getDistance();
			double dis = distance/1000;
			double dist = Math.ceil(dis);
			double dUpPrice = (((double)oil/(double)100)*oilPrice) * (double)dist;
			dUpPrice = dUpPrice/2;
			int upPrice =(int)Math.ceil(dUpPrice*(1+attachPrice));
			if(upPrice<3)
				upPrice=3;
			m_topPrice = upPrice;
			lines_cd.setTop_price(m_topPrice);
			
			// The price is reset to the new cap, so the user starts from the maximum after each
			// route change.
			String str = String.format("%d", m_topPrice);
			m_price.setText(str);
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
	
	/**
	 * On success it returns RESULT_OK to the caller and closes the screen. On failure or error it
	 * shows a toast and leaves the form open.
	 */
	ICallBack updateCallBack = new ICallBack(){
		@Override
		public void success(Object data) {
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				Toast.makeText(c, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
		}

		@Override
		public void failure() {
			Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();			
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
		// StatService.onResume here and StatService.onPause below are called in pairs with the
		// activity lifecycle, so that page statistics are recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
