/*
 * Shows one route's details: its start and end titles, times, weekday cycle, distance, price, car
 * info, the owner's name, mobile and avatar, plus start and end markers on a map. onCreate reads
 * the TXSerialParams passed in, binds the views and gets the map. Each time the window gains
 * focus, LineDetailManager fetches the line as JSON. The reply is parsed into one of two detail
 * types by line type, and one of four DecodeJson methods fills the views, m_user_chat_with and the
 * route points before placing markers. AddMarkers and onMapLoaded share m_bCameraMoved so the
 * camera is fitted to the route once. The avatar opens a profile and the submit button opens a
 * chat.
 */
package com.melsator.txapp.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXFragmentActivity;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LineDetailManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.c_lines_ap;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_ad_detail;
import com.melsator.txapp.model.sc_line_ap_detail;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.utils.fastjson_helper;

import org.json.JSONException;

public class LineDetailActivity extends TXFragmentActivity implements AMap.OnMapLoadedListener {
	//所有控件
	private TextView m_tv_start_title;
	/**
	 * This and the start title view also supply the marker titles, because AddMarkers reads their
	 * current text; the DecodeJson methods set them before calling it.
	 */
	private TextView m_tv_end_title;
	private TextView m_tv_distance;
	private TextView m_tv_price;
	/**
	 * Replaces m_tv_distance for line types 3 and 4, with its text set to 20sp.
	 */
	private TextView m_tv_cp_distance;
	private TextView m_tv_car_info;
	private TextView m_tv_start_time;
	private TextView m_tv_end_time;
	private TextView m_tv_cycle;
	private TextView m_tv_user_name;
	private TextView m_tv_mobile;
	private LinearLayout m_ll_car_info;
	private LinearLayout m_ll_car_bottom_line;
	private ImageView m_img_head_photo;
	private TextView m_btn_submit;
	//上一个activity携带的参数
	private TXSerialParams m_params;


	private TXApplication m_app = null;
	//发布顺风车的userid
	private String m_line_user_id = "";
	/**
	 * Set together with m_line_user_id by each DecodeJson method; the id is compared with the
	 * signed-in user's id to decide whether the chat button stays enabled.
	 */
	private String m_line_user_mobile = "";
	private ImageLoader m_imageLoader;

	/**
	 * Created already showing in onCreate; it is hidden when a parsed response is handled or when
	 * the map finishes loading, whichever comes first.
	 */
	private ProgressDialog pd;
	LineDetailActivity m_activity = this;

	private MapView m_mapView = null;
	private AMap m_aMap = null;
	/**
	 * Both points stay null until a DecodeJson method runs, which is why onMapLoaded checks them
	 * before using them.
	 */
	private LatLng m_start_pos = null;
	private LatLng m_end_pos = null;
	/**
	 * Shared by AddMarkers and onMapLoaded so that only the first of them with both points moves
	 * the camera.
	 */
	private boolean m_bCameraMoved = false;
	private LinearLayout m_back = null;
	
	/**
	 * Filled field by field by the DecodeJson methods and serialized into the chat intent by
	 * OnSubmit; before a response it holds only what its constructor sets.
	 */
	private c_user m_user_chat_with = new c_user();

