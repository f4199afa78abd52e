/*
 * Lets the user edit an existing commute carpool line: the start and end points, the morning and
 * evening times, the weekdays and the price per rider. On creation it posts two requests. One
 * loads the line named by the "lineid" intent extra into lines_cd and fills the views through
 * autoValue. The other loads the user's car and fuel data into car_attach. Address results, time
 * dialogs and the weekday dialog all write into lines_cd and then call CheckSubmit to enable or
 * disable the submit button. Once both addresses are known, AMap route calculation finds the
 * driving distance and, from the car data, the price cap. Submit sends lines_cd as JSON to the
 * update endpoint.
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
import android.view.View.OnClickListener;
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

/**
 * Hosts the AMap location and navigation callbacks and the dialog-library callbacks, so each
 * dialog result and each route result comes back to this activity and edits the shared lines_cd
 * model.
 */
public class ReleaseCDBModifyActivity extends FragmentActivity implements
		AMapLocationListener,AMapNaviListener, ISimpleDialogListener,
		IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener,
		IMultiChoiceListDialogListener
{
	private ImageView m_back = null;
	private TXApplication m_app=null;
	private final static int REQUEST_PROGRESS = 1;
	/**
	 * Request codes for SelectAddressActivity; onActivityResult matches on them to decide whether
	 * the chosen address is the start or the end.
	 */
	private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;
	private final static int REQUEST_LIST_SIMPLE = 9;
	private final static int REQUEST_LIST_MULTIPLE = 10;
	private final static int REQUEST_LIST_SINGLE_OIL = 11;
	/**
	 * The time dialogs echo their request codes back as the resultCode argument of the two
	 * Date-taking button callbacks, which branch on them.
	 */
	private final static int REQUEST_DATE_PICKER = 12;
	private final static int REQUEST_TIME_PICKER = 13;
	private final static int REQUEST_TIME_PICKER_BACK = 14;
	private final static int REQUEST_LIST_SINGLE_PRICE = 15;

	private LinearLayout m_llStart;
	private LinearLayout m_llEnd;
	private LinearLayout m_llEndTime;
	private LinearLayout m_llBackTime;
	private LinearLayout m_llCycle;
	private LinearLayout m_llPrice;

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

	private Date startdate,enddate;
	/**
	 * One builder serves both time dialogs, so each click case sets the title, date, buttons and
	 * request code again before show; otherwise settings from the previous dialog would carry
	 * over.
	 */
	private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
	private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;

	// 经纬度
	private LocationManagerProxy m_location;
	private AMapNavi m_mapNavi = null; 
	/**
	 * Both lists are cleared before each route calculation, so every calculation uses exactly one
	 * start point and one end point.
	 */
	private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();


	ReleaseCDBModifyActivity context= this;
	/**
	 * Upper bound for the plus button. It stays 0 until autoValue or onCalculateRouteSuccess sets
	 * it, and until then every plus click only shows the range toast.
	 */
	private int m_topPrice = 0;

	/**
	 * Stays null until OilresponseHandler parses a response without an error code;
	 * onCalculateRouteSuccess stores the distance but skips pricing while it is null.
	 */
	private tx_model_car_attach car_attach;
	/**
	 * The model that every handler edits. OnGetResponseHandler swaps in the server's object, so
	 * any edits made to the initial empty instance before that response arrives are lost.
	 */
	tx_app_lines_cd lines_cd;

	/**
	 * Shared by OnGetLine and the submit click, so the update request also carries the userid,
	 * token and line_id put here by OnGetLine.
	 */
	private RequestParams params = new RequestParams();
	private String m_strURL = "release/releasecd.htm";
	private String m_getURL="/search/getlinecd.htm";
	private String m_modifyURL ="/release/updatecd.htm";
	private String m_oilURL="/user/getcarattach.htm";
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_release_cd);

		m_app = (TXApplication) this.getApplication();
		lines_cd = new tx_app_lines_cd();

		Init();
		OnGetLine();
		m_timePicker = TimePickerDialogFragment.createBuilder(this,
				this.getSupportFragmentManager());
		
		m_cycleDlg = ListDialogFragment.createBuilder(context,
				this.getSupportFragmentManager());
		//获取导航引擎实例
		m_mapNavi = AMapNavi.getInstance(this);
		//添加导航监听器
		m_mapNavi.setAMapNaviListener(this);
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		// The car data request is independent of the line request, and the two responses can
		// arrive in either order.
		RequestParams oilparams = new RequestParams();
		oilparams.put("userid", m_app.GetUser().getId());
		oilparams.put("token", m_app.GetUser().getToken());
		TXAsyncHttpClient.post(m_oilURL,oilparams,OilresponseHandler);
	}

	/**
	 * Looks up the views and attaches the shared click listeners; OnLLClick and OnPlusMinusClick
	 * tell the rows and buttons apart by view id.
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
	// 默认为每周一二三四五拼车！
	private void InitCycle() {
		lines_cd.setMon(1);
		lines_cd.setTue(1);
		lines_cd.setWed(1);
		lines_cd.setThu(1);
		lines_cd.setFri(1);
		lines_cd.setSat(0);
		lines_cd.setSun(0);
	}
	/**
	 * Clears all seven day flags so onListItemsSelected can then set only the days that were
	 * chosen.
	 */
	private void ResetCycle()
	{
		TXCycle cycle = new TXCycle();
		lines_cd.setMon(0);
		lines_cd.setTue(0);
		lines_cd.setWed(0);
		lines_cd.setThu(0);
		lines_cd.setFri(0);
		lines_cd.setSat(0);
		lines_cd.setSun(0);
	}
	/**
	 * Asks AMap for location data with this activity as the listener, so fixes arrive in
	 * onLocationChanged(AMapLocation); the start label shows a progress text until then.
	 */
	private void LocationStart() {
		// 开启带地址的定位
		m_start.setText("正在定位起点...");
		m_location = LocationManagerProxy.getInstance(this);
		m_location.requestLocationData(
				"lbs", -1, 15, this);
	}

	private OnClickListener OnLLClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bd = new Bundle();
			Calendar calendar = Calendar.getInstance();
			switch (v.getId()) {
			case R.id.ll_start:
				intent = new Intent(ReleaseCDBModifyActivity.this,
						SelectAddressActivity.class);
				// The prompt travels in the bundle, while the request code tells onActivityResult
				// which end of the line the returned address belongs to.
				bd.putString("address_type", "从哪里出发？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_START);
				break;

			case R.id.ll_end:
				intent = new Intent(ReleaseCDBModifyActivity.this,
						SelectAddressActivity.class);
				bd.putString("address_type", "要到哪儿去？");
				intent.putExtras(bd);
				startActivityForResult(intent, AC_ADDR_END);
				break;

			case R.id.ll_end_time:	
				int Y = calendar.get(Calendar.YEAR);
				int M = calendar.get(Calendar.MONTH);
				int D = calendar.get(Calendar.DAY_OF_MONTH);
				// The dialog opens at today 8:30; only the hour and minute of the picked Date are
				// read later.
				calendar.set(Y, M, D, 8, 30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置上班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText(android.R.string.cancel);
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
				m_timePicker.show();
				break;

			case R.id.ll_back_time:
				int y2 = calendar.get(Calendar.YEAR);
				int m2 = calendar.get(Calendar.MONTH);
				int d2 = calendar.get(Calendar.DAY_OF_MONTH);
				// The dialog defaults to 17:30. Its negative button means no evening carpool, and
				// onNegativeButtonClicked(int, Date) handles it for this request code.
				calendar.set(y2, m2, d2, 17, 30);
				m_timePicker.setDate(calendar.getTime());
				m_timePicker.setTitle("设置下班时间");
				m_timePicker.setPositiveButtonText(android.R.string.ok);
				m_timePicker.setNegativeButtonText("下班不拼车");
				m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
				m_timePicker.show();
				break;

			case R.id.ll_cycle:
				m_cycleDlg.setTitle("每周几拼车？");
				m_cycleDlg.setItems(new String[] { "周一", "周二", "周三",
						"周四", "周五", "周六", "周日" });
				m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
				m_cycleDlg.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				m_cycleDlg.setConfirmButtonText(android.R.string.ok);
				m_cycleDlg.setCancelButtonText(android.R.string.cancel);
				// Monday to Friday are pre-checked on every open, whatever the line's current days
				// are.
				m_cycleDlg.setCheckedItems(new int[] { 0, 1, 2, 3, 4 });
				m_cycleDlg.show();
				break;

			}
		}
	};
	private OnClickListener OnPlusMinusClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current price is read back from the text field, so the field is the only store
			// of the edited price until submit.
			int price = Integer.parseInt(m_price.getText().toString());
			switch (v.getId()) {
			case R.id.btn_plus:
				// Example: with m_topPrice 7 and a price of 7, plus shows "请将价格设置在0-7内" and leaves
				// the price; minus stops at 0.
				if (price >= m_topPrice)
				{
					String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
					Toast.makeText(context, pricetip, Toast.LENGTH_LONG)
							.show();
				}
				else
				m_price.setText(""+(price+1));
				break;
			case R.id.btn_minus:
				if (price>0)
				m_price.setText(""+(price-1));
				break;
			}

		}
	};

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
	 * Copies a successful fix into the start fields of lines_cd, including the district, which the
	 * address-activity path does not set. The fix is successful when its error code is 0.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		TXAddress addr = new TXAddress(); 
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
			
			lines_cd.setStart_province(addr.getProvinceName());
			lines_cd.setStart_city(addr.getCityName());
			lines_cd.setStart_title(addr.getTitle());
			lines_cd.setStart_address(addr.getStreet());
			lines_cd.setStart_lng(addr.getLongitude());
			lines_cd.setStart_lat(addr.getLatitude());
			lines_cd.setStart_district(addr.getDistrictName());

			// The POI name is compared with the literal text "null" as well as with an empty
			// string before the fallback prompt is shown.
			if (str.equals("null") || str.equals(""))
				str = "定位起始地点失败，请手动输入";
			m_start.setText(str);
			// The app-wide local city is updated only when the fix carries a non-empty city that
			// is not the literal "null".
			if (!amapLocation.getCity().equals("null")&&!amapLocation.getCity().equals(""))
				m_app.SetLocalCity(amapLocation.getCity());
			
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ amapLocation.getAMapException().getErrorCode());

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TXAddress addr;
		switch (requestCode) {
		case AC_ADDR_START:
			if (resultCode == Activity.RESULT_OK) {
				 addr = (TXAddress) data.getExtras().getParcelable(
						"TXAddress");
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
			if (resultCode == Activity.RESULT_OK) {
				 addr = (TXAddress) data.getExtras().getParcelable(
						"TXAddress");
				lines_cd.setEnd_province(addr.getProvinceName());
				lines_cd.setEnd_city(addr.getCityName());
				lines_cd.setEnd_title(addr.getTitle());
				lines_cd.setEnd_address(addr.getStreet());
				lines_cd.setEnd_lng(addr.getLongitude());
				lines_cd.setEnd_lat(addr.getLatitude());
				m_end.setText(addr.getTitle());
			}

			break;

		}  
		// Re-evaluated after every result so the submit button follows the current fields.
		CheckSubmit();
		//计算距离
		if (lines_cd.getStart_address()!=null&&lines_cd.getEnd_address()!=null)
		 {
			 NaviLatLng ptStart=new NaviLatLng(lines_cd.getStart_lat(), lines_cd.getStart_lng());
			 NaviLatLng ptEnd=new NaviLatLng(lines_cd.getEnd_lat(), lines_cd.getEnd_lng());
			 m_startPoints.clear();
			 m_endPoints.clear();
			 m_startPoints.add(ptStart);
			 m_endPoints.add(ptEnd);
			 
			 // A false return means the calculation was not started, so neither route callback
			 // will follow; the toast covers that case.
			 boolean mExitr = m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault);
	     	  if (!mExitr)
	     	  {
	     			Toast.makeText(context,"计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG).show();
	     	  }	
		  }
	}

	@Override
	public void onCancelled(int requestCode) {

	}


	@Override
	public void onListItemsSelected(CharSequence[] values,
			int[] selectedPositions, int requestCode) {
		// Only the weekday dialog uses this request code; a check for any other code falls
		// straight through to CheckSubmit.
		if (requestCode == REQUEST_LIST_MULTIPLE) {
			StringBuilder sb = new StringBuilder();
			//先全部清零，再按所选项设置
			TXCycle cycle = new TXCycle();
			// All days are cleared first, so days that were unchecked in the dialog end up 0.
			ResetCycle();
			
			// Example: choosing 周一 and 周三 sets mon and wed to 1, leaves the other five at 0, and
			// shows "周一, 周三".
			for (CharSequence value : values) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(value);

				// Matching is by label, so these strings must stay identical to the items set in
				// OnLLClick.
				if (value.equals("周一"))
					lines_cd.setMon(1);
				if (value.equals("周二"))
					lines_cd.setTue(1);
				if (value.equals("周三"))
					lines_cd.setWed(1);
				if (value.equals("周四"))
					lines_cd.setThu(1);
				if (value.equals("周五"))
					lines_cd.setFri(1);
				if (value.equals("周六"))
					lines_cd.setSat(1);
				if (value.equals("周日"))
					lines_cd.setSun(1);

			}
			m_cycle.setText(sb);
		}

		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// No dialog in this activity uses request code 42, so these two plain button callbacks do
		// nothing for its dialogs.
		if (requestCode == 42) {
			Toast.makeText(context, "Positive button clicked",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onListItemSelected(CharSequence value, int number,
			int requestCode) {
		 
	} 
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == 42) {
			Toast.makeText(ReleaseCDBModifyActivity.this,
					"Negative button clicked", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int resultCode, Date date) {
		switch (resultCode) {

		case REQUEST_TIME_PICKER_BACK:
			// "NO" is non-empty, so CheckSubmit counts the evening time as set and a line with no
			// evening trip can still be submitted.
			m_backTime.setText("NO");
			lines_cd.setEnd_time("NO");
			break;

		}

		CheckSubmit();
	}

	@Override
	public void onPositiveButtonClicked(int resultCode, Date date) {
		String strTimeName;
		String strHour;
		String strMinute;
		String strTime;
		Calendar calendar = Calendar.getInstance();

		switch (resultCode) { 
		// The morning time goes into start_time as hour and minute joined by a colon. The label
		// shows TXCommon.GetTimeName for the hour followed by 上班.
		case REQUEST_TIME_PICKER:
			calendar.setTime(date);
			startdate=date;
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourOfDay);
			strHour = TXCommon.Format2Byte(hourOfDay);
			strMinute = TXCommon.Format2Byte(minute);
			strTime = String.format("%s:%s", strHour, strMinute);
			lines_cd.setStart_time(strTime);
			strTime = String.format("%s %s点%s分 上班", strTimeName, strHour,
					strMinute);
			m_endTime.setText(strTime);
			break;

		// The same formatting as the morning case, but it fills end_time and the evening label,
		// which ends in 下班.
		case REQUEST_TIME_PICKER_BACK:
			calendar.setTime(date);
			enddate=date;
			int hourOfDay2 = calendar.get(Calendar.HOUR_OF_DAY);
			int minute2 = calendar.get(Calendar.MINUTE);
			strTimeName = TXCommon.GetTimeName(hourOfDay2);
			strHour = TXCommon.Format2Byte(hourOfDay2);
			strMinute = TXCommon.Format2Byte(minute2);
			strTime = String.format("%s:%s", strHour, strMinute);
			lines_cd.setEnd_time(strTime);
			strTime = String.format("%s %s点%s分 下班", strTimeName, strHour,
					strMinute);
			m_backTime.setText(strTime);
			break;

		}

		CheckSubmit();
	}

	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		// Copies the price field into lines_cd, marks the line type as 2, stamps the current user,
		// then posts the whole model as JSON to the update URL.
		public void onClick(View view) {

			int price = Integer.parseInt("" + m_price.getText()); 
			lines_cd.setPrice(price); 
			lines_cd.setLine_type(2);
			lines_cd.setUser_mobile(m_app.GetUser().getMobile());
			lines_cd.setUser_id(m_app.GetUser().getId());
			
			params.put("userid", m_app.GetUser().getId());
			params.put("token",m_app.GetUser().getToken());
			fastjson_helper jsonhelper = new fastjson_helper();
			String jsonString = jsonhelper.serialize(lines_cd);
			params.put("params",jsonString);
			TXAsyncHttpClient.post(m_modifyURL,params,responseHandler);
		}
	};
	
	 /**
	  * On a parsed response the activity always returns RESULT_OK and finishes, after a toast if
	  * the envelope has an error code. If parsing throws, the exception is swallowed and the
	  * activity stays open.
	  */
	 AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
              String response = new String(responseBody);
        	  Intent intent = new Intent();
        	  try {
				  
                tx_errorcode errorcode = fastjson_helper.deserialize(response, tx_errorcode.class);
                if (errorcode.getErrorcode()!=null)
           			Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();

                ReleaseCDBModifyActivity.this.setResult(Activity.RESULT_OK, intent);
                ReleaseCDBModifyActivity.this.finish();
				
        	  } catch (Exception e) { 
              }		 
          }

		  @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			  	Toast.makeText(context, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();

          }
	  };

	  
	 /**
	  * Loads the user's car and fuel data used for pricing. On an error code it toasts, and
	  * car_attach stays as it was.
	  */
	 AsyncHttpResponseHandler OilresponseHandler = new AsyncHttpResponseHandler() {
           @Override
           public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
               String response = new String(responseBody);
               try { 
            	   tx_errorcode errorcode = fastjson_helper.deserialize(response, tx_errorcode.class);
                   if (errorcode.getErrorcode()!=null)
                    	Toast.makeText(ReleaseCDBModifyActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                   else
                	   car_attach= fastjson_helper.deserialize(response, tx_model_car_attach.class);
               } catch (Exception e) { 

               }
           }

           @Override
           public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

           }
       };
 
       
	/**
	 * Requests the line to edit, identified by the "lineid" string extra of the launching intent;
	 * the response goes to OnGetResponseHandler.
	 */
	private void OnGetLine()
	{
		Intent intent = getIntent();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		params.put("line_id", intent.getStringExtra("lineid"));
		TXAsyncHttpClient.post(m_getURL, params, OnGetResponseHandler);
	}
	
	 AsyncHttpResponseHandler OnGetResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = new String(responseBody);
            try {
            	
            	tx_errorcode errorcode = fastjson_helper.deserialize(response, tx_errorcode.class);
				// The same response body is parsed twice, once as the error envelope and once as
				// the line detail. lines_cd is replaced by the server's line and autoValue runs only
				// when no error code came back.
				sc_line_cd_detail line=fastjson_helper.deserialize(response, sc_line_cd_detail.class);
				if (errorcode.getErrorcode()!=null)
        			Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
				else {
					lines_cd = line.getLine();
					autoValue();
				}
        	} catch (Exception e) { 

            }      
        }
 
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };  
 	   
    /**
     * Fills every view from the loaded line and takes the price cap from its stored top_price, so
     * the plus button works before any new route is calculated.
     */
    private void autoValue()
    { 
    	
		m_start.setText(lines_cd.getStart_title());
		m_end.setText(lines_cd.getEnd_title());
		m_endTime.setText(lines_cd.getStart_time());
		m_backTime.setText(lines_cd.getEnd_time());
		m_cycle.setText(getcdCycle(lines_cd));
		m_price.setText(""+lines_cd.getPrice());
    	m_topPrice = lines_cd.getTop_price();
		// The distance is in metres and shown in kilometres with one decimal, for example 12345
		// becomes "12.3公里".
		String str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次",
				lines_cd.getDistance()/1000.0, m_topPrice);
		m_priceMsg.setText(str); 
		// Submit is enabled without calling CheckSubmit, so the loaded line can be sent back
		// unchanged.
		m_btnSubmit.setEnabled(true);
    } 
    
    /**
     * Builds the weekday text with an empty slot for each unset day, and the space separators
     * remain. For example, Mon and Wed only gives "周一  周三" followed by four spaces.
     */
    public String getcdCycle(tx_app_lines_cd lines_cd)
    {
    	String mon="";
    	if (lines_cd.getMon()==1)
    		mon="周一";
    	String tue="";
    	if (lines_cd.getTue()==1)
    		tue="周二";
    	String wed="";
    	if (lines_cd.getWed()==1)
    		wed="周三";
    	String thu="";
    	if (lines_cd.getThu()==1)
    		thu="周四";
    	String fri="";
    	if (lines_cd.getFri()==1)
    		fri="周五";
    	String sat="";
    	if (lines_cd.getSat()==1)
    		sat="周六";
    	String sun="";
    	if (lines_cd.getSun()==1)
    		sun="周日";
    	return mon+" "+tue+" "+wed+" "+thu+" "+fri+" "+sat+" "+sun;
    }
    
	/**
	 * Returns true and enables submit only if both addresses are non-null, both titles and both
	 * times are non-empty, the two ends differ, and at least one weekday is set.
	 */
	private boolean CheckSubmit() {
		boolean bSubmit = true;

		if (lines_cd.getStart_address()==null||lines_cd.getEnd_address()==null)
			bSubmit = false;
		else
		{
			if (lines_cd.getStart_title() == null || lines_cd.getStart_title().equals(""))
				bSubmit = false;
			if (lines_cd.getEnd_title() == null || lines_cd.getEnd_title().equals(""))
				bSubmit = false;
			if (lines_cd.getStart_time() == null || lines_cd.getStart_time().equals(""))
				bSubmit = false;
			if (lines_cd.getEnd_time() == null || lines_cd.getEnd_time().equals(""))
				bSubmit = false;
		}
		
		if (bSubmit)
		{
			// The two ends count as the same only when both the title and the street address
			// match.
			if ((lines_cd.getStart_title().equals(lines_cd.getEnd_title())) && (lines_cd.getStart_address().equals(lines_cd.getEnd_address())))
			{
				Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
				bSubmit=false;
			}
			// The day flags are 0 or 1, so a sum of 0 means no weekday was selected; the prompt
			// replaces the weekday text.
			if ((lines_cd.getMon()+lines_cd.getTue()+lines_cd.getWed()+lines_cd.getThu() +lines_cd.getFri() +lines_cd.getSat()+ lines_cd.getSun())==0)
			{
				m_cycle.setText("请至少选择一项。");
				bSubmit=false;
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
	/**
	 * Called by AMap when a started route calculation fails; it shows the same message as a
	 * calculation that could not be started.
	 */
	@Override
	public void onCalculateRouteFailure(int arg0) {
		Toast.makeText(context,"计算起终点距离失败，请稍候再试!",Toast.LENGTH_LONG).show();
	}
	/**
	 * Stores the route length as the line distance, then derives the price cap from the car's fuel
	 * use and fuel price.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath=m_mapNavi.getNaviPath();
		if(naviPath==null){
			return;
		}
		lines_cd.setDistance(naviPath.getAllLength());
	
		double oilPrice;
		if (car_attach==null)
			return;
		// Oil type 0 selects the 93 fuel price; any other value selects the 97 price.
		if (car_attach.getCar_oil_type()==0)
			oilPrice=car_attach.getCar_oil_price_93();
		else
			oilPrice=car_attach.getCar_oil_price_97();
		int oil=car_attach.getCar_oil();
		double attachPrice=car_attach.getCar_attach_price();

		int distance=lines_cd.getDistance();

		// Fuel cost for the trip is split in half, then the attach factor is added and the result
		// rounded up. Example: oil 8, price 7.0, 20000 m and attach 0.2 give 0.08 × 7 × 20 / 2 =
		// 5.6, then 5.6 × 1.2 = 6.72, which rounds up to 7.
		double dUpPrice = (oil / 100.0) * oilPrice * (distance / 1000.0) / 2.0;
		int upPrice = (int) Math.ceil(dUpPrice * (1.0 + attachPrice));
		// Very short trips are still capped at a minimum of 3, for example when the formula gives
		// 1.
		if (upPrice<3)
			upPrice=3;
		 m_topPrice = upPrice;
		 lines_cd.setTop_price(upPrice);
		 
		 // The price field is reset to the new cap, which overwrites any price the user set before
		 // the route finished.
		 String str = String.format("%d", upPrice);
		 m_price.setText(str);
		
		 str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次",
					distance / 1000.0, upPrice);
		m_priceMsg.setText(str); 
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
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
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
}
