/*
 * Shows other users whose trips match the current user's own line, and lets the user re-run the
 * match with a different search option. During onCreate, GetMyNet fetches the user's lines through
 * LinesManager. The last line with type 2 or 4 becomes lineo, and a SearchMatchManager request
 * against it returns JSON that DecodeJsonO turns into the list adapter. A one-second Timer posts
 * to mHandler, which on the main thread shows how long ago lineo was built. The expandable option
 * panel is toggled by openSearch and closeSearch and tracked by the on flag; every matching
 * request needs lineo first, because GetLinesNet does nothing while it is null.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.LinesAgainstAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.manager.datamanager.SearchMatchManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SearchOtherdayLinesActivity extends FragmentActivity {
	private TXApplication m_app = null;
	private ListView m_listo = null;// 匹配结果列表
	private List<sc_line_info> m_list_o;//原来列表
	/**
	 * Static, so these two views belong to whichever instance of this screen last ran onCreate;
	 * the no-network check and DecodeJsonO show or hide them together.
	 */
	public static TextView m_tv_msg = null;// 提示信息
	public static ImageView m_img_search_radar = null;
	private TextView m_tv_title = null;//标题
	TextView tv_start_titleo;
	TextView tv_end_titleo;
	TextView tv_timeo;
	TextView tv_findcaro;
	TextView tv_findtimeo;
	private LinearLayout m_back = null;
	SearchOtherdayLinesActivity c = this;
	TableRow tableRowo;
	private LinesAgainstAdapter  m_adapter_o;
	RequestParams params = new RequestParams();
	RequestParams paramso;
	private ProgressDialog pd;
	private LocationManagerProxy m_location;
	
	private LinearLayout ll_more;
	private ImageView img_more_down;
	private RotateAnimation rotateAnimation;
	/**
	 * True while the option panel is expanded; OnMoreClick reads it to choose between opening and
	 * closing, and each animation method sets it.
	 */
	private Boolean on = false;
	private LinearLayout ll_search_term;
	private LinearLayout ll_search_sta_end;
	private TextView tv_search_sta_end;
	private LinearLayout ll_search_sta;
	private TextView tv_search_sta;
	private LinearLayout ll_search_end;
	private TextView tv_search_end;
	private TextView tv_more;
	private TranslateAnimation translateAnimation;
	private LinearLayout ll_bac_cancel;
	
	/**
	 * The user's own line that matching runs against; it is set in GetMyNet's callback and is null
	 * until then, so GetLinesNet, the header row click and the elapsed-time tick all do nothing
	 * before it arrives.
	 */
	private sc_line_info lineo;
	
	/**
	 * Scratch values for the elapsed-time display, recomputed on each tick in mHandler; buildtimeo
	 * holds seconds and findtimeo holds milliseconds.
	 */
	long nowtime;
	long findtime;
	long findtimeo;
	long buildtimeo;
	int day;
	int hour;
	int minit;
	int second;
	
	private LinesManager linesManager = new LinesManager();
	private SearchMatchManager matchManager = new SearchMatchManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_otherday_lines);

		initPrevData();
		m_app = (TXApplication) getApplication();
		m_listo = (ListView) findViewById(R.id.ls_o);
		m_listo.setOnItemClickListener(OnListClick);
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_img_search_radar = (ImageView) findViewById(R.id.img_search_radar);

		Init();//初始化控件和标题
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		// ---------------------返回按键-----------------------------
		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SearchOtherdayLinesActivity.this.finish();
			}
		});
		// The dialog stays up until a match result arrives and is hidden in the success callback
		// and in DecodeJsonO; it is cancelable so the user can dismiss it.
		pd = ProgressDialog.show(this, null, "拼命加载中...");
		pd.setCancelable(true);
		// 检查网络状态
		if (TXApplication.GetApp().getNetStatus() == 0) {
			// A status of 0 swaps the empty-state text and image for a no-network notice, but the
			// line request below is still attempted.
			pd.hide();
			m_tv_msg.setVisibility(View.VISIBLE);
			m_tv_msg.setText("网络状况不佳，请检查网络");
			m_img_search_radar.setVisibility(View.VISIBLE);
			m_img_search_radar.setImageResource(R.drawable.icon_nonet);
		}
		try {//获取本人的行程信息
			GetMyNet();
		} catch (JSONException e1) {
		}
		// Starts the one-second elapsed-time ticks, which onDestroy cancels.
		timerTask();
	}

	/**************************************************
	 * 初始化
	 ***************************************************/
	private void Init() {
		m_list_o = new ArrayList<sc_line_info>();
		m_tv_title = (TextView) findViewById(R.id.title);
		tv_start_titleo = (TextView) findViewById(R.id.tv_start_titleo);
		tv_end_titleo = (TextView) findViewById(R.id.tv_end_titleo);
		tv_timeo = (TextView) findViewById(R.id.tv_timeo);
		tv_findcaro = (TextView) findViewById(R.id.tv_findcaro);
		tv_findtimeo = (TextView) findViewById(R.id.tv_findtimeo);
		tableRowo = (TableRow) findViewById(R.id.tableRowo);
		tableRowo.setOnClickListener(OntableRowClick);	
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setOnClickListener(OnMoreClick);
		
		img_more_down = (ImageView) findViewById(R.id.img_more_down);
		
		ll_search_term = (LinearLayout) findViewById(R.id.ll_search_term);
		ll_bac_cancel = (LinearLayout) findViewById(R.id.ll_bac_cancel);
		ll_bac_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSearch();
			}
		});
		
		tv_search_sta_end = (TextView) findViewById(R.id.tv_search_sta_end);
		tv_search_sta = (TextView) findViewById(R.id.tv_search_sta);
		tv_search_end = (TextView) findViewById(R.id.tv_search_end);
		tv_more = (TextView) findViewById(R.id.tv_more);
		
		ll_search_sta_end = (LinearLayout) findViewById(R.id.ll_search_sta_end);
		ll_search_sta_end.setOnClickListener(OnSearchClick);
		ll_search_sta = (LinearLayout) findViewById(R.id.ll_search_sta);
		ll_search_sta.setOnClickListener(OnSearchClick);
		ll_search_end = (LinearLayout) findViewById(R.id.ll_search_end);
		ll_search_end.setOnClickListener(OnSearchClick);

		// Only user types 1 and 2 set a title; any other value keeps the layout's own title text.
		switch (m_app.GetApp().GetUser().getUser_type()) { //获取用户类型
		case 1:
			m_tv_title.setText("顺路乘客");
			break;
		case 2:
			m_tv_title.setText("顺路车主");
			break;
		}
	}
	
	private void openSearch() {
		// Turns the arrow 180 degrees about its centre and holds it there through setFillAfter, so
		// closeSearch can rotate it from 180 back to 0.
		rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		
		on = true;
		// Slides the panel down from one of its own heights above its resting place while the
		// backdrop fades in; tapping the backdrop calls closeSearch.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		ll_search_term.setAnimation(translateAnimation);
		ll_search_term.setVisibility(View.VISIBLE);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
		alphaAnimation.setDuration(500);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_bac_cancel.setVisibility(View.VISIBLE);
	}
	
	private void closeSearch() {
		rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		
		on = false;
		// Reverse of openSearch: the panel slides up by its own height and the backdrop fades out
		// as both become GONE.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		translateAnimation.setDuration(500);
		ll_search_term.setAnimation(translateAnimation);
		ll_search_term.setVisibility(View.GONE);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
		alphaAnimation.setDuration(500);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_bac_cancel.setVisibility(View.GONE);
	}
	
	View.OnClickListener OntableRowClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the detail screen for the user's own line only after lineo is known and while
			// the result list is showing.
			if (lineo != null) {
				if (m_listo.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent(SearchOtherdayLinesActivity.this,myLineDetailActivity.class);
					TXSerialParams params = new TXSerialParams();
					params.setTarget_from("SearchOtherdayLinesActivity");
					params.setTarget_line_id(lineo.getLine_id());
					params.setTarget_line_type(lineo.getLine_type());
					intent.putExtra("params", params);
					SearchOtherdayLinesActivity.this.startActivity(intent);
				}
			}	
		}
	};
	
	View.OnClickListener OnMoreClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!on) {
				openSearch();
			} else {
				closeSearch();
			}
		}
	};
	
	View.OnClickListener OnSearchClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Each option shows the loading dialog, highlights itself, requests matches with a
			// code chosen by user type and option, then collapses the panel; for example,
			// ll_search_sta sends 33 for a type 1 user and 17 for a type 2 user.
			pd = ProgressDialog.show(SearchOtherdayLinesActivity.this, null, "拼命加载中...");
			pd.setCancelable(true);
			switch (v.getId()) {
			case R.id.ll_search_sta_end:
				setTVtext_color(tv_search_sta_end,tv_search_sta,tv_search_end);

				try {
					if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
						GetLinesNet(32);
					}
					if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
						GetLinesNet(16);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeSearch();
				break;
				
			case R.id.ll_search_sta:
				setTVtext_color(tv_search_sta,tv_search_end,tv_search_sta_end);
				
				try {
					if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
						GetLinesNet(33);
					}
					if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
						GetLinesNet(17);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeSearch();
				break;
				
			case R.id.ll_search_end:
				setTVtext_color(tv_search_end,tv_search_sta,tv_search_sta_end);
				
				try {
					if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
						GetLinesNet(34);
					}
					if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
						GetLinesNet(18);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeSearch();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Copies the chosen option's text into the panel header and paints it orange, resetting the
	 * other two options to black.
	 */
	private void setTVtext_color(TextView chooseTextView,TextView textView1,TextView textView2) {
		tv_more.setText(""+chooseTextView.getText());
		chooseTextView.setTextColor(Color.parseColor("#F4982E"));
		textView1.setTextColor(Color.parseColor("#000000"));
		textView2.setTextColor(Color.parseColor("#000000"));
	}

	/**************************************************
	 * 接收界面传过来的参数
	 ***************************************************/
	public void initPrevData() {
		getIntent();
	}

	private void GetMyNet() throws JSONException {
		String strURL;
		// Type 1 users read from the first endpoint, and all other types read from the second.
		if (m_app.GetUser().getUser_type() == 1) {
			strURL = "search/userlinesd.htm";
		}
		else {
			strURL = "search/userlinesp.htm";
		}
		linesManager.getLines(strURL, m_app.GetUser().getId());
		linesManager.setCallBack(new ICallBack(){

			@Override
			public void success(Object object) {
				String rc = (String) object;
				List<sc_line_info> lines = fastjson_helper.deserialize(rc, sc_lines.class).getLines();
				try{
					// Every line with type 2 or 4 overwrites lineo and paramso, so the last such
					// line in the response is the one matched against; if none qualifies, lineo
					// keeps its previous value.
					for (sc_line_info l : lines) {
						if (l.getLine_type() == 2 || l.getLine_type() == 4) {
							lineo = l;
							if (lineo != null) {
								paramso = new RequestParams();
								paramso.add("line_id", l.getLine_id());
								paramso.add("line_type", l.getLine_type() + "");
							}
						}
					}
					// Runs the default match with the same codes as the ll_search_sta_end option,
					// and the result is shown by DecodeJsonO.
					if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
						GetLinesNet(32);
					}
					if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
						GetLinesNet(16);
					}
				}catch (Exception e){
					
				}
			}

			@Override
			public void failure() {
			}

			@Override
			public void error(sc_errorcode errorcode) {
				// Shows the server-supplied message through the application context.
				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	private void GetLinesNet(int SEARCH_TYPE) throws JSONException {
		// Without lineo, no request is sent and no callback is registered.
		if(lineo != null){
			matchManager.getMatchLines(lineo, SEARCH_TYPE);
			matchManager.setCallBack(new ICallBack(){

				@Override
				public void success(Object object) {
					// Hides the dialog before decoding; DecodeJsonO hides it again after filling
					// the list.
					pd.hide();
					String rc = (String) object;
					try {
						DecodeJsonO(rc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void failure() {
					// Failure shows a generic server-busy toast, while error shows the server's
					// own message.
					Toast t = Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG);
					t.show();					
				}

				@Override
				public void error(sc_errorcode errorcode) {
					Toast t = Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG);
					t.show();
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Each tapped result opens LineDetailActivity for that line, tagged with the source
			// name "SearchLinesActivity".
			if (position >= 0) {
				sc_line_info line = (sc_line_info) adapterView.getItemAtPosition(position);

				Intent intent = new Intent(SearchOtherdayLinesActivity.this,
						LineDetailActivity.class);
				TXSerialParams params = new TXSerialParams();
				params.setTarget_from("SearchLinesActivity");
				params.setTarget_line_id(line.getLine_id());
				params.setTarget_line_type(line.getLine_type());

				intent.putExtra("params", params);
				SearchOtherdayLinesActivity.this.startActivity(intent);

			}

		}

	};
	
	/**
	 * Counts ticks for the verbose log only.
	 */
	int i = 0;
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * update views, which the Timer thread cannot do.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				i++;
				Log.v("iiiii", i + "");
				
				nowtime = System.currentTimeMillis();
				if (lineo == null) {
					return;
				}
				// dateToTimestamp turns the build time into seconds, and multiplying by 1000
				// brings it back to milliseconds so it can be subtracted from currentTimeMillis.
				buildtimeo = Long.parseLong(dateToTimestamp(lineo.getLine_build_time()));
				findtimeo = nowtime - buildtimeo*1000;
				// Splits the elapsed milliseconds by successive remainders; for 90,061,000 ms that
				// gives 1 day, the remaining 3,661,000 ms gives 1 hour, 61,000 ms gives 1 minute
				// and 1,000 ms gives 1 second, shown as 1天1时1分1秒.
				day = (int) (findtimeo / (24 * 60 * 60 * 1000));
				hour = (int) (findtimeo % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
				minit = (int) (findtimeo % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000);
				second = (int) ((findtimeo % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) % (60 * 1000)) / (1000);
				String time = String.format("%s天%s时%s分%s秒",  String.valueOf(day),String.valueOf(hour),String.valueOf(minit),String.valueOf(second));
				tv_findtimeo.setText(time);
			}
			super.handleMessage(msg);
		}
	};
	public Timer mTimer = new Timer();
	/**
	 * Fires every 1000 ms after a first delay of 1000 ms on the Timer's background thread, and
	 * only posts message 1 so that the view work happens in mHandler.
	 */
	public void timerTask() {
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				System.out.println("TimerTask-->Id is " + Thread.currentThread().getId());
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}
	
	/**
	 * Parses the text with the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone, and
	 * returns null if the text does not match.
	 */
	public static String dateToTimestamp(String user_time) {
		String re_time = null;  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date d;  
        try {  
            d = sdf.parse(user_time);  
            long l = d.getTime();  
            String str = String.valueOf(l);  
            // Keeps the first ten digits of the millisecond count, which for a 13-digit value
            // equals whole seconds: 1500000000123 becomes 1500000000.
            re_time = str.substring(0, 10);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return re_time;  
	}
	
	private void DecodeJsonO(String src) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<sc_line_info> lines = fastjson_helper.deserialize(src, sc_lines.class).getLines();

		// The list is cleared and a new adapter is built for every result, so each search replaces
		// what is shown rather than adding to it.
		m_list_o.clear();// 先清空原来列表记录
		
		// The header row shows the user's own line, read from lineo, which is set before any match
		// request is sent.
		tv_start_titleo.setText(lineo.getLine_start_title());
		tv_end_titleo.setText(lineo.getLine_end_title());
		tv_findcaro.setText("已为您寻找");

		for (sc_line_info l : lines) {
			m_list_o.add(l);// 获取JSON数据放入List列表中。
		}
		m_adapter_o = new LinesAgainstAdapter(this, m_list_o);
		m_listo.setAdapter(m_adapter_o);
		pd.hide();
		// 提示搜寻的结果
		if (m_list_o.size() > 0) {
			m_tv_msg.setVisibility(View.GONE);
			m_img_search_radar.setVisibility(View.GONE);
		} else {
			// An empty result shows the radar image with a still-searching message worded for the
			// user's type.
			m_tv_msg.setVisibility(View.VISIBLE);
			m_img_search_radar.setVisibility(View.VISIBLE);
			if (m_app.GetApp().GetUser().getUser_type() == 1) {
				m_tv_msg.setText("暂无顺路乘客，持续寻找中");
			} else {
				m_tv_msg.setText("暂无顺路车主，持续寻找中");
			}
			m_img_search_radar.setVisibility(View.VISIBLE);
		}
	}
	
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

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued tick messages stops mHandler from touching
		// views after the activity is gone.
		mTimer.cancel();
		mHandler.removeMessages(1);
		super.onDestroy();
	}
	
}