	private LineDetailManager lineDetailManager = new LineDetailManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail);
		checkNet(this);
		this.m_app = (TXApplication)this.getApplication();
		// Cancelable, so the user can dismiss the dialog with back if no response ever hides it.
		pd = ProgressDialog.show(this, null, "拼命加载中...");
		pd.setCancelable(true);
		//获取从上一个页面的参数
		initPrevData();
		m_imageLoader = ImageLoader.getInstance();
		Init();

		// 显示地图
		if (m_aMap == null) {
			SupportMapFragment mapFragment =
					(SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
			m_aMap = mapFragment.getMap();
			m_aMap.setOnMapLoadedListener(this);
		}
		m_back = (LinearLayout)findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Binds every view the DecodeJson methods write to and attaches the avatar and submit click
	 * handlers; it has to run before any response callback touches these fields.
	 */
	private void Init()
	{
		pd.show();
		m_tv_price = (TextView) findViewById(R.id.tv_price);
		m_tv_distance = (TextView) findViewById(R.id.tv_distance);
		m_tv_cp_distance = (TextView) findViewById(R.id.tv_cp_distance);
		m_tv_car_info = (TextView) findViewById(R.id.tv_car_info);
		m_tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		m_tv_end_time = (TextView) findViewById(R.id.tv_end_time);

		m_tv_start_title = (TextView) findViewById(R.id.tv_start_title);
		m_tv_end_title = (TextView) findViewById(R.id.tv_end_title);
		m_tv_cycle = (TextView) findViewById(R.id.tv_cycle);
		m_tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		m_tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		m_img_head_photo = (ImageView) findViewById(R.id.img_head_photo);
		m_img_head_photo.setOnClickListener(onImgClick);
		m_btn_submit = (TextView) findViewById(R.id.btn_submit);
		m_ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
		m_ll_car_bottom_line = (LinearLayout) findViewById(R.id.ll_car_bottom_line);
		m_btn_submit.setOnClickListener(OnSubmit);

	}
	/**
	 * Opens OtherUserInfoActivity with userid_target, which stays null until a detail response has
	 * been parsed, so a tap before then sends a null extra.
	 */
	View.OnClickListener onImgClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LineDetailActivity.this,OtherUserInfoActivity.class);
			intent.putExtra("userid_target", userid_target);
			startActivity(intent);
		}
	};
	private String userid_target;
	/**
	 * Reads the TXSerialParams stored under "params"; if the intent has no such extra, m_params
	 * stays null.
	 */
	public void initPrevData()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			m_params = (TXSerialParams)intent.getSerializableExtra("params");
		}
	}

	/**
	 * Callers must set m_start_pos, m_end_pos and both title views first. The start and end
	 * markers get their own drawables and titles, and the camera fit happens only while
	 * m_bCameraMoved is false.
	 */
	private void AddMarkers()
	{
		MarkerOptions start_marker = new MarkerOptions(); // 画点标记
		MarkerOptions end_marker = new MarkerOptions(); // 画点标记
		start_marker.position(m_start_pos);
		start_marker.title(m_tv_start_title.getText() + "");// 标题
		start_marker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_start));// 图标
		end_marker.position(m_end_pos);
		end_marker.title(m_tv_end_title.getText() + "");// 标题
		end_marker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mark_end));// 图标
		m_aMap.addMarker(start_marker);
		m_aMap.addMarker(end_marker);
		if (!m_bCameraMoved) {
			// The bounds hold just the two points, so the view spans the route's corners plus a
			// padding of 2.
			LatLngBounds bounds = new LatLngBounds.Builder().include(m_start_pos).include(m_end_pos).build();
			// Move camera.
			m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));
			m_bCameraMoved = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && m_aMap != null) {
			try {
				GetLineNet();
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Sends the request described by m_params and handles the reply as a JSON string in the
	 * callback. Success fills the screen, failure shows a fixed busy message, and error shows the
	 * server's message from sc_errorcode.
	 */
	private void GetLineNet() throws JSONException {
		lineDetailManager.getLines(m_params);
		lineDetailManager.setCallBack(new ICallBack() {
			public void success(Object object) {
				c_lines_ad lines_ad = null;
				c_lines_ap lines_ap = null;
				sc_line_ad_detail cd_detail = null;
				sc_line_ap_detail cp_detail = null;
				String rc = (String) object;
				try {
					// Types 1 and 2 share the sc_line_ad_detail shape and every other type uses
					// sc_line_ap_detail; the parse is chosen here and the rendering in the four
					// checks below.
					if (m_params.getTarget_line_type() == 1 || m_params.getTarget_line_type() == 2) {
						cd_detail = fastjson_helper.deserialize(rc, sc_line_ad_detail.class);
						lines_ad = fastjson_helper.deserialize(rc, sc_line_ad_detail.class).getLine();
						userid_target = lines_ad.getUser_id();
					} else {
						cp_detail = fastjson_helper.deserialize(rc, sc_line_ap_detail.class);
						lines_ap = fastjson_helper.deserialize(rc, sc_line_ap_detail.class).getLine();
						userid_target = lines_ap.getUser_id();
					}
					pd.hide();
					String head_url = null;
					// For a type outside 1 to 4, no DecodeJson method runs and head_url stays null
					// when passed to displayImage.
					if (m_params.getTarget_line_type() == 1) {
						DecodeJsonCD(cd_detail, lines_ad);
						head_url = String.format("http://carpool.example/upload/images/headphoto/%s", cd_detail.getHead_photo());
					}
					if (m_params.getTarget_line_type() == 2) {
						DecodeJsonOD(cd_detail, lines_ad);
						head_url = String.format("http://carpool.example/upload/images/headphoto/%s", cd_detail.getHead_photo());
					}
					if (m_params.getTarget_line_type() == 3) {
						DecodeJsonCP(cp_detail, lines_ap);
						head_url = String.format("http://carpool.example/upload/images/headphoto/%s", cp_detail.getHead_photo());
					}
					if (m_params.getTarget_line_type() == 4) {
						DecodeJsonOP(cp_detail, lines_ap);
						head_url = String.format("http://carpool.example/upload/images/headphoto/%s", cp_detail.getHead_photo());
					}

					// Loads the avatar through the shared ImageLoader with the app-wide display
					// options.
					m_imageLoader.displayImage(head_url, m_img_head_photo, TXApplication.GetApp().getImageOptions());

					// m_line_user_id was set by the DecodeJson call above. When it equals the
					// signed-in user's id, the chat button is disabled so users cannot start a
					// chat about their own line.
					if (m_line_user_id.equals(TXApplication.GetApp().GetUser().getId())) {
						m_btn_submit.setEnabled(false);
					}

				} catch (Exception e) {
				}
			}
			public void failure() {
				Toast.makeText(LineDetailActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
			}
			public void error(sc_errorcode errorcode) {
				Toast.makeText(LineDetailActivity.this.getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Each of the seven flags counts only when it equals 1. Every slot is joined with a space,
	 * even an empty one, so the result always contains six separators. With only Monday and
	 * Wednesday set, it gives "周一", two spaces, "周三", then four trailing spaces.
	 */
	public String getcdCycle(c_lines_ad lines_cd) {
		String mon = "";
		if(lines_cd.getMon() == 1)
			mon = "周一";
		String tue = "";
		if(lines_cd.getTue() == 1)
			tue = "周二";
		String wed = "";
		if(lines_cd.getWed() == 1)
			wed = "周三";
		String thu = "";
		if(lines_cd.getThu() == 1)
			thu = "周四";
		String fri = "";
		if(lines_cd.getFri() == 1)
			fri = "周五";
		String sat = "";
		if(lines_cd.getSat() == 1)
			sat = "周六";
		String sun = "";
		if(lines_cd.getSun() == 1)
			sun = "周日";
		return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
	}

	/**
	 * Same construction as getcdCycle, reading the flags from a c_lines_ap instead.
	 */
	public String getcpCycle(c_lines_ap lines_cp) {
		String mon = "";
		if(lines_cp.getMon() == 1)
			mon = "周一";
		String tue = "";
		if(lines_cp.getTue() == 1)
			tue = "周二";
		String wed = "";
		if(lines_cp.getWed() == 1)
			wed = "周三";
		String thu = "";
		if(lines_cp.getThu() == 1)
			thu = "周四";
		String fri = "";
		if(lines_cp.getFri() == 1)
			fri = "周五";
		String sat = "";
		if(lines_cp.getSat() == 1)
			sat = "周六";
		String sun = "";
		if(lines_cp.getSun() == 1)
			sun = "周日";
		return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
	}

	/**
	 * Used for line type 1: it records the line owner's id and mobile, fills the price, distance,
	 * car info, times, titles, cycle and "车主·" name. It then sets the route points, fills
	 * m_user_chat_with as user type 1 and places the markers.
	 */
	private void DecodeJsonCD(sc_line_ad_detail cd_detail, c_lines_ad lines_cd) throws JSONException {
		m_line_user_id = lines_cd.getUser_id();
		m_line_user_mobile = lines_cd.getUser_mobile();

		m_tv_price.setText("" + (lines_cd.getPrice()));
		// The line's distance is divided by 1000 and rounded up, so 12300 becomes 12.3 and is
		// shown as "共13公里", while 12000 stays 12.
		double dis = (lines_cd.getDistance() / 1000.0);
		int distance = (int) Math.ceil(dis);
		String str = String.format("共%d公里", distance);
		m_tv_distance.setText(str);
		m_tv_car_info.setText(cd_detail.getCar_info());
		m_tv_start_time.setText("上班时间："+lines_cd.getStart_time());
		m_tv_end_time.setText("下班时间："+lines_cd.getEnd_time());
		m_tv_start_title.setText(lines_cd.getStart_title());
		m_tv_end_title.setText(lines_cd.getEnd_title());
		m_tv_cycle.setText(getcdCycle(lines_cd));
		m_tv_user_name.setText("车主·" + cd_detail.getUser_name());
		m_tv_mobile.setText(m_line_user_mobile);

		double start_lat = lines_cd.getStart_lat();
		double start_lng = lines_cd.getStart_lng();
		double end_lat = lines_cd.getEnd_lat();
		double end_lng = lines_cd.getEnd_lng();

		m_start_pos = new LatLng(start_lat, start_lng);
		m_end_pos = new LatLng(end_lat,end_lng);

		m_user_chat_with.setTx_user_id(m_line_user_id);
		m_user_chat_with.setNick(cd_detail.getUser_name());
		m_user_chat_with.setHeadIcon(0);
		m_user_chat_with.setMobile(m_line_user_mobile);
		m_user_chat_with.setHead_photo(cd_detail.getHead_photo());
		// Sex comes from the nickname: a name containing "先生" is set to "男", and every other name
		// to "女".
		if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
			m_user_chat_with.setSex("男");
		} else {
			m_user_chat_with.setSex("女");
		}
		m_user_chat_with.setUser_type(1);

		// AddMarkers has to come last because it reads the title views and the points set above.
		AddMarkers();
	}

	/**
	 * Used for line type 2, with the same steps and values as DecodeJsonCD, including user type 1.
	 */
	private void DecodeJsonOD(sc_line_ad_detail cd_detail, c_lines_ad lines_cd) throws JSONException {
		m_line_user_id = lines_cd.getUser_id();
		m_line_user_mobile = lines_cd.getUser_mobile();

		m_tv_price.setText(""+(lines_cd.getPrice()));
		double dis = (lines_cd.getDistance() / 1000.0);
		int distance = (int) Math.ceil(dis);
		String str = String.format("共%d公里", distance);
		m_tv_distance.setText(str);
		m_tv_car_info.setText(cd_detail.getCar_info());
		m_tv_start_time.setText("上班时间："+lines_cd.getStart_time());
		m_tv_end_time.setText("下班时间："+lines_cd.getEnd_time());
		m_tv_start_title.setText(lines_cd.getStart_title());
		m_tv_end_title.setText(lines_cd.getEnd_title());
		m_tv_cycle.setText(getcdCycle(lines_cd));
		m_tv_user_name.setText("车主·" + cd_detail.getUser_name());
		m_tv_mobile.setText(m_line_user_mobile);

		double start_lat = lines_cd.getStart_lat();
		double start_lng = lines_cd.getStart_lng();
		double end_lat = lines_cd.getEnd_lat();
		double end_lng = lines_cd.getEnd_lng();

		m_start_pos = new LatLng(start_lat, start_lng);
		m_end_pos = new LatLng(end_lat,end_lng);

		m_user_chat_with.setTx_user_id(m_line_user_id);
		m_user_chat_with.setNick(cd_detail.getUser_name());
		m_user_chat_with.setHeadIcon(0);
		m_user_chat_with.setMobile(m_line_user_mobile);
		m_user_chat_with.setHead_photo(cd_detail.getHead_photo());
		if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
			m_user_chat_with.setSex("男");
		} else {
			m_user_chat_with.setSex("女");
		}
		m_user_chat_with.setUser_type(1);

		AddMarkers();
	}

	/**
	 * Used for line type 3: the distance goes to the larger cp distance view, and the name gets
	 * the "乘客·" prefix. m_user_chat_with gets user type 2, and the price, car-info and car
	 * bottom-line rows are hidden.
	 */
	private void DecodeJsonCP(sc_line_ap_detail cp_detail, c_lines_ap lines_cp) throws JSONException {
		m_line_user_id = lines_cp.getUser_id();
		m_line_user_mobile = lines_cp.getUser_mobile();

		double dis = (lines_cp.getDistance() / 1000.0);
		int distance = (int) Math.ceil(dis);
		String str = String.format("共%d公里", distance);
		m_tv_distance.setVisibility(View.GONE);
		m_tv_cp_distance.setText(str);
		m_tv_cp_distance.setTextSize(20f);

		m_tv_start_time.setText("上班时间："+lines_cp.getStart_time());
		m_tv_end_time.setText("下班时间："+lines_cp.getEnd_time());
		m_tv_start_title.setText(lines_cp.getStart_title());
		m_tv_end_title.setText(lines_cp.getEnd_title());
		m_tv_cycle.setText(getcpCycle(lines_cp));
		m_tv_user_name.setText("乘客·" + cp_detail.getUser_name());
		m_tv_mobile.setText(m_line_user_mobile);

		double start_lat = lines_cp.getStart_lat();
		double start_lng = lines_cp.getStart_lng();
		double end_lat = lines_cp.getEnd_lat();
		double end_lng = lines_cp.getEnd_lng();

		m_start_pos = new LatLng(start_lat, start_lng);
		m_end_pos = new LatLng(end_lat,end_lng);

		m_user_chat_with.setTx_user_id(m_line_user_id);
		m_user_chat_with.setNick(cp_detail.getUser_name());
		m_user_chat_with.setHeadIcon(0);
		m_user_chat_with.setMobile(m_line_user_mobile);
		m_user_chat_with.setHead_photo(cp_detail.getHead_photo());
		if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
			m_user_chat_with.setSex("男");
		} else {
			m_user_chat_with.setSex("女");
		}
		m_user_chat_with.setUser_type(2);
		m_tv_price.setVisibility(View.GONE);
		m_ll_car_info.setVisibility(View.GONE);
		m_ll_car_bottom_line.setVisibility(View.GONE);

		AddMarkers();
	}
	/**
	 * Used for line type 4, with the same steps and values as DecodeJsonCP.
	 */
	private void DecodeJsonOP(sc_line_ap_detail cp_detail, c_lines_ap lines_cp) throws JSONException {
		m_line_user_id = lines_cp.getUser_id();
		m_line_user_mobile = lines_cp.getUser_mobile();

		double dis = (lines_cp.getDistance() / 1000.0);
		int distance = (int) Math.ceil(dis);
		String str = String.format("共%d公里", distance);
		m_tv_distance.setVisibility(View.GONE);
		m_tv_cp_distance.setText(str);
		m_tv_cp_distance.setTextSize(20f);

		m_tv_start_time.setText("上班时间："+lines_cp.getStart_time());
		m_tv_end_time.setText("下班时间："+lines_cp.getEnd_time());
		m_tv_start_title.setText(lines_cp.getStart_title());
		m_tv_end_title.setText(lines_cp.getEnd_title());
		m_tv_cycle.setText(getcpCycle(lines_cp));
		m_tv_user_name.setText("乘客·" + cp_detail.getUser_name());
		m_tv_mobile.setText(m_line_user_mobile);

		double start_lat = lines_cp.getStart_lat();
		double start_lng = lines_cp.getStart_lng();
		double end_lat = lines_cp.getEnd_lat();
		double end_lng = lines_cp.getEnd_lng();

		m_start_pos = new LatLng(start_lat, start_lng);
		m_end_pos = new LatLng(end_lat,end_lng);

		m_user_chat_with.setTx_user_id(m_line_user_id);
		m_user_chat_with.setNick(cp_detail.getUser_name());
		m_user_chat_with.setHeadIcon(0);
		m_user_chat_with.setMobile(m_line_user_mobile);
		m_user_chat_with.setHead_photo(cp_detail.getHead_photo());
		if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
			m_user_chat_with.setSex("男");
		} else {
			m_user_chat_with.setSex("女");
		}
		m_user_chat_with.setUser_type(2);
		m_tv_price.setVisibility(View.GONE);
		m_ll_car_info.setVisibility(View.GONE);
		m_ll_car_bottom_line.setVisibility(View.GONE);

		AddMarkers();
	}
	//发起聊天的点击事件
	View.OnClickListener OnSubmit = new View.OnClickListener()
	{
		// Serializes m_user_chat_with to JSON under "user" for ChatActivity, so the chat opens
		// with whatever the last DecodeJson call stored.
		public void onClick(View view)
		{

			Intent intent = new Intent(LineDetailActivity.this, ChatActivity.class);
			String user_json = fastjson_helper.serialize(m_user_chat_with);
			intent.putExtra("user", user_json);
			startActivity(intent);
		}
	};
	private void init(){
	}

	@Override
	protected void onResume() {
		// Besides the statistics call, this cancels the notification whose id
		// TXService.getNotifyId derives from the target line id, so opening the line clears its
		// alert; it needs m_params set.
		super.onResume();
		// 百度统计
		StatService.onResume(this);
		//清除消息栏intent中的通知
		String nsother = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManagerother = (NotificationManager) TXApplication.GetApp().getSystemService(nsother);
		mNotificationManagerother.cancel(TXService.getNotifyId(m_params.getTarget_line_id()));
	}

	@Override
	protected void onPause() {
		// Statistics pause call, paired with the one in onResume.
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		pd.hide();
		if (m_start_pos != null && m_end_pos != null && !m_bCameraMoved) {
			LatLngBounds bounds = new LatLngBounds.Builder().include(m_start_pos).include(m_end_pos).build();
			m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));
			m_bCameraMoved = true;
		}
	}
}
