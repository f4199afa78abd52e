/*
 * Shows lines found near the device's current position and lets the user re-run the search in one
 * of two directions. Init shows a progress dialog, checks network status and starts AMap location
 * updates. The first usable fix stores m_lat/m_lng, starts a search whose type depends on the user
 * type, and stops the updates. Results arrive in searchNearCallBack, which either fills the list
 * or shows an empty message with the radar image. The drop-down panel (toggled through the on
 * flag) starts new searches with the stored coordinates, and tapping a list item opens
 * LineDetailActivity.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.LinesAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.SearchNearLinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索周边车辆
 *
 */
public class SearchNearLinesActivity extends FragmentActivity implements
		AMapLocationListener {

	private TXApplication m_app = null;
	private ListView m_listc = null;
	private TextView m_tv_msg = null;
	private TextView m_tv_title = null;
	private LinearLayout m_back = null;

	private ImageView m_img_radar;

	// 高德地图
	private LocationManagerProxy m_location;
	private LinesAdapter m_adapter_c;
	/**
	 * Alias of this activity, used as the Context for dialogs, the adapter and intents built
	 * inside anonymous listeners.
	 */
	SearchNearLinesActivity c = SearchNearLinesActivity.this;

	/**
	 * Stay at the double default 0.0 until onLocationChanged accepts a fix, so a search started
	 * from the panel before that uses 0.0, 0.0.
	 */
	private double m_lat;// 纬度
	private double m_lng;// 经度

	/**
	 * Replaced by a new dialog on each panel search; searchNearCallBack hides whichever dialog
	 * this field holds when the result arrives.
	 */
	private ProgressDialog pd;// 等待窗口

	private LinearLayout ll_more;
	private ImageView img_more_down;

	private sc_lines scLines;

	private LinearLayout ll_search_term;
	private TranslateAnimation translateAnimation;
	private RotateAnimation rotateAnimation;
	/**
	 * True while the search panel is open; openSearch and closeSearch set it, and OnMoreClick
	 * reads it to decide which one to call.
	 */
	private Boolean on = false;
	private LinearLayout ll_bac_cancel;

	private TextView tv_search_sta_near;//去

	private TextView tv_search_end_near;//回

	private LinearLayout ll_search_sta_near;//去搜索
	private LinearLayout ll_search_end_near;//回搜索

	private TextView tv_more;//更多

	/**
	 * One manager serves every search; GetLinesNet registers searchNearCallBack on it after each
	 * request.
	 */
	private SearchNearLinesManager nearManager = new SearchNearLinesManager();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_near_lines);
		Init();
	}

	/** 初始化 */
	private void Init() {
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_img_radar = (ImageView) findViewById(R.id.img_search_radar);
		// The dialog is shown before the network check; when getNetStatus() is 0 it is hidden at
		// once and the no-network icon and message take its place.
		pd = ProgressDialog.show(c, null, "拼命加载中...");
		pd.setCancelable(true);
		if(TXApplication.GetApp().getNetStatus()==0){
			pd.hide();
			m_tv_msg.setVisibility(View.VISIBLE);
			m_tv_msg.setText("网络状况不佳，请检查网络");
			m_img_radar.setVisibility(View.VISIBLE);
			m_img_radar.setImageResource(R.drawable.icon_nonet);
		}else{
			m_tv_msg.setVisibility(View.GONE);
			m_img_radar.setVisibility(View.GONE);
		}

		m_tv_title = (TextView) findViewById(R.id.title);
		m_app = (TXApplication) getApplication();

		m_listc = (ListView) findViewById(R.id.ls_c);

		m_listc.setOnItemClickListener(OnListClick);

		// 获取位置 以及刷新数据
		m_location = LocationManagerProxy.getInstance(this);
		// Uses the "lbs" provider with an interval of 10 * 60 * 1000 = 600000 ms (ten minutes) and
		// a distance of -1. Updates are removed after the first accepted fix and again in
		// onDestroy.
		m_location.requestLocationData("lbs",
				10 * 60 * 1000, -1, this);

		// 返回
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchNearLinesActivity.this.finish();
			}
		});

		// User type 1 gets the nearby-passengers title and type 2 the nearby-car-owners title;
		// type 0 keeps the layout's title. Searches below are only started for types 1 and 2.
		switch (TXApplication.GetApp().GetUser().getUser_type()) {
			case 1:
				m_tv_title.setText("附近乘客");
				break;
			case 2:
				m_tv_title.setText("附近车主");
				break;
			case 0:

				break;
		}


		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setOnClickListener(OnMoreClick);

		img_more_down = (ImageView) findViewById(R.id.img_more_down);

		ll_search_term = (LinearLayout) findViewById(R.id.ll_search_term);

		ll_bac_cancel = (LinearLayout) findViewById(R.id.ll_bac_cancel);
		// The backdrop shown behind the open panel; tapping it closes the panel.
		ll_bac_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});
		tv_search_sta_near = (TextView) findViewById(R.id.tv_search_sta_near);
		tv_search_end_near = (TextView) findViewById(R.id.tv_search_end_near);
		tv_more = (TextView) findViewById(R.id.tv_more);

		ll_search_sta_near = (LinearLayout) findViewById(R.id.ll_search_sta_near);
		ll_search_sta_near.setOnClickListener(OnSearchClick);
		ll_search_end_near = (LinearLayout) findViewById(R.id.ll_search_end_near);
		ll_search_end_near.setOnClickListener(OnSearchClick);
	}

	/** 打开查询条件 */
	private void openSearch() {
		// Turns the arrow from 0 to 180 degrees about its centre. setFillAfter keeps it flipped
		// after the 500 ms run until closeSearch turns it back.
		rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		on = true;
		// Slides the panel from one panel height above its place (-1 of its own height) down to 0,
		// while the backdrop fades in from 0 to 1 over the same 500 ms.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);

		ll_search_term.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
		alphaAnimation.setDuration(500);

		ll_bac_cancel.setVisibility(View.VISIBLE);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_search_term.setAnimation(translateAnimation);

	}

	/** 关闭查询条件 */
	private void closeSearch() {
		// 动画
		// 启动动画

		rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		on = false;
		// Reverse of openSearch: slides from 0 up to -1 of its own height. Visibility is set to
		// GONE before the animation is attached.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		translateAnimation.setDuration(500);

		ll_search_term.setVisibility(View.GONE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(500);

		ll_bac_cancel.setVisibility(View.GONE);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_search_term.setAnimation(translateAnimation);
	}

	/**
	 * Copies the chosen option's label into tv_more, colours the chosen option orange (#F4982E)
	 * and the other one black.
	 */
	private void setTVtext_color(TextView tv1,TextView tv2) {
		tv_more.setText(tv1.getText() + "");
		tv1.setTextColor(Color.parseColor("#F4982E"));
		tv2.setTextColor(Color.parseColor("#000000"));
	}


	/** 搜索线路 */
	private void GetLinesNet(int SEARCH_TYPE) throws JSONException {
		nearManager.getNearLines(m_lat, m_lng, SEARCH_TYPE);
		nearManager.setCallBack(searchNearCallBack);
	}

	ICallBack searchNearCallBack = new ICallBack() {

		@Override
		public void success(Object object) {
			//隐藏等待窗
			pd.hide();
			// The result object is cast to sc_lines; this assumes the manager delivers that type
			// on success.
			scLines = (sc_lines) object;
			if (scLines.getLines().size() == 0) {
			}
			List<sc_line_info> lines = new ArrayList<sc_line_info>();
			lines.clear();
			lines = scLines.getLines();
			// Each result builds a fresh LinesAdapter and sets it on the list, replacing the
			// previous results rather than merging with them.
			m_adapter_c = new LinesAdapter(c, lines);
			m_listc.setAdapter(m_adapter_c );

			// A non-empty result hides the message and radar image and shows the list; an empty
			// one shows the message and the radar image.
			if (lines.size() > 0) {
				// 切换显示
				m_tv_msg.setVisibility(View.GONE);
				m_img_radar.setVisibility(View.GONE);
				m_listc.setVisibility(View.VISIBLE);
			}else{
				//切换显示
				m_tv_msg.setVisibility(View.VISIBLE);
				m_img_radar.setVisibility(View.VISIBLE);
				m_img_radar.setVisibility(View.VISIBLE);
				// The empty message reads no passengers nearby for user type 1 and no car owners
				// nearby for any other type.
				if (TXApplication.GetApp().GetUser().getUser_type()==1) {
					m_tv_msg.setText("附近暂无乘客，持续寻找中");
				}else{
					m_tv_msg.setText("附近暂无车主，持续寻找中");
				}
			}

		}

		@Override
		public void failure() {
			Toast.makeText(getApplicationContext(),
					"服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(getApplicationContext(),
					errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
		}

	};

	View.OnClickListener OnSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each tap opens a new progress dialog before the search is sent.
			pd = ProgressDialog.show(c, null, "拼命加载中...");
			pd.setCancelable(true);
			// Search type mapping: user type 1 sends 2 for the first option and 3 for the second;
			// user type 2 sends 0 and 1. For example, a type-2 user tapping the second option
			// calls GetLinesNet(1). Either choice then closes the panel.
			switch (v.getId()) {
				case R.id.ll_search_sta_near:
					setTVtext_color(tv_search_sta_near,tv_search_end_near);
					try {
						if(TXApplication.GetApp().GetUser().getUser_type()==1){
							GetLinesNet(2);
						}
						if(TXApplication.GetApp().GetUser().getUser_type()==2){
							GetLinesNet(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					closeSearch();
					break;
				case R.id.ll_search_end_near:
					setTVtext_color(tv_search_end_near,tv_search_sta_near);
					try {
						if(TXApplication.GetApp().GetUser().getUser_type()==1){
							GetLinesNet(3);
						}
						if(TXApplication.GetApp().GetUser().getUser_type()==2){
							GetLinesNet(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					closeSearch();
					break;
			}
		}
	};

	View.OnClickListener OnMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!on) {
				openSearch();
			} else {
				closeSearch();
			}
		}
	};

	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Guard for a negative position before the row's item is read from the adapter.
			if (position < 0)
				return;

			// The selected row's line id and line type are packed into TXSerialParams, tagged with
			// the origin name "SearchLinesActivity", and passed under the "params" extra.
			sc_line_info sc_line = (sc_line_info) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(c,
					LineDetailActivity.class);
			TXSerialParams params = new TXSerialParams();
			params.setTarget_from("SearchLinesActivity");
			params.setTarget_line_id(sc_line.getLine_id());
			params.setTarget_line_type(sc_line.getLine_type());
			intent.putExtra("params", params);
			startActivity(intent);
		};

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 刚返回不做刷新
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * These platform location callbacks belong to the listener interface and are left empty; only
	 * the AMapLocation overload below handles fixes.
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

	/** 定位信息回调 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored while getNetStatus() is 0. A fix is used only when it is non-null and
		// its AMap error code is 0.
		if(TXApplication.GetApp().getNetStatus()!=0){
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				// Coordinates are stored even when the POI name then fails the check. A name that
				// is empty or the literal text "null" counts as a failed location and gets a toast
				// instead of a search.
				String locationStr = amapLocation.getPoiName();
				m_lng = amapLocation.getLongitude();
				m_lat = amapLocation.getLatitude();
				if (!locationStr.equals("null") && !locationStr.equals("")) {
					// 显示地址
					Toast.makeText(this, locationStr, Toast.LENGTH_LONG).show();
					try {
						// Uses the same type mapping as the first panel option: user type 1 sends
						// 2 and type 2 sends 0.
						if(TXApplication.GetApp().GetUser().getUser_type()==1){
							GetLinesNet(2);
						}
						if(TXApplication.GetApp().GetUser().getUser_type()==2){
							GetLinesNet(0);
						}


						// Stops updates once a named fix has been handled, so the first accepted
						// fix is the only one that triggers a search.
						m_location.removeUpdates(this);
					} catch (JSONException e) {
					}
				} else {
					Toast.makeText(this, "定位地点失败", Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes updates again in case no fix was ever accepted while the screen was open.
		m_location.removeUpdates(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called as a pair so page statistics cover the time
		// this screen is in the foreground.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
