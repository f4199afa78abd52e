/*
 * Shows nearby trips for the signed-in user. On creation it checks network status and asks the
 * AMap location proxy for updates. When a usable fix arrives, it stores latitude and longitude and
 * posts them, with the user id and token, to a search endpoint chosen by user type, then stops
 * location updates. The response handler hides the progress dialog and parses the reply twice,
 * once as an error code and once as a line list. It then either toasts the server message or fills
 * the list and switches the empty-state views. Tapping a row opens the line detail screen.
 */
package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.LinesAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_lines;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class SearchLinesNearActivity extends FragmentActivity implements
		AMapLocationListener {

	private TXApplication m_app = null;
	private ProgressDialog pd;
	private ListView m_listc = null;
	private TextView m_tv_msg = null;
	private TextView m_tv_title = null;
	private ImageView m_back = null;
	private LinesAdapter m_adapter_c;
	private LinesAdapter m_adapter_o;
	private LocationManagerProxy m_location;
	private List<tx_line_info> m_list_c;
	private List<tx_line_info> m_list_o;
	/**
	 * Latitude and longitude of the last fix handled in onLocationChanged; they stay 0.0 until
	 * then and are sent as strings by GetLinesNet.
	 */
	private double m_lat;
	private double m_lng;
	TXNotifyInfo m_info;
	private ImageView  m_img_radar;
	
	// static 
	private static final int REQUEST_LIST_SIMPLE = 9;
	private static final int REQUEST_LIST_MULTIPLE = 10;
	private static final int REQUEST_LIST_SINGLE = 11;
	private static final int REQUEST_DATE_PICKER = 12;
	private static final int REQUEST_TIME_PICKER = 13;
	private static final int REQUEST_PROGRESS = 1;
	private static final int REQUEST_SIMPLE_DIALOG = 42;

	/**
	 * Replaced by each successful response; the list adapter is built from its lines.
	 */
	private sc_lines scLines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_lines);

		Init();
	}

	// 初始化控件
	private void Init() {
		this.m_tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		this.m_img_radar = (ImageView) this.findViewById(R.id.img_search_radar);
		// The dialog is cancelable so the user can dismiss it; in this class only the success
		// handler and the no-network branch hide it.
		pd = ProgressDialog.show(this, null, "拼命加载中...");
		pd.setCancelable(true);
		
        // A status of 0 is treated as no network: the message and no-network icon are shown, but
        // setup still continues and the location callback ignores fixes while the status stays 0.
        if (TXApplication.GetApp().getNetStatus() == 0) {
			pd.hide();
			this.m_tv_msg.setVisibility(View.VISIBLE);
			this.m_tv_msg.setText("网络状况不佳，请检查网络");
			this.m_img_radar.setVisibility(View.VISIBLE);
			this.m_img_radar.setImageResource(R.drawable.icon_nonet);
		} else {
			this.m_tv_msg.setVisibility(View.GONE);
			this.m_img_radar.setVisibility(View.GONE);
		}
		
		this.m_info = new TXNotifyInfo();
		this.m_list_c = new ArrayList<tx_line_info>();
		this.m_list_o = new ArrayList<tx_line_info>();
		this.m_tv_title = (TextView) this.findViewById(R.id.title);
		this.m_app = (TXApplication) this.getApplication();
		this.m_listc = (ListView) findViewById(R.id.ls_c);
		this.m_listc.setOnItemClickListener(OnListClick);
		this.m_location = LocationManagerProxy.getInstance(this);
		
		// Uses the "lbs" provider with a minimum interval of 60 * 10 * 1000 = 600000 ms and
		// distance -1; results arrive in onLocationChanged(AMapLocation).
		this.m_location.requestLocationData("lbs",
				60 * 10 * 1000, -1, this);
		
		this.m_back = (ImageView) findViewById(R.id.btn_back);
		this.m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only user types 1 and 2 set a title; any other value leaves the layout's title text.
		switch (TXApplication.GetApp().GetUser().getUser_type()) {
		case 1:
			this.m_tv_title.setText("附近乘客");
			break;
		case 2:
			this.m_tv_title.setText("附近车主");
			break;
		}
	}

    // 网络获取附近行程
    private void GetLinesNet() throws JSONException
    {
		// For a user type other than 1 or 2 the URL stays empty and the post is still sent.
		String strURL = "";
		if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
			strURL = "search/searchnearp.htm";
		}

		if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
			strURL = "search/searchneard.htm";
		}

		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());
		// Appending to "" gives the double's string form, e.g. 31.2 becomes "31.2".
		params.add("lat", m_lat + "");
		params.add("lng", m_lng + "");
		// The reply is handled asynchronously by OnResponseHandler, not here.
		TXAsyncHttpClient.post(strURL, params, this.OnResponseHandler);
    }
    
    private final int AC_ADDR_START = 0;
	private final int AC_ADDR_END = 1;

	SearchLinesNearActivity c = this;

	/**
	 * Passes the tapped line's id and type, plus a source tag, to LineDetailActivity inside one
	 * serializable extra named "params".
	 */
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= 0) {
				tx_line_info line = (tx_line_info) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(SearchLinesNearActivity.this,
						LineDetailActivity.class);
				TXSerialParams params = new TXSerialParams();
				
				params.setTarget_from("SearchLinesActivity");
				params.setTarget_line_id(line.getLine_id());
				params.setTarget_line_type(line.getLine_type());
				
				intent.putExtra("params", params);
				startActivity(intent);
			}
		}
	};

	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int rc, Header[] headers, byte[] response) {
			pd.hide();
			String str = new String(response);
			try {
				// The same body is parsed into two shapes; a non-null error code means the server
				// reported a failure, and its message is shown instead of the list.
				tx_errorcode errorcode = fastjson_helper.deserialize(str,
						tx_errorcode.class);
				scLines = fastjson_helper.deserialize(str, sc_lines.class);

				// notify user
				if (errorcode.getErrorcode() != null) {
					Toast.makeText(c.getApplicationContext(),
							errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				} else {//correct

					// An empty result only sets the notify title and text here; the visible
					// empty-state message is set further down.
					if(scLines.getLines().size() == 0){
						m_info.setTitle("附近拼友");
						m_info.setInfo("暂未找到，稍安勿躁");
					}

					// init line
					List<tx_line_info> list = new ArrayList<tx_line_info>();
					list = scLines.getLines();
					m_adapter_c = new LinesAdapter(
							SearchLinesNearActivity.this.getApplicationContext(),
							list);

					// A new adapter is set on every response, so earlier results are replaced
					// rather than merged.
					m_listc.setAdapter(m_adapter_c);
					
					// A non-empty list hides the message and radar and shows the list; an empty
					// one shows the message, worded for the user type.
					if (list.size() > 0) {   //获取到符合条件的车主或顺路乘客
						m_tv_msg.setVisibility(View.GONE);
						m_img_radar.setVisibility(View.GONE);
						m_listc.setVisibility(View.VISIBLE);
						
					} else { //暂无符合条件的车主或顺路乘客
						m_tv_msg.setVisibility(View.VISIBLE);
						m_img_radar.setVisibility(View.VISIBLE);
						m_img_radar.setVisibility(View.VISIBLE);
						
						if (TXApplication.GetApp().GetUser().getUser_type() == 1){  //车主寻乘客
							m_tv_msg.setText("附近暂无乘客，持续寻找中");
						}else{  //乘客寻车主
							m_tv_msg.setText("附近暂无车主，持续寻找中");
							}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response,
				Throwable error) {
			// Only a toast is shown; the view and dialog states are left unchanged.
			Toast.makeText(SearchLinesNearActivity.this.getApplicationContext(),
					"服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The platform Location callbacks do nothing; only the AMapLocation overload below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {

		// A skipped fix returns without removing updates, so the proxy keeps delivering fixes.
		if (TXApplication.GetApp().getNetStatus() == 0 || aLocation == null
				|| aLocation.getAMapException().getErrorCode() != 0) {
			return;
		}
		
		
		String str = aLocation.getPoiName();
		// Coordinates are stored before the place name is checked, so a fix without a name still
		// overwrites them.
		m_lng = aLocation.getLongitude();
		m_lat = aLocation.getLatitude();
		// Only a place name other than "null" or empty triggers the search; otherwise a failure
		// toast is shown and updates continue.
		if (!str.equals("null") && !str.equals("")) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();

			try {
				GetLinesNet();
				// Updates are removed after the request is posted, so only the first accepted fix
				// starts a search; if GetLinesNet throws, removal is skipped.
				m_location.removeUpdates(this);
			} catch (JSONException e) {
			}
		} else {
			Toast.makeText(this, "定位地点失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the proxy from calling back into a destroyed activity.
		m_location.removeUpdates(this);
	}
}
