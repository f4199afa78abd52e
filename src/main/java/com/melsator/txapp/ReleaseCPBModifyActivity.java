/*
 * Edits an existing carpool line that the server identifies by the "lineid" intent extra. On
 * create it posts that id to fetch the line and fills the form from the reply. The user then
 * changes the start and end addresses through address-picker activities, the outbound and return
 * times through a time-picker dialog, and the weekdays through a multi-choice list. Every edit is
 * written into the shared lines_cp model, and most handlers then call CheckSubmit to enable or
 * disable the submit button. Submitting serializes lines_cp to JSON and posts it to the update
 * URL. If the user has no real name, a verification screen opens first, and its OK result sends
 * the same update.
 */
package com.melsator.txapp;

import android.app.Activity;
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

public class ReleaseCPBModifyActivity extends FragmentActivity implements AMapLocationListener,AMapNaviListener,ISimpleDialogListener,IDateDialogListener,ISimpleDialogCancelListener,IListDialogListener,IMultiChoiceListDialogListener {
    // Request codes for dialogs
    private static final int REQUEST_PROGRESS = 1;

    private static final int REQUEST_SIMPLE_DIALOG = 42;

    private static final int REQUEST_LIST_SIMPLE = 9;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_LIST_SINGLE = 11;
	/**
	 * Request codes for the avast dialogs; the dialog callbacks switch on them to tell the
	 * outbound-time picker from the return-time picker and the weekday list.
	 */
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_TIME_PICKER_BACK   = 14;//返程时间
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to tell the
	 * start-address, end-address and verification screens apart.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END	= 1;
	private final int AC_PASSENGER_VERIFICATION	= 2;

	private ImageView m_back = null;
	private TextView m_start;
	private TextView m_end;
	private TextView m_backTime;
	private TextView m_endTime;
	private TextView m_cycle;
	private TextView m_btnSubmit;

	private LinearLayout m_llStart;
	private LinearLayout m_llEnd;
	private LinearLayout m_llEndTime;
	private LinearLayout m_llBackTime;
	private LinearLayout m_llCycle;
	/**
	 * A single builder serves both time rows, so each row sets every option again before it calls
	 * show.
	 */
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	// Dialog Builders
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;

	private TXApplication 		m_app;
	//define context
	ReleaseCPBModifyActivity	context		= this;
	private AMapNavi	m_mapNavi = null;

	/**
	 * Dates last confirmed in the outbound and return time pickers; lines_cp keeps only their
	 * formatted hour and minute text.
	 */
	private Date		startdate;
	private Date		enddate; //返程时间
	/**
	 * Each list holds exactly one point; they are cleared and refilled before every route
	 * calculation.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();

	private TXCycle 	m_txcycle;
	private Date  		m_dateEnd 		= null; //到达终点时间
	private Date  		m_dateBack 		= null; //从终点返回时间

	private String      m_strEndTime;
	private String      m_strBackTime;

	private LocationManagerProxy m_location = null;

	private TXAddress 	m_addrStart;
	private TXAddress 	m_addrEnd;

	private int				m_distance;
	//定义请求数据参数
	private RequestParams params = new RequestParams();

	private String m_strURL = "release/releasecp.htm";
	private String m_getURL = "/search/getlinecp.htm";
	private String m_modifyURL = "/release/updatecp.htm";

	/**
	 * The one model that all handlers read and write; the server's copy replaces it once the fetch
	 * succeeds.
	 */
	private tx_app_lines_cp lines_cp;



