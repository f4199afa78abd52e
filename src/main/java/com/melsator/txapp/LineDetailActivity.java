/*
 * Shows the details of one route line, fetched from the server by the id and type passed in the
 * launching intent, and draws its start and end points on an AMap map. onCreate reads the params,
 * binds the views and attaches the map. Each time the window gains focus, GetLineNet posts a
 * request. OnResponseHandler parses the reply and hands it to one of four Decode methods by line
 * type. Each Decode method fills the views and the chat partner, then calls AddMarkers. AddMarkers
 * and onMapLoaded share m_bCameraMoved, so the camera is fitted to the route only once, by
 * whichever of them runs first with both positions known.
 */
package com.melsator.txapp;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.bean.User;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_line_cd_detail;
import com.melsator.txapp.txstructs.sc_line_cp_detail;
import com.melsator.txapp.txstructs.tx_app_lines_cd;
import com.melsator.txapp.txstructs.tx_app_lines_cp;

import org.apache.http.Header;
import org.json.JSONException;

public class LineDetailActivity extends FragmentActivity implements AMap.OnMapLoadedListener{	 
	/**
	 * Taken from the intent extra "params"; supplies the target line id and its type (1 to 4),
	 * which GetLineNet, the response handler and onResume all read.
	 */
	private TXSerialParams m_params;	
	private TXApplication m_app = null;
	/**
	 * Id of the line's owner, set by the Decode methods; empty until a successful response
	 * arrives, and used for the head photo and the own-line check.
	 */
	private String m_line_user_id = "";
	private String m_line_user_mobile = "";
	LineDetailActivity m_activity = this;
	private AMap m_aMap = null;	
	private LatLng m_start_pos = null;
	private LatLng m_end_pos = null;		
	/**
	 * Shared by AddMarkers and onMapLoaded so that the camera is fitted to the route bounds only
	 * once.
	 */
	private boolean m_bCameraMoved = false;
	private ImageView m_back = null;
	private ImageLoader m_imageLoader;	
	private ImageView m_img_head_photo;
	/**
	 * Filled by the Decode methods and passed as the "user" extra to ChatActivity; until a
	 * response is decoded it holds only what a new User has.
	 */
	private User m_user_chat_with = new User();
	 
	/**
	 * Both this and m_ll_car_bottom_line are hidden for line types 3 and 4.
	 */
	private LinearLayout m_ll_car_info;
	private LinearLayout m_ll_car_bottom_line;
	
	private TextView m_tv_price;
	private TextView m_tv_distance;
	private TextView m_tv_car_info;
	private TextView m_tv_start_time;
	private TextView m_tv_end_time;
	private TextView m_tv_start_title; 	
	private TextView m_tv_end_title; 	
	private TextView m_tv_cycle ;
	private TextView m_tv_user_name;
	private TextView m_tv_mobile ;
	/**
	 * Takes the place of m_tv_distance for types 3 and 4, which hide the general distance view.
	 */
	private TextView m_tv_cp_distance;
	private TextView m_btn_submit ;
	
	/**
	 * Shown in onCreate and hidden only in onMapLoaded.
	 */
	private ProgressDialog pd;
	 
	/**
	 * Receives the reply to GetLineNet; the same body is read both as an error object and as a
	 * detail object chosen by line type.
	 */
	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Converts the body with the platform default charset.
			String rc = new String(responseBody);					
			tx_errorcode errorcode;
			tx_app_lines_cd lines_cd = null;
			tx_app_lines_cp lines_cp = null;
			sc_line_cd_detail cd_detail = null;
			sc_line_cp_detail cp_detail = null; 
			
