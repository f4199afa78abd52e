/*
 * Presents a form for publishing a recurring carpool route and submits it as JSON through
 * ReleaseDManager. Every handler writes into one shared c_lines_ad record. The start comes from a
 * location fix or from SelectAddressActivity, and the end only from that picker. Once both ends
 * are known, a driving route is requested, and its success callback derives the maximum price from
 * the car and fuel data loaded at creation. After each edit, CheckSubmit re-validates the record
 * and enables or disables the submit button.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReleaseBDActivity extends FragmentActivity implements AMapLocationListener,
		AMapNaviListener,
		ISimpleDialogListener,
		IDateDialogListener,
		ISimpleDialogCancelListener,
		IListDialogListener,
		IMultiChoiceListDialogListener
{

	/**
	 * Request codes matched in the dialog callbacks; REQUEST_LIST_MULTIPLE is the one set on the
	 * weekday dialog.
	 */
	private static final int REQUEST_SIMPLE_DIALOG = 42;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_TIME_PICKER_BACK = 14;


	private LinearLayout m_back = null;
	private TXApplication m_app = null;
	/**
	 * onActivityResult switches on these, so they must stay equal to the literal 0 and 1 passed to
	 * startActivityForResult in OnLLClick.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;
	/**
	 * Set once the user picks a start address; from then on, location fixes no longer overwrite
	 * the start fields.
	 */
	private boolean m_startChosen = false;
	private TextView m_start, m_end, m_endTime, m_backTime, m_cycle, m_price, m_priceMsg, m_btnSubmit;
	private LinearLayout m_llStart, m_llEnd, m_llEndTime, m_llBackTime, m_llCycle, m_llPrice;
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder	m_cycleDlg = null;
	private LocationManagerProxy m_location;
	/**
	 * The single record every handler writes into and that is serialized on submit; it must be
	 * created before InitCycle, which fills its weekday flags.
	 */
	c_lines_ad lines_cd;
	private AMapNavi m_mapNavi = null;
	/**
	 * Single-element lists reused for each route request; they are cleared before each fill, so
	 * only the latest start and end are sent.
	 */
	private ArrayList<NaviLatLng> m_startPoints  = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints  = new ArrayList<NaviLatLng>();
	private TXPopListMenu m_popup;
	ReleaseBDActivity context = this;
	/**
	 * Upper price limit set in onCalculateRouteSuccess. It stays 0 until a route and car data both
	 * exist, so until then the plus button refuses any increase and submit accepts only a price
	 * not above 0.
	 */
	private int m_topPrice = 0;
	private TextView m_tv_pop_left, m_tv_pop_confirm, m_pop_title;
	private LinearLayout m_ll_show;
	/**
	 * Popup modes: TYPE_START edits the outbound (上班) time, and TYPE_BACK edits the return (下班)
	 * time and also offers opting out.
	 */
	private int TYPE_START = 0, TYPE_BACK = 1;
	private TXTimePickerUtils timePickerUtils;
	private ImageView m_plus ,m_minus;
	private Date startdate, enddate;
	/**
	 * Loads car and fuel data on create and sends the final submission; its results arrive through
	 * ICallBack instances set on it.
	 */
	private ReleaseDManager dManager = new ReleaseDManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Init must run before LocationStart, which writes into m_start; lines_cd must exist
		// before InitCycle.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_bd);

		m_app = (TXApplication)getApplication();
		Init();
		lines_cd = new c_lines_ad();
		InitCycle();

		m_timePicker = TimePickerDialogFragment.createBuilder(context, getSupportFragmentManager());
		m_cycleDlg   = ListDialogFragment.createBuilder(context,getSupportFragmentManager());
		m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);
		LocationStart();

		m_back = (LinearLayout)findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Car data arrives in oilCallBack, which fills car_attach; until then,
		// onCalculateRouteSuccess skips the price calculation.
		dManager.getCarAttach();
		dManager.setCallBack(oilCallBack);
	}

	/**
	 * Binds the form views and routes row taps through OnLLClick and price taps through
	 * OnPlusMinusClick; those listener fields already exist because field initializers run before
	 * onCreate.
	 */
	private void Init(){
		m_start 		= (TextView)findViewById(R.id.start);
		m_end   		= (TextView)findViewById(R.id.end);
		m_endTime 		= (TextView)findViewById(R.id.endtime);
		m_backTime  	= (TextView)findViewById(R.id.backtime);
		m_cycle 		= (TextView)findViewById(R.id.cycle);
		m_price 		= (TextView)findViewById(R.id.price);
		m_priceMsg 		= (TextView)findViewById(R.id.tv_price_msg);
		m_btnSubmit	 	= (TextView)findViewById(R.id.btn_submit);


		m_llStart   = (LinearLayout)findViewById(R.id.ll_start); m_llStart.setOnClickListener(OnLLClick);
		m_llEnd     = (LinearLayout)findViewById(R.id.ll_end); m_llEnd.setOnClickListener(OnLLClick);
		m_llEndTime  = (LinearLayout)findViewById(R.id.ll_end_time); m_llEndTime.setOnClickListener(OnLLClick);
		m_llBackTime = (LinearLayout)findViewById(R.id.ll_back_time); m_llBackTime.setOnClickListener(OnLLClick);
		m_llCycle    = (LinearLayout)findViewById(R.id.ll_cycle); m_llCycle.setOnClickListener(OnLLClick);

		m_btnSubmit.setOnClickListener(OnSubmitClick);

		m_plus = (ImageView)findViewById(R.id.btn_plus); m_plus.setOnClickListener(OnPlusMinusClick);
		m_minus = (ImageView)findViewById(R.id.btn_minus); m_minus.setOnClickListener(OnPlusMinusClick);

	}

	/**
	 * The default cycle is Monday to Friday on and the weekend off, matching the items pre-checked
	 * in the weekday dialog.
	 */
	private void InitCycle(){
		lines_cd.setMon(1);
		lines_cd.setTue(1);
		lines_cd.setWed(1);
		lines_cd.setThu(1);
		lines_cd.setFri(1);
		lines_cd.setSat(0);
		lines_cd.setSun(0);
	}

	/**
	 * Clears all seven day flags so onListItemsSelected can set only the chosen ones.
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

	private void LocationStart(){
		// Shows a placeholder until the first fix; results come back to this activity in
		// onLocationChanged(AMapLocation).
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);
		m_location.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
	}

	/**** AMAP ****/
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
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A manually chosen start wins over any later fix.
		if (m_startChosen)
			return;
		c_address addr = new c_address();
		// Only error code 0 counts as a fix. It is copied into a c_address and from there into the
		// start fields, so a located start counts for CheckSubmit and route calculation just like
		// a picked one.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String str  = amapLocation.getPoiName();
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

			// The POI name can be the literal text "null" or empty; both show the failure prompt,
			// although the start fields above are still set.
			if(str.equals("null") || str.equals("")){
				str = "定位起始地点失败，请手动输入";
			}
			m_start.setText(str);
			// The application's local city is updated only with a real name, skipping "null" and
			// empty values.
			if (!amapLocation.getCity().equals("null")) {
				if(amapLocation.getCity().equals("")==false){
					m_app.SetLocalCity(amapLocation.getCity());
				}
			}
		} else {
			// 定位失败，输出错误码
			Log.e("AmapErr", "Location ERR:" + (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
		}
	}

	/**
	 * The two time rows open a bottom popup over a dimmed window. The address rows open
	 * SelectAddressActivity with request code 0 or 1. The cycle row opens a multi-choice weekday
	 * dialog.
	 */
	private View.OnClickListener OnLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();
			switch (v.getId()){
				case R.id.ll_end_time:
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
					Intent intent = new Intent(context, SelectAddressActivity.class);
					bd.putString("address_type", "从哪里出发？");
					intent.putExtras(bd);
					startActivityForResult(intent, 0);
					break;
				case R.id.ll_end:
					intent = new Intent(context, SelectAddressActivity.class);
					bd.putString("address_type", "要到哪儿去？");
					// Passes the current start city to the picker; it may still be null if no
					// start is set yet.
					bd.putString("startcity", lines_cd.getStart_city());
					intent.putExtras(bd);
					startActivityForResult(intent, 1);
					break;
				case R.id.ll_cycle:
					m_cycleDlg.setTitle("每周几拼车？");
					// These labels must stay identical to those compared in onListItemsSelected,
					// since selections are mapped back to day flags by their text.
					m_cycleDlg.setItems(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"});
					m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
					m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					m_cycleDlg.setConfirmButtonText(android.R.string.ok);
					m_cycleDlg.setCancelButtonText(android.R.string.cancel);
					// Monday to Friday are pre-checked on every opening, regardless of the current
					// flags.
					m_cycleDlg.setCheckedItems(new int[]{0,1,2,3,4});
					m_cycleDlg.show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Serves both time rows: the target TextView and the mode come from the tags set in initPopup.
	 */
	private View.OnClickListener OnTVClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView)v.getTag(R.id.tag_first);
			int TYPE = (Integer)v.getTag(R.id.tag_second);

			switch(v.getId())
			{
				case R.id.tv_pop_left:
					// In return mode, the left button records "NO" as the end time, which
					// CheckSubmit accepts as filled; in outbound mode it only closes the popup.
					if (TYPE == TYPE_BACK) {
						textView.setText("NO");
						lines_cd.setEnd_time("NO");
						m_popup.dismiss();
						CheckSubmit();
					}else{
						m_popup.dismiss();
					}

					break;
				case R.id.tv_pop_confirm:{
					// Reads the last built picker; hour 7 and minute 5 give "07:05" in the record,
					// while the label adds the period name from TXCommon.GetTimeName.
					String strTimeName = TXCommon.GetTimeName(timePickerUtils.getHour());
					String strMinute = TXCommon.Format2Byte(timePickerUtils.getMin());
					String strHour = TXCommon.Format2Byte(timePickerUtils.getHour());
					String str = String.format("%s:%s", strHour, strMinute);
					if(TYPE == TYPE_START) {
						lines_cd.setStart_time(str);
						str = String.format("%s %s点%s分 上班", strTimeName, strHour, strMinute);
					} else {
						lines_cd.setEnd_time(str);
						str = String.format("%s %s点%s分 下班", strTimeName, strHour, strMinute);
					}
					textView.setText(str);
					m_popup.dismiss();
					CheckSubmit();
				}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Undoes the 0.8 dimming applied before the popup was shown, whichever way it closes.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1);
		}
	};

	/**
	 * Steps the price by one within 0 to m_topPrice. At the top, it shows the allowed range
	 * instead; at 0, minus does nothing.
	 */
	private View.OnClickListener OnPlusMinusClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int price  = Integer.parseInt(m_price.getText().toString());
			switch (v.getId()){
				case R.id.btn_plus:
					if(price >= m_topPrice){
						String pricetip = String.format("请将价格设置在0-%d内",m_topPrice);
						Toast.makeText(context, pricetip, Toast.LENGTH_LONG).show();
					}else{
						m_price.setText(""+(price+1));
					}
					break;
				case R.id.btn_minus:
					if(price>0){
						m_price.setText(""+(price-1));
					}
					break;
				default:
					break;
			}
		}
	};

	private View.OnClickListener OnSubmitClick = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Only the upper bound is checked here; the minus button already keeps the price from
			// going below 0.
			final int price = Integer.parseInt(""+m_price.getText());
			if(price>m_topPrice){
				String pricetip = String.format("请将价格设置在0-%d内",m_topPrice);
				Toast.makeText(context, pricetip, Toast.LENGTH_LONG).show();
			}
			else{
				// Line type 2 and the current user's mobile and id are stamped on the record just
				// before serialization.
				lines_cd.setPrice(price);
				lines_cd.setLine_type(2);
				lines_cd.setUser_mobile(m_app.GetUser().getMobile());
				lines_cd.setUser_id(m_app.GetUser().getId());

				fastjson_helper helper = new fastjson_helper();
				String jsonString = helper.serialize(lines_cd);

				dManager.submit(jsonString);
				// Success returns RESULT_OK to the caller and closes the form; failure and error
				// only show a toast and leave the form open for another try.
				dManager.setCallBack3(new ICallBack() {
					@Override
					public void success(Object object) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void failure() {
						Toast.makeText(context,"非常抱歉，与服务器通信失败！",Toast.LENGTH_SHORT).show();

					}

					@Override
					public void error(sc_errorcode errorcode) {
						Toast.makeText(TXApplication.GetApp(),errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

	/**
	 * Builds a fresh popup on each call, so m_popup and timePickerUtils refer to the last one
	 * opened; both buttons carry the target view and the mode as tags for OnTVClick.
	 */
	private void initPopup(TextView textView, int TYPE) {
		View view = LayoutInflater.from(ReleaseBDActivity.this).inflate(R.layout.tx_pop_ll, null);
		m_tv_pop_left    = (TextView) view.findViewById(R.id.tv_pop_left);
		m_tv_pop_confirm = (TextView) view.findViewById(R.id.tv_pop_confirm);
		m_ll_show        = (LinearLayout) view.findViewById(R.id.pop_layout);
		m_pop_title      = (TextView) view.findViewById(R.id.tv_title);

		m_tv_pop_left.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setOnClickListener(OnTVClick);
		m_tv_pop_confirm.setTag(R.id.tag_first, textView);
		m_tv_pop_confirm.setTag(R.id.tag_second, TYPE);
		m_tv_pop_left.setTag(R.id.tag_first, textView);
		m_tv_pop_left.setTag(R.id.tag_second, TYPE);
		m_pop_title.setText("选择时间");

		m_popup = new TXPopListMenu(view);
		m_popup.setOnDismissListener(dismissListener);
		m_tv_pop_confirm.setText("确定");
		if(TYPE == TYPE_START) {
			m_tv_pop_left.setText("取消");
			timePickerUtils = new TXTimePickerUtils(ReleaseBDActivity.this, m_ll_show, 0, 0);
		}else{
			m_tv_pop_left.setText("下班不拼车");
			timePickerUtils = new TXTimePickerUtils(ReleaseBDActivity.this, m_ll_show, 0, 0);
		}
	}

	/**
	 * Dims or restores the whole window: 0.8 while a popup is open, 1 after it is dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}




	/**
	 * Stores the picked address into the start or end fields by request code. It then re-validates
	 * and, once both addresses exist, requests a driving route whose outcome arrives in
	 * onCalculateRouteSuccess or onCalculateRouteFailure.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bd;
		switch (requestCode){
			case AC_ADDR_START:
				if(resultCode == RESULT_OK){
					bd = data.getExtras();
					c_address addr = bd.getParcelable("TXAddress");
					lines_cd.setStart_province(addr.getProvinceName());
					lines_cd.setStart_city(addr.getCityName());
					lines_cd.setStart_title(addr.getTitle());
					lines_cd.setStart_address(addr.getStreet());
					lines_cd.setStart_lng(addr.getLongitude());
					lines_cd.setStart_lat(addr.getLatitude());
					lines_cd.setStart_district(addr.getDistrictName());
					m_start.setText(addr.getTitle());
					// From here on, location fixes are ignored.
					m_startChosen = true;
				}
				break;
			case AC_ADDR_END:
				if(resultCode == RESULT_OK){
					bd = data.getExtras();
					c_address addr = bd.getParcelable("TXAddress");
					lines_cd.setEnd_province(addr.getProvinceName());
					lines_cd.setEnd_city(addr.getCityName());
					lines_cd.setEnd_title(addr.getTitle());
					lines_cd.setEnd_address(addr.getStreet());
					lines_cd.setEnd_lng(addr.getLongitude());
					lines_cd.setEnd_lat(addr.getLatitude());
					lines_cd.setEnd_district(addr.getDistrictName());
					m_end.setText(addr.getTitle());
				}
				break;
			default:break;
		}
		// Runs for every result, including cancelled ones, so the submit button state is always
		// refreshed.
		CheckSubmit();
		// The start address may come from the location fix, so picking only the end can already
		// trigger a route.
		if((lines_cd.getStart_address()!=null)&&(lines_cd.getEnd_address()!=null)) {
			NaviLatLng ptStart = new NaviLatLng(lines_cd.getStart_lat(), lines_cd.getStart_lng());
			NaviLatLng ptEnd   = new NaviLatLng(lines_cd.getEnd_lat(), lines_cd.getEnd_lng());
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);
			// A false return means the request was not started; the toast is the same as for a
			// later failure.
			if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault)){
				Toast.makeText(context, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
			}
		}
	}



	@Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {
	}

	/**
	 * Rebuilds the cycle from scratch: ResetCycle clears every day, then each selected label sets
	 * its flag and joins a comma-separated summary. For example, 周一 and 周三 give "周一, 周三". An empty
	 * selection leaves all flags at 0, which CheckSubmit reports.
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
				if(value.equals("周一")){ lines_cd.setMon(1); }
				if(value.equals("周二")){ lines_cd.setTue(1); }
				if(value.equals("周三")){ lines_cd.setWed(1); }
				if(value.equals("周四")){ lines_cd.setThu(1); }
				if(value.equals("周五")){ lines_cd.setFri(1); }
				if(value.equals("周六")){ lines_cd.setSat(1); }
				if(value.equals("周日")){ lines_cd.setSun(1); }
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
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(this, "Positive button clicked", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_SIMPLE_DIALOG) {
			Toast.makeText(this, "Negative button clicked", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}


	/**
	 * For the return picker, records "NO" just like the popup's opt-out button.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Date date) {
		switch(requestCode){
			case REQUEST_TIME_PICKER_BACK:
				m_backTime.setText("NO");
				lines_cd.setEnd_time("NO");
				break;
			default:
				break;
		}
		CheckSubmit();
	}

	/**
	 * Turns a picked date into an "HH:MM" start or end time plus a labelled text for the matching
	 * row.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode, Date date) {
		String str;
		Calendar calendar = Calendar.getInstance();
		int hour, minute;
		String strMinute, strHour, strTimeName;
		switch(requestCode) {

			case REQUEST_TIME_PICKER:
				calendar.setTime(date);
				startdate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				strTimeName = TXCommon.GetTimeName(hour);
				strHour = TXCommon.Format2Byte(hour);
				// Minutes are remapped. Minute 3 gives 3%6*5 = 15. Minute 7 has 7%12 = 7, so it
				// gives 1*5+30 = 35. Minute 14 gives 2*5 = 10.
				if(minute%12 < 6){
					minute = (minute%6)*5;
				}else {
					minute = (minute%6)*5 + 30;
				}
				strMinute = TXCommon.Format2Byte(minute);
				str = String.format("%s:%s", strHour, strMinute);
				lines_cd.setStart_time(str);
				str = String.format("%s %s点%s分 上班", strTimeName, strHour, strMinute);
				m_endTime.setText(str);
				break;
			case REQUEST_TIME_PICKER_BACK:
				calendar.setTime(date);
				enddate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				strTimeName = TXCommon.GetTimeName(hour);
				strHour = TXCommon.Format2Byte(hour);
				// Same minute remapping as the outbound branch.
				if(minute%12 < 6){
					minute = (minute%6)*5;
				}else {
					minute = (minute%6)*5 + 30;
				}
				strMinute = TXCommon.Format2Byte(minute);
				str = String.format("%s:%s", strHour, strMinute);
				lines_cd.setEnd_time(str);
				str = String.format("%s %s点%s分 下班", strTimeName, strHour, strMinute);
				m_backTime.setText(str);
				break;
			default:
				break;
		}
		CheckSubmit();
	}

	/**
	 * Enables submit only when both addresses, both titles and both times are set, at least one
	 * weekday is on, and the two places differ; returns the same flag.
	 */
	private boolean CheckSubmit(){
		boolean bSubmit = true;
		if((lines_cd.getStart_address()==null) || (lines_cd.getEnd_address()==null) ){
			bSubmit = false;
		}else {
			// Titles and times must be non-null and non-empty; "NO" as the end time passes.
			if((lines_cd.getStart_title() == null) || lines_cd.getStart_title().equals("")) bSubmit = false;
			if((lines_cd.getEnd_title() == null) || lines_cd.getEnd_title().equals("")) bSubmit = false;
			if((lines_cd.getStart_time() == null) || lines_cd.getStart_time().equals("")) bSubmit = false;
			if((lines_cd.getEnd_time() == null) || lines_cd.getEnd_time().equals("")) bSubmit = false;
		}
		if(bSubmit){
			// Places count as equal only when both the title and the address match; a toast
			// explains the refusal.
			if(lines_cd.getStart_title().equals(lines_cd.getEnd_title()) && lines_cd.getStart_address().equals(lines_cd.getEnd_address()) ){
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit = false;
			}
			// Flags are only ever set to 0 or 1 here, so a zero sum means no day is chosen; the
			// cycle label is then overwritten with a prompt.
			if( (lines_cd.getMon() + lines_cd.getTue() +
					lines_cd.getWed() + lines_cd.getThu() +
					lines_cd.getFri() + lines_cd.getSat() + lines_cd.getSun())==0){
				m_cycle.setText("请至少选择一项。");
				bSubmit = false;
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
		Toast.makeText(context, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Derives the maximum price from route length and car data; does nothing while car_attach is
	 * still null.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath path = m_mapNavi.getNaviPath();
		if(path != null && car_attach != null){
			double dis,distance;
			double oil_price = 0.0;
			int oil = 0;
			double attach_price = 0.0;

			// Stores the path length, then picks the fuel price: type 0 uses the 93 price, and any
			// other value uses the 97 price.
			lines_cd.setDistance(path.getAllLength());
			// 按车辆油价、油耗和附加比例计算最高限价

			if(car_attach.getCar_oil_type() == 0){
				oil_price = car_attach.getCar_oil_price_93();
			}else{
				oil_price = car_attach.getCar_oil_price_97();
			}

			oil = car_attach.getCar_oil();
			attach_price = car_attach.getCar_attach_price();

			// Length is divided by 1000 and rounded up; 12300 gives 12.3, then 13, shown as
			// "13.0公里".
			dis = lines_cd.getDistance();
			dis = lines_cd.getDistance()/1000.0;
			distance = Math.ceil(dis);

			// With oil 8, a fuel price of 6.0 and distance 13: 8/100*6.0*13/2 = 3.12. An attach
			// ratio of 0.2 gives 3.744, rounded up to 4. Any result under 3 is raised to 3.
			double dPrice = oil/100.0*oil_price*distance/2.0;
			int price = (int)Math.ceil(dPrice*(1+attach_price));
			if(price<3) price = 3;
			// The limit also becomes the preset price, so the user starts at the maximum and can
			// only lower it.
			m_topPrice = price;
			lines_cd.setTop_price(m_topPrice);
			String str = String.format("%d", m_topPrice);
			m_price.setText(str);
			str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", distance, m_topPrice);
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
	 * StatService page tracking is paired across onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 获取油价和车辆类型
	
	ICallBack oilCallBack = new ICallBack() {
		
		@Override
		public void success(Object object) {
			// Deserializes the car and fuel JSON into car_attach; on failure it stays null, so no
			// maximum is computed and m_topPrice stays 0.
			String str = (String) object;
			car_attach = fastjson_helper
					.deserialize(str, sc_car_attach.class);
		}
		
		@Override
		public void failure() {
			
		}
		
		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(context, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Filled by oilCallBack and read only in onCalculateRouteSuccess.
	 */
	private sc_car_attach car_attach;
}