	public ReleaseCPBModifyActivity() {
		super();
	}
    //定义返回的handler
    AsyncHttpResponseHandler OnGetResponseHandler = new AsyncHttpResponseHandler() {
        // Parses the fetch reply and, when it carries no error code, swaps in the server's line
        // and shows it.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	        String rc = new  String(responseBody);
	        // An exception while parsing is caught and ignored, which leaves the form as it was
	        // before the reply.
	        try {
		        // The same JSON text is parsed twice: once as a generic error envelope and once as
		        // the line-detail payload.
		        tx_errorcode t = fastjson_helper.deserialize(rc, tx_errorcode.class);
		        sc_line_cp_detail line_detail = fastjson_helper.deserialize(rc, sc_line_cp_detail.class);

		        // A non-null error code marks a failed request; its message is toasted and
		        // lines_cp keeps its current contents.
		        if(t.getErrorcode() != null){
			        Toast.makeText(TXApplication.GetApp(), t.getErrormsg(), Toast.LENGTH_SHORT).show();
			        return;
		        }
                // Replaces the model created in onCreate, so any edits made before the reply
                // arrived are dropped.
                lines_cp = line_detail.getLine();
                autoValue();
	        } catch (Exception e) {
	        }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        Toast.makeText(context, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Views must be bound by Init before anything writes to them, and the fetch reply later
		// writes through autoValue.
		setContentView(R.layout.activity_release_cp);


		m_app 			= (TXApplication)getApplication();

		Init();
		// Gives every handler a non-null model while the fetch is still pending.
		lines_cp = new tx_app_lines_cp();
        OnGetLine();
		m_timePicker = TimePickerDialogFragment.createBuilder(context, getSupportFragmentManager());

		m_cycleDlg = ListDialogFragment.createBuilder(context, getSupportFragmentManager());

		// Registering this activity as the navigation listener lets route results come back
		// through onCalculateRouteSuccess and onCalculateRouteFailure.
		m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets no RESULT_OK from the back
				// button.
				ReleaseCPBModifyActivity.this.finish();
			}
		});
	}


	/**
	 * Binds the text views and sends the clicks of all five row layouts to OnLLClick; the submit
	 * button gets its own listener.
	 */
	private void Init(){

		m_start 	= (TextView) findViewById(R.id.start);
		m_end 		= (TextView) findViewById(R.id.end);

		m_endTime 	= (TextView) findViewById(R.id.endtime);
		m_backTime 	= (TextView) findViewById(R.id.backtime);
		m_cycle  	= (TextView) findViewById(R.id.cycle);
		m_btnSubmit 	= (TextView) findViewById(R.id.btn_submit);


		m_llStart 	= (LinearLayout)findViewById(R.id.ll_start);
		m_llStart.setOnClickListener(OnLLClick);

		m_llEnd 	= (LinearLayout)findViewById(R.id.ll_end);
		m_llEnd.setOnClickListener(OnLLClick);

		m_llEndTime 	= (LinearLayout)findViewById(R.id.ll_end_time);
		m_llEndTime.setOnClickListener(OnLLClick);

		m_llBackTime 	= (LinearLayout)findViewById(R.id.ll_back_time);
		m_llBackTime.setOnClickListener(OnLLClick);

		m_llCycle 		= (LinearLayout)findViewById(R.id.ll_cycle);
		m_llCycle.setOnClickListener(OnLLClick);

		m_btnSubmit.setOnClickListener(OnSubmitClick);
	}

	/**
	 * Presets weekdays Monday through Friday to 1 and the weekend to 0.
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
	 * Clears all seven day flags so that a new multi-choice selection sets only the days picked.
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

	/**
	 * Shows a placeholder in the start field and asks AMap for a location; the result arrives in
	 * onLocationChanged(AMapLocation).
	 */
	private void LocationStart(){
		m_start.setText("正在定位起点...");

		m_location = LocationManagerProxy.getInstance(this);

		m_location.requestLocationData("lbs", -1, 15, this);

	}

	/**
	 * The four plain Android location callbacks are empty; only the AMap overload below handles
	 * results.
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
	 * Copies a located place into the start fields of lines_cp, including district, which the
	 * address-picker path does not set.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr = new TXAddress();
		// Error code 0 means a good fix; any other code is only logged.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			String str = amapLocation.getPoiName();
			amapLocation.getPoiId();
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

			// The literal text "null" or an empty POI name is replaced by a prompt in the view
			// only; lines_cp keeps the raw title.
			if(str.equals("null") || str.equals("")){
				str ="定位起始地点失败，请手动输入";
			}
			m_start.setText(str);

			// The app's local city is updated only when the city is neither the text "null" nor
			// empty.
			if(amapLocation.getCity().equals("null")){

			}else if(!amapLocation.getCity().equals(""))
				m_app.SetLocalCity(amapLocation.getCity());
		} else {
			Log.e("AmapErr","Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}
	}


	/**
	 * Posts user id, token and the "lineid" intent extra; the reply is handled by
	 * OnGetResponseHandler.
	 */
	private void OnGetLine(){
		Intent intent = getIntent();

		//获得参数
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id", intent.getStringExtra("lineid"));

		TXAsyncHttpClient.post(m_getURL, params, OnGetResponseHandler);
	}

	/**
	 * The end-time row shows start_time (the outbound time) and the back-time row shows end_time.
	 * The submit button is enabled here without running CheckSubmit.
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
     * Days flagged exactly 1 give their name and any other value gives an empty string. Separators
     * are kept either way, so Monday and Friday only give "周一" followed by four spaces, "周五" and
     * two trailing spaces.
     */
    public String getcdCycle(tx_app_lines_cp lines_cp) {
        String mon,tue,wed,thu,fri,sat,sun;
        if (lines_cp.getMon() == 1) {
            mon = "周一";
        } else mon = "";

        if (lines_cp.getTue() == 1) {
            tue = "周二";
        } else tue = "";

        if (lines_cp.getWed() == 1) {
            wed = "周三";
        }else wed = "";

        if (lines_cp.getThu() == 1) {
            thu = "周四";
        }else thu = "";

        if (lines_cp.getFri() == 1) {
            fri = "周五";
        }else fri = "";

        if (lines_cp.getSat() == 1) {
            sat = "周六";
        }else sat = "";

        if (lines_cp.getSun() == 1) {
            sun = "周日";
        }else sun = "";

        String strCycle = mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " +sun;

        return strCycle;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Start and end results copy the picked address into lines_cp and its label. A
		// verification result sends the update.
		switch(requestCode) {
			case AC_ADDR_START:
				if(Activity.RESULT_OK == resultCode)
				{
					// When the result is RESULT_OK, data is expected to carry a "TXAddress"
					// parcelable.
					TXAddress addr = data.getExtras().getParcelable("TXAddress");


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
				if(Activity.RESULT_OK == resultCode)
				{
					TXAddress addr = data.getExtras().getParcelable("TXAddress");

					lines_cp.setEnd_province(addr.getProvinceName());
					lines_cp.setEnd_city(addr.getCityName());
					lines_cp.setEnd_title(addr.getTitle());
					lines_cp.setEnd_address(addr.getStreet());
					lines_cp.setEnd_lng(addr.getLongitude());
					lines_cp.setEnd_lat(addr.getLatitude());

					m_end.setText(addr.getTitle());
				}
				break;
			case AC_PASSENGER_VERIFICATION:

				if(Activity.RESULT_OK == resultCode)
				{
					// Line type 3 is sent after verification, while a direct submit sends 4.
					lines_cp.setLine_type(3);
					lines_cp.setUser_mobile(m_app.GetUser().getMobile());
					lines_cp.setUser_id(m_app.GetUser().getId());

					//获得参数
					params.put("userid", m_app.GetUser().getId());
					params.put("token", m_app.GetUser().getToken());

					fastjson_helper helper = new fastjson_helper();
					String jsonString = helper.serialize(lines_cp);
					params.put("params", jsonString);
					//发送数据请求
					TXAsyncHttpClient.post(m_modifyURL, params, responseHandler);

				}
				break;
			default:
				break;
		}

		// Runs for every request code, including cancelled results, so the button state always
		// reflects lines_cp.
		CheckSubmit();
		//如果起始地点与终点都得到了地址，则算出路途之间的距离
		if(lines_cp.getStart_address() != null && lines_cp.getEnd_address() != null){
			NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(),
					lines_cp.getStart_lng());
			NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(),
					lines_cp.getEnd_lng());
			m_startPoints.clear();
			m_endPoints.clear();
			m_startPoints.add(ptStart);
			m_endPoints.add(ptEnd);

			// A false return means the request could not be started. On success the distance is
			// stored later by onCalculateRouteSuccess, so a submit sent before that callback
			// carries the previous distance.
			if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null,
					AMapNavi.DrivingDefault)) {
				Toast.makeText(context,"计算起终点距离失败，请稍候再试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Handles the update reply.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	        String rc = new  String(responseBody);
	        // An intent with no extras is returned as the result.
	        Intent intent = new Intent();
	        try {
		        tx_errorcode t = fastjson_helper.deserialize(rc, tx_errorcode.class);

		        if(t.getErrorcode() != null){
			        Toast.makeText(TXApplication.GetApp(), t.getErrormsg(), Toast.LENGTH_SHORT).show();
			        return;
		        }
			    // A response that parses without an error code ends the screen with RESULT_OK; an
			    // error message is toasted and the screen stays open.
			    setResult(RESULT_OK, intent);
			    finish();
	        } catch (Exception e) {
	        }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	        Toast.makeText(context, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
        }
    };


	@Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {
	}

	/**
	 * This is used with ListDialog in multiple choice mode
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values, int[] indices, int requestCode) {
		if(requestCode == REQUEST_LIST_MULTIPLE){
			StringBuilder sb = new StringBuilder();
			new TXCycle();

			// Resets the flags, then sets one per selected label; choosing nothing leaves all
			// seven at 0, which CheckSubmit reports.
			ResetCycle();
			for (CharSequence value : values) {
				if (sb.length() > 0) {
					sb.append(", ");
				}

				sb.append(value);
				// Matching is done on label text, so these strings must equal the items set for
				// the cycle dialog in OnLLClick.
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
			// The label joins the choices with ", ", which differs from the space-joined text
			// getcdCycle shows after a fetch.
			m_cycle.setText(sb);
		}
		// Called for any request code, not only the weekday list.
		CheckSubmit();
	}



	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Reacts only to REQUEST_SIMPLE_DIALOG, which this screen's handlers never use as a
		// request code.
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
	 * This is called when Negative button is clicked
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Date date) {
		switch(requestCode){
			case REQUEST_TIME_PICKER_BACK:
				m_backTime.setText("NO");
				lines_cp.setEnd_time("NO");
				break;
			default:
				break;
		}

		CheckSubmit();
	}

	/**
	 * This is called when Positive button is clicked
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode, Date date) {
		Calendar calendar = Calendar.getInstance();
		int hour;
		int minute;
		String strSpan;
		String strHour;
		String strMinute;
		String strHourMinute;

		switch(requestCode){

			case REQUEST_TIME_PICKER:
				//设置到达时间的时段、时间
				calendar.setTime(date);
				// Only the Date is kept in startdate; the model gets the formatted text below.
				startdate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				strSpan = TXCommon.GetTimeName(hour);
				strHour = TXCommon.Format2Byte(hour);
				strMinute = TXCommon.Format2Byte(minute);
				strHourMinute = String.format("%s:%s", strHour, strMinute);
				//设置时间表示
				lines_cp.setStart_time(strHourMinute);

				strHourMinute = String.format("%s %s点%s分 上班", strSpan, strHour, strMinute);

				m_endTime.setText(strHourMinute);
				break;
			case REQUEST_TIME_PICKER_BACK:
				//设置从终点返回起点的时间
				calendar.setTime(date);
				// Keeps the confirmed return Date; lines_cp receives the formatted text instead.
				enddate = date;
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				strSpan = TXCommon.GetTimeName(hour);
				strHour = TXCommon.Format2Byte(hour);
				strMinute = TXCommon.Format2Byte(minute);
				//设置时间表示
				strHourMinute = String.format("%s:%s", strHour, strMinute);
				lines_cp.setEnd_time(strHourMinute);
				strHourMinute = String.format("%s %s点%s分 下班", strSpan, strHour, strMinute);
				//设置下班时间段表示
				m_backTime.setText(strHourMinute);
				break;
			default:
				break;
		}
		CheckSubmit();
	}

	/**
	 * Each row click starts the matching picker; its result comes back through onActivityResult or
	 * one of the dialog callbacks.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();
			switch(v.getId()){
				case R.id.ll_start:
					// The "address_type" extra is the title the address picker shows, which asks
					// where the trip starts.
					Intent intentStart = new Intent(ReleaseCPBModifyActivity.this.context, SelectAddressActivity.class);
					bd.putString("address_type", "从哪里出发？");
					intentStart.putExtras(bd);
					startActivityForResult(intentStart, AC_ADDR_START);
					break;
				case R.id.ll_end:
					Intent intent_end = new Intent(ReleaseCPBModifyActivity.this.context, SelectAddressActivity.class);
					bd.putString("address_type", "要到哪儿去？");
					intent_end.putExtras(bd);
					startActivityForResult(intent_end, AC_ADDR_END);
					break;
				case R.id.ll_cycle:
					// Mon–Fri (indices 0–4) are pre-checked every time, whatever the current flags
					// in lines_cp are.
					m_cycleDlg.setTitle("每周几拼车？");
					m_cycleDlg.setItems(new String[] {"周一","周二","周三","周四","周五","周六","周日"});
					m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
					m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					m_cycleDlg.setConfirmButtonText(android.R.string.ok);
					m_cycleDlg.setCancelButtonText(android.R.string.cancel);
					m_cycleDlg.setCheckedItems(new int[] {0,1,2,3,4});
					m_cycleDlg.show();
					break;
				case R.id.ll_end_time:
					// The picker starts at 8:30 today; only its hour and minute are used by the
					// callback.
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH), 8,30);
					m_timePicker.setDate(calendar.getTime());
					m_timePicker.setTitle("设置上班时间");
					m_timePicker.setPositiveButtonText(android.R.string.ok);
					m_timePicker.setNegativeButtonText(android.R.string.cancel);
					m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
					m_timePicker.show();
					break;
				case R.id.ll_back_time:
					// Starts at 17:30, and the negative button is relabelled "no carpool after
					// work", which makes the negative callback store "NO".
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH), 17, 30);
					m_timePicker.setDate(calendar.getTime());
					m_timePicker.setTitle("设置下班时间");
					m_timePicker.setPositiveButtonText(android.R.string.ok);
					m_timePicker.setNegativeButtonText("下班不拼车");
					m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
					m_timePicker.show();
					break;
			}
		}
	};

    // 点击提交按钮
    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        // A real name that is non-null, non-empty and not the text "null" allows a direct update
        // with line type 4. Otherwise the verification screen opens and its OK result sends the
        // update.
        public void onClick(View view) {

	        if(m_app.GetUser().getReal_name() != null &&
						!m_app.GetUser().getReal_name().equals("") &&
						!m_app.GetUser().getReal_name().equals("null")){

		        //设置类型
		        lines_cp.setLine_type(4);
		        lines_cp.setUser_mobile(m_app.GetUser().getMobile());
		        lines_cp.setUser_id(m_app.GetUser().getId());

		        //获得参数
		        params.put("userid", m_app.GetUser().getId());
		        params.put("token", m_app.GetUser().getToken());

		        fastjson_helper helper = new fastjson_helper();
		        String jsonString = helper.serialize(lines_cp);
		        params.put("params", jsonString);
		        //发送数据请求
		        TXAsyncHttpClient.post(m_modifyURL, params, responseHandler);
	        }else{
            //提交人的真实身份不存在时，提示设置身份
            Intent intent = new Intent(ReleaseCPBModifyActivity.this.context, PassengerVerificationActivity.class);
            startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
	        }
        }
    };


	// 检查点击按钮是否有效
	private boolean CheckSubmit(){
		boolean bSubmit = true;

		//判断地址是否填写完整
		if(lines_cp.getStart_address() == null || lines_cp.getEnd_address() == null){
			bSubmit = false;
		}else{
			if(lines_cp.getStart_title() == null || lines_cp.getStart_title().equals("")){
				bSubmit = false;
			}
			if(lines_cp.getEnd_title() == null || lines_cp.getEnd_title().equals("")){
				bSubmit = false;
			}

			//各时间阶段填写完整
			if(lines_cp.getStart_time() == null || lines_cp.getStart_time().equals("")){
				bSubmit = false;
			}
			if(lines_cp.getEnd_time() == null || lines_cp.getEnd_time().equals("")){
				bSubmit = false;
			}
		}
		//判断起点与终点是否完全相同
		if(bSubmit){
			// These equals calls are reached only after the checks above found both titles and
			// addresses non-null; a match needs both title and address to be equal.
			if(lines_cp.getStart_title().equals(lines_cp.getEnd_title()) &&
					lines_cp.getStart_address().equals(lines_cp.getEnd_address())){
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit = false;
			}
			//判断至少选择一项
			if(lines_cp.getMon()+lines_cp.getTue()+ lines_cp.getWed() + lines_cp.getThu() +
					lines_cp.getFri() + lines_cp.getSat() +
					lines_cp.getSun() == 0){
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
		// Inflates the shared main menu; the return value true lets the menu show.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The navigation callbacks are required by AMapNaviListener; this screen uses only route
	 * success and failure.
	 */
	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		// Shows the same message as a failed start in onActivityResult.
		Toast.makeText(context,"计算起终点距离失败，请稍候再试!",
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onCalculateRouteSuccess() {
		// getAllLength is stored as the line's distance; a null path leaves the previous distance
		// in place.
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
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

}