			try {
				errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
				// line types 1 and 2 are driver lines, 3 and 4 passenger lines
				if(m_params.getTarget_line_type()==1
				|| m_params.getTarget_line_type()==2){
					 cd_detail = fastjson_helper.deserialize(rc, sc_line_cd_detail.class);
					 lines_cd = fastjson_helper.deserialize(rc, sc_line_cd_detail.class).getLine();
				}
				else{
					 cp_detail = fastjson_helper.deserialize(rc, sc_line_cp_detail.class);
					 lines_cp = fastjson_helper.deserialize(rc, sc_line_cp_detail.class).getLine();
				}
				
				// A non-null error code means the request was refused; only the server's message
				// is shown and the views keep their previous contents.
				if(errorcode.getErrorcode() != null){
					 Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				}
				else{  
					// Exactly one branch matches for types 1 to 4; any other type skips decoding,
					// but the head photo is still requested with the current m_line_user_id.
					if(m_params.getTarget_line_type()==1){
						DecodeJsonCD(cd_detail,lines_cd);
					}
					if(m_params.getTarget_line_type()==2){
						DecodeJsonOD(cd_detail,lines_cd);
					}
					if(m_params.getTarget_line_type()==3){ 
						DecodeJsonCP(cp_detail,lines_cp);
					}
					if(m_params.getTarget_line_type()==4){
						DecodeJsonOP(cp_detail,lines_cp);
					}
					
					String strURL = "";  
					// The photo URL is built from the owner id that the Decode call just set.
					strURL = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", m_line_user_id); 
					m_imageLoader.displayImage(strURL, m_img_head_photo,TXApplication.GetApp().getImageOptions());
					// A user cannot open a chat with themselves: the button is disabled when the
					// line belongs to the logged-in user.
					if(m_line_user_id.equals(TXApplication.GetApp().GetUser().getId())){
						m_btn_submit.setEnabled(false);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Shows a fixed "server busy, try again later" message; the views stay empty or keep
			// earlier data.
			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}			
	};
	View.OnClickListener OnSubmit = new View.OnClickListener() {  		 
		@Override
		public void onClick(View v) { 
			// Opens the chat screen with whatever m_user_chat_with holds at click time.
			Intent intent = new Intent(LineDetailActivity.this,ChatActivity.class);
			intent.putExtra("user", m_user_chat_with);
			startActivity(intent);
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail);
		
		// finish() inside this check does not return from onCreate, so the rest of the setup still
		// runs when the offline screen is launched.
		gotoNetOffActivity();
		m_app = (TXApplication) getApplication();
		// The dialog can be cancelled by the user; otherwise it stays up until the map reports it
		// has loaded.
		pd = ProgressDialog.show(this, null, "拼命加载中...");	    			
		pd.setCancelable(true);
		// Must run before any request, because GetLineNet and onResume read m_params.
		initPrevData();			
		
		m_imageLoader = ImageLoader.getInstance(); 
		Init();
		if (m_aMap == null) {
			// Registers this activity so onMapLoaded can hide the dialog and fit the camera.
			m_aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();				    
			m_aMap.setOnMapLoadedListener(this);  
		} 
		
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						finish();
					}
		});
	}
	
	private void Init(){		 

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
		m_btn_submit = (TextView) findViewById(R.id.btn_submit);
		
		m_ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
		m_ll_car_bottom_line = (LinearLayout) findViewById(R.id.ll_car_bottom_line);
		
		m_btn_submit.setOnClickListener(OnSubmit);
		
	}
	
	/**
	 * Leaves m_params null when there is no intent or no "params" extra.
	 */
	public void initPrevData() {
		Intent intent = getIntent();
		if (intent != null) {
			m_params = (TXSerialParams) intent.getSerializableExtra("params");
		}
	}
	
	/**
	 * Requires m_start_pos and m_end_pos to be set and reads the marker titles from the title
	 * views, so the Decode methods set both before calling it. Each call adds two new markers. For
	 * example, start (30.0, 120.0) and end (30.5, 120.4) give bounds spanning both points, shown
	 * with a 2-pixel padding on the first call only.
	 */
	private void AddMarkers(){		
		MarkerOptions start_marker = new MarkerOptions();
		MarkerOptions end_marker = new MarkerOptions();		
		
		start_marker.position(m_start_pos);
		start_marker.title(m_tv_start_title.getText()+"");
		start_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_start));
		
		end_marker.position(m_end_pos);
		end_marker.title(m_tv_end_title.getText()+"");
		end_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_end));
		
		m_aMap.addMarker(start_marker);
		m_aMap.addMarker(end_marker);
		if(!m_bCameraMoved)
		{			
			 LatLngBounds bounds = new LatLngBounds.Builder().include(m_start_pos).include(m_end_pos)
                     .build();
			 m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));
			 m_bCameraMoved = true;
		}	 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {  
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, not just the first, so returning from ChatActivity fetches the
		// line again and decodes it again.
		if(hasFocus&&m_aMap!=null){
			try {
				GetLineNet();
			} catch (JSONException e) {} 
		}
	 }	
	
	/**
	 * Types 1 and 2 post to the getlinecd endpoint and types 3 and 4 to getlinecp; any other type
	 * leaves the path empty. The request carries the current user's id and token with the line id
	 * and type.
	 */
	private void GetLineNet() throws JSONException{		
		String strURL = "";
		if(m_params.getTarget_line_type()==1) strURL = "search/getlinecd.htm";
		if(m_params.getTarget_line_type()==2) strURL = "search/getlinecd.htm";
		if(m_params.getTarget_line_type()==3) strURL = "search/getlinecp.htm";
		if(m_params.getTarget_line_type()==4) strURL = "search/getlinecp.htm";
		RequestParams params = new RequestParams();
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		params.add("token", TXApplication.GetApp().GetUser().getToken());
		params.add("line_id", m_params.getTarget_line_id());
		params.add("line_type", m_params.getTarget_line_type()+"");
		TXAsyncHttpClient.post(strURL, params, OnResponseHandler);
	}
	
	/**
	 * Each weekday flag equal to 1 contributes its label, and the seven slots are always joined by
	 * six spaces. For example, Monday and Friday only give "周一", four spaces, "周五" and two
	 * trailing spaces.
	 */
	public String getcdCycle(tx_app_lines_cd line_cd){
		String ret = "";
		String one="";
		String two="";
		String three="";
		String four="";
		String five="";
		String six="";
		String seven="";
		if(line_cd.getMon() == 1){ one = "周一"; }
		if(line_cd.getTue() == 1){ two = "周二"; }		 
		if(line_cd.getWed() == 1){ three = "周三"; }		 
		if(line_cd.getThu() == 1){ four = "周四"; }		 
		if(line_cd.getFri() == 1){ five = "周五"; }		 
		if(line_cd.getSat() == 1){ six = "周六"; }	
		if(line_cd.getSun() == 1){ seven = "周日"; } 
		
		ret = one + " " + two +" " + three +" "+ four +" " + five +" " + six +" "+ seven ;		
		return ret;
	}
	
	/**
	 * Same day-label joining as getcdCycle, read from a passenger-line record.
	 */
	public String getcpCycle(tx_app_lines_cp line_cp){
		String ret = "";
		String one="";
		String two="";
		String three="";
		String four="";
		String five="";
		String six="";
		String seven="";
		if(line_cp.getMon() == 1){ one = "周一"; }
		if(line_cp.getTue() == 1){ two = "周二"; }		 
		if(line_cp.getWed() == 1){ three = "周三"; }		 
		if(line_cp.getThu() == 1){ four = "周四"; }		 
		if(line_cp.getFri() == 1){ five = "周五"; }		 
		if(line_cp.getSat() == 1){ six = "周六"; }	
		if(line_cp.getSun() == 1){ seven = "周日"; } 
		
		ret = one + " " + two +" " + three +" "+ four +" " + five +" " + six +" "+ seven ;		
		return ret;
	}
	
	/**
	 * Fills the driver layout for type 1. The distance is divided by 1000 with integer division,
	 * so 12850 gives "共12公里". The chat partner gets sex "男" when the nickname contains "先生" and
	 * "女" otherwise, plus user type 1. AddMarkers runs last because it needs the titles and
	 * positions set above.
	 */
	private void DecodeJsonCD(sc_line_cd_detail cd_detail,tx_app_lines_cd lines_cd) throws JSONException{		
		  m_line_user_id = lines_cd.getUser_id();
		  m_line_user_mobile = lines_cd.getUser_mobile();
		  m_tv_price.setText(""+lines_cd.getPrice());
		  int distance = lines_cd.getDistance();
		  String str_dis = String.format("共%d公里",distance/1000);
		  m_tv_distance.setText(str_dis);
		  m_tv_car_info.setText(cd_detail.getCar_info());
		  m_tv_start_time.setText("上班时间："+lines_cd.getStart_time());
		  m_tv_end_time.setText("下班时间："+lines_cd.getEnd_time());
		  m_tv_start_title.setText(lines_cd.getStart_title());
		  m_tv_end_title.setText(lines_cd.getEnd_title());
		  m_tv_cycle.setText(getcdCycle(lines_cd));
		  m_tv_user_name.setText("车主·"+cd_detail.getUser_name());
		  m_tv_mobile.setText(m_line_user_mobile);
		  
		  double start_lat = lines_cd.getStart_lat();
		  double start_lng = lines_cd.getStart_lng();
		  double end_lat = lines_cd.getEnd_lat();
		  double end_lng = lines_cd.getEnd_lng();
		  
		  m_start_pos = new LatLng(start_lat,start_lng);
		  m_end_pos = new LatLng(end_lat,end_lng);
		  
		  m_user_chat_with.setTx_user_id(m_line_user_id);
		  m_user_chat_with.setNick(cd_detail.getUser_name());
		  m_user_chat_with.setHeadIcon(0);
		  m_user_chat_with.setMobile(m_line_user_mobile);
		  if(m_user_chat_with.getNick().indexOf("先生")>=0){
			  m_user_chat_with.setSex("男");
		  }
		  else{
			  m_user_chat_with.setSex("女");
		  }
		  m_user_chat_with.setUser_type(1);  
		  
		  AddMarkers();		  
	}
	
	/**
	 * Applies to type 2 the same steps, labels and user type 1 as DecodeJsonCD.
	 */
	private void DecodeJsonOD(sc_line_cd_detail cd_detail,tx_app_lines_cd lines_cd) throws JSONException{		
		  m_line_user_id = lines_cd.getUser_id();
		  m_line_user_mobile = lines_cd.getUser_mobile();
		  m_tv_price.setText(""+lines_cd.getPrice());
		  int distance = lines_cd.getDistance();
		  String str_dis = String.format("共%d公里",distance/1000);
		  m_tv_distance.setText(str_dis);
		  m_tv_car_info.setText(cd_detail.getCar_info());
		  m_tv_start_time.setText("上班时间："+lines_cd.getStart_time());
		  m_tv_end_time.setText("下班时间："+lines_cd.getEnd_time());
		  m_tv_start_title.setText(lines_cd.getStart_title());
		  m_tv_end_title.setText(lines_cd.getEnd_title());
		  m_tv_cycle.setText(getcdCycle(lines_cd));
		  m_tv_user_name.setText("车主·"+cd_detail.getUser_name());
		  m_tv_mobile.setText(m_line_user_mobile);
		  
		  double start_lat = lines_cd.getStart_lat();
		  double start_lng = lines_cd.getStart_lng();
		  double end_lat = lines_cd.getEnd_lat();
		  double end_lng = lines_cd.getEnd_lng();
		  
		  m_start_pos = new LatLng(start_lat,start_lng);
		  m_end_pos = new LatLng(end_lat,end_lng);
		  
		  m_user_chat_with.setTx_user_id(m_line_user_id);
		  m_user_chat_with.setNick(cd_detail.getUser_name());
		  m_user_chat_with.setHeadIcon(0);
		  m_user_chat_with.setMobile(m_line_user_mobile);
		  if(m_user_chat_with.getNick().indexOf("先生")>=0){
			  m_user_chat_with.setSex("男");
		  }
		  else{
			  m_user_chat_with.setSex("女");
		  }
		  m_user_chat_with.setUser_type(1);  
		  
		  AddMarkers();		  
	}
	
	/**
	 * Fills the passenger layout for type 3. It hides the price, car info and general distance
	 * views and shows the distance at text size 20. The distance is truncated to whole kilometres
	 * as in DecodeJsonCD. The chat partner gets user type 2.
	 */
	private void DecodeJsonCP(sc_line_cp_detail cp_detail,tx_app_lines_cp lines_cp) throws JSONException{		
		
		  m_line_user_id = lines_cp.getUser_id();
		  m_line_user_mobile = lines_cp.getUser_mobile();
		  int distance = lines_cp.getDistance();
		  String str_dis = String.format("共%d公里",distance/1000);
		  m_tv_distance.setVisibility(View.GONE);
		  m_tv_cp_distance.setText(str_dis);
		  m_tv_cp_distance.setTextSize(20);
		  m_tv_price.setVisibility(View.GONE);
		  m_ll_car_info.setVisibility(View.GONE);
		  m_ll_car_bottom_line.setVisibility(View.GONE);
		  m_tv_start_time.setText("上班时间："+lines_cp.getStart_time());
		  m_tv_end_time.setText("下班时间："+lines_cp.getEnd_time());
		  m_tv_start_title.setText(lines_cp.getStart_title());
		  m_tv_end_title.setText(lines_cp.getEnd_title());
		  m_tv_cycle.setText(getcpCycle(lines_cp));
		  m_tv_user_name.setText("乘客·"+cp_detail.getUser_name());
		  m_tv_mobile.setText(m_line_user_mobile);
		  
		  double start_lat = lines_cp.getStart_lat();
		  double start_lng = lines_cp.getStart_lng();
		  double end_lat = lines_cp.getEnd_lat();
		  double end_lng = lines_cp.getEnd_lng();
		  
		  m_start_pos = new LatLng(start_lat,start_lng);
		  m_end_pos = new LatLng(end_lat,end_lng);
		  
		  m_user_chat_with.setTx_user_id(m_line_user_id);
		  m_user_chat_with.setNick(cp_detail.getUser_name());
		  m_user_chat_with.setHeadIcon(0);
		  m_user_chat_with.setMobile(m_line_user_mobile);
		  if(m_user_chat_with.getNick().indexOf("先生")>=0){
			  m_user_chat_with.setSex("男");
		  }
		  else{
			  m_user_chat_with.setSex("女");
		  }
		  m_user_chat_with.setUser_type(2);  
		  
		  AddMarkers();		  
	}
	
	/**
	 * Applies to type 4 the same steps, hidden views and user type 2 as DecodeJsonCP.
	 */
	private void DecodeJsonOP(sc_line_cp_detail cp_detail,tx_app_lines_cp lines_cp) throws JSONException{		
		  m_line_user_id = lines_cp.getUser_id();
		  m_line_user_mobile = lines_cp.getUser_mobile();
		  int distance = lines_cp.getDistance();
		  String str_dis = String.format("共%d公里",distance/1000);
		  m_tv_distance.setVisibility(View.GONE);
		  m_tv_cp_distance.setText(str_dis);
		  m_tv_cp_distance.setTextSize(20);
		  m_tv_price.setVisibility(View.GONE);
		  m_ll_car_info.setVisibility(View.GONE);
		  m_ll_car_bottom_line.setVisibility(View.GONE);
		  m_tv_start_time.setText("上班时间："+lines_cp.getStart_time());
		  m_tv_end_time.setText("下班时间："+lines_cp.getEnd_time());
		  m_tv_start_title.setText(lines_cp.getStart_title());
		  m_tv_end_title.setText(lines_cp.getEnd_title());
		  m_tv_cycle.setText(getcpCycle(lines_cp));
		  m_tv_user_name.setText("乘客·"+cp_detail.getUser_name());
		  m_tv_mobile.setText(m_line_user_mobile);
		  
		  double start_lat = lines_cp.getStart_lat();
		  double start_lng = lines_cp.getStart_lng();
		  double end_lat = lines_cp.getEnd_lat();
		  double end_lng = lines_cp.getEnd_lng();
		  
		  m_start_pos = new LatLng(start_lat,start_lng);
		  m_end_pos = new LatLng(end_lat,end_lng);
		  
		  m_user_chat_with.setTx_user_id(m_line_user_id);
		  m_user_chat_with.setNick(cp_detail.getUser_name());
		  m_user_chat_with.setHeadIcon(0);
		  m_user_chat_with.setMobile(m_line_user_mobile);
		  if(m_user_chat_with.getNick().indexOf("先生")>=0){
			  m_user_chat_with.setSex("男");
		  }
		  else{
			  m_user_chat_with.setSex("女");
		  }
		  m_user_chat_with.setUser_type(2);  
		  
		  AddMarkers();		  
	}
	
	private void init(){
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels, on every resume, the notification whose id TXPushReceiver.getNotifyId derives
		// from this line's id.
		String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManagerother = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        mNotificationManagerother.cancel(TXPushReceiver.getNotifyId(m_params.getTarget_line_id()));
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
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
		// hide() keeps the dialog object, which is not dismissed anywhere here.
		pd.hide();
		// If the response arrived before the map loaded, both positions are known and the camera
		// is fitted here; otherwise AddMarkers does it later.
		if(m_start_pos!=null&&m_end_pos!=null){
			if(!m_bCameraMoved){
				 LatLngBounds bounds = new LatLngBounds.Builder().include(m_start_pos).include(m_end_pos)
	                    .build();
				 m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));			 			
				 m_bCameraMoved = true;
			}
		}
	}
	 
	private void gotoNetOffActivity(){
		// A status of 0 sends the user to the offline screen and closes this one.
		if(TXApplication.GetApp().getNetStatus()==0){
			Intent i_net_off = new Intent(this,Net_Off_Activity.class);
			startActivity(i_net_off);
			finish();
		}
	}
}
