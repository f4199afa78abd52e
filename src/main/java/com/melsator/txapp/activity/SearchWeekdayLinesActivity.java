/*
 * Shows the lines that match the signed-in user's own line, and lets the user filter them by three
 * options and open a line's details. On create it requests the user's lines, keeps the last one of
 * type 1 or 3 in linec, and then asks the match manager for matches. The match result is decoded
 * into m_list_c and shown in the list. A Timer fires every second from a background thread, and
 * mHandler redraws, on the UI thread, how long ago linec was built. linec ties these steps
 * together: the header row, the search requests and the timer all read it and do nothing while it
 * is null.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXFragmentActivity;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SearchWeekdayLinesActivity extends TXFragmentActivity {

	private TXApplication m_app = null;
	private ListView m_listc = null;
	private List<sc_line_info> m_list_c;
	private TextView m_tv_title = null;
	private LinearLayout m_back = null;
	private ProgressDialog pd;
	/**
	 * Kept so the listener classes below can pass the activity to checkNet, since inside them this
	 * is the listener.
	 */
	SearchWeekdayLinesActivity c = this;
	/**
	 * True while the filter panel is open. openSearch and closeSearch set it, and OnMoreClick
	 * reads it to choose which one to run.
	 */
	private Boolean on = false;
	
	
	private LinesManager linesManager = new LinesManager();
	private SearchMatchManager matchManager = new SearchMatchManager();

	private LinesAgainstAdapter m_adapter_c;


	TextView tv_start_titlec, tv_end_titlec, tv_timec, tv_findcarc,
			tv_findtimec;
	// 行程提示语
	public static TextView m_tv_msg = null;
	public static ImageView m_img_search_radar;
	// 列表行
	TableRow tableRowc;
	// 筛选条目
	private LinearLayout ll_more, ll_search_term, ll_bac_cancel;
	private TextView tv_more, tv_search_sta_end, tv_search_sta, tv_search_end;
	private LinearLayout ll_search_sta_end, ll_search_sta, ll_search_end;
	private ImageView img_more_down;
	private RotateAnimation rotateAnimation;
	private TranslateAnimation translateAnimation;

	// 行程行点击，查看行程详情
	View.OnClickListener OntableRowClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens until GetMyNet has picked a line.
			if (linec != null) {
				// Taps are ignored while the list is hidden.
				if (m_listc.getVisibility() == View.VISIBLE) {
					checkNet(c);
					Intent intent = new Intent(SearchWeekdayLinesActivity.this,
							myLineDetailActivity.class);

					TXSerialParams params = new TXSerialParams();
					params.setTarget_from("SearchWeekdayLinesActivity");
					params.setTarget_line_id(linec.getLine_id());
					params.setTarget_line_type(linec.getLine_type());

					intent.putExtra("params", params);
					startActivity(intent);
				}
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

	View.OnClickListener OnSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is shown before the request. GetLinesNet's success callback hides it. A
			// user type other than 1 or 2 sends no request, so the dialog stays until the user
			// cancels it.
			pd = ProgressDialog.show(SearchWeekdayLinesActivity.this, null,
					"拼命加载中...");
			pd.setCancelable(true);

			switch (v.getId()) {
			// Each option sends its own search code for each user type: 32/16 for this one, 33/17
			// and 34/18 for the next two, with the first code for user type 1 and the second for
			// user type 2.
			case R.id.ll_search_sta_end:
				setTVtext_color(tv_search_sta_end, tv_search_sta,
						tv_search_end);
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

				// The panel closes right after the request is sent, without waiting for the reply.
				closeSearch();
				break;
			case R.id.ll_search_sta:
				setTVtext_color(tv_search_sta, tv_search_end, tv_search_sta_end);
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
				setTVtext_color(tv_search_end, tv_search_sta, tv_search_sta_end);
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

	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Opens the detail screen for the tapped match. The source tag here differs from the
			// one used for the header row.
			if (position >= 0) {
				checkNet(c);
				sc_line_info line = (sc_line_info) adapterView
						.getItemAtPosition(position);// 获取用户点击项的数据

				Intent intent = new Intent(SearchWeekdayLinesActivity.this,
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

	View.OnClickListener OnLLClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Bundle extras = new Bundle();
			Calendar c = Calendar.getInstance();
			switch (v.getId()) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init must run before GetMyNet, because its callbacks write into the views that Init
		// looks up.
		setContentView(R.layout.activity_search_weekday_lines);
		initPrevData();
		m_app = (TXApplication) getApplication();
		
		m_listc = (ListView) findViewById(R.id.ls_c);
		m_listc.setOnItemClickListener(OnListClick);

		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_img_search_radar = (ImageView) findViewById(R.id.img_search_radar);
		Init();
		pd = ProgressDialog.show(this, null, "拼命加载中...");
		pd.setCancelable(true);
		// The timer starts before any line is known. Its ticks return early until linec is set.
		timerTask();
		try {
			GetMyNet();
		} catch (JSONException e) {

		}

		// A status of 0 replaces the loading dialog with the no-network message and icon. The
		// request above has already been sent.
		if (TXApplication.GetApp().getNetStatus() == 0) {
			// 网络未连接,显示网络连接失败提示
			pd.hide();
			m_tv_msg.setVisibility(View.VISIBLE);
			m_tv_msg.setText("网络状况不佳，请检查网络");
			m_img_search_radar.setVisibility(View.VISIBLE);
			m_img_search_radar.setImageResource(R.drawable.icon_nonet);

		}

	}

	/**
	 * Creates the empty backing list, binds the header, filter and back views, and sets the title
	 * from the user type. Types other than 1 and 2 leave the title unchanged.
	 */
	private void Init() {
		m_list_c = new ArrayList<sc_line_info>();

		m_tv_title = (TextView) findViewById(R.id.title);
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tv_start_titlec = (TextView) findViewById(R.id.tv_start_titlec);
		tv_end_titlec = (TextView) findViewById(R.id.tv_end_titlec);
		tv_timec = (TextView) findViewById(R.id.tv_timec);
		tv_findcarc = (TextView) findViewById(R.id.tv_findcarc);
		tv_findtimec = (TextView) findViewById(R.id.tv_findtimec);

		// 列表行
		tableRowc = (TableRow) findViewById(R.id.tableRowc);
		tableRowc.setOnClickListener(OntableRowClick);

		// 筛选条目
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setOnClickListener(OnMoreClick);
		img_more_down = (ImageView) findViewById(R.id.img_more_down);
		ll_search_term = (LinearLayout) findViewById(R.id.ll_search_term);

		ll_bac_cancel = (LinearLayout) findViewById(R.id.ll_bac_cancel);
		ll_bac_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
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

		// User type 1 gets the passenger title and type 2 the driver title. The request endpoints
		// and search codes elsewhere follow the same split.
		switch (TXApplication.GetApp().GetUser().getUser_type()) {
		case 1:
			m_tv_title.setText("顺路乘客");
			break;
		case 2:
			m_tv_title.setText("顺路车主");
			break;
		}
	}

	private void openSearch() {

		// Turns the arrow 180 degrees about its centre over 500 ms. fillAfter keeps it turned
		// after the animation ends.
		rotateAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		on = true;

		// Slides the panel from one full height above its place down to its place, while the
		// backdrop fades in over the same 500 ms.
		translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(500);
		ll_search_term.setAnimation(translateAnimation);
		ll_search_term.setVisibility(View.VISIBLE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_bac_cancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses openSearch: the arrow turns back, the panel slides up one height and is set GONE,
	 * and the backdrop fades out.
	 */
	private void closeSearch() {
		rotateAnimation = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		img_more_down.startAnimation(rotateAnimation);
		on = false;
		translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the finished animation from the panel once the slide-out has played.
				ll_search_term.clearAnimation();

			}
		});
		ll_search_term.setAnimation(translateAnimation);
		ll_search_term.setVisibility(View.GONE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(500);
		ll_bac_cancel.setAnimation(alphaAnimation);
		ll_bac_cancel.setVisibility(View.GONE);
	}

	/**
	 * Copies the chosen option's text into the collapsed filter label, colours that option orange
	 * and the other two black.
	 */
	private void setTVtext_color(TextView s, TextView s1, TextView s2) {
		tv_more.setText("" + s.getText());
		s.setTextColor(Color.parseColor("#F4982E"));
		s1.setTextColor(Color.parseColor("#000000"));
		s2.setTextColor(Color.parseColor("#000000"));

	}

	public void initPrevData() {
		Intent intent = getIntent();

	}

	// 解析匹配线路JSON并刷新列表
	private void DecodeJsonC(String src) throws JSONException {
		// Rebuilds m_list_c in place and then gives the list a new adapter over it. The header row
		// is also refilled from linec on every result.
		List<sc_line_info> list = new ArrayList<sc_line_info>();
		list.clear();
		m_list_c.clear();

		// Replaces the empty list made above with the lines decoded from the reply.
		list = fastjson_helper.deserialize(src, sc_lines.class).getLines();

		tv_start_titlec.setText(linec.getLine_start_title());
		tv_end_titlec.setText(linec.getLine_end_title());
		tv_findcarc.setText("已为您寻找");

		for (sc_line_info l : list) {
			m_list_c.add(l);
		}

		m_adapter_c = new LinesAgainstAdapter(this, m_list_c);
		m_listc.setAdapter(m_adapter_c);
		pd.hide();

		// An empty result keeps the message and radar icon visible, with wording that depends on
		// the user type.
		if (m_list_c.size() > 0) {
			m_tv_msg.setVisibility(View.GONE);
			m_img_search_radar.setVisibility(View.GONE);
		} else {
			m_tv_msg.setVisibility(View.VISIBLE);
			m_img_search_radar.setVisibility(View.VISIBLE);
			if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
				m_tv_msg.setText("暂无顺路乘客，持续寻找中");
			} else {
				m_tv_msg.setText("暂无顺路车主，持续寻找中");
			}

			m_img_search_radar.setVisibility(View.VISIBLE);

		}

	}

	// 网络访问，获取线路
	private void GetMyNet() throws JSONException {
		// User type 1 uses the first endpoint and every other type uses the second.
		String strURL = null;
		if (m_app.GetUser().getUser_type() == 1) {
			strURL = "search/userlinesd.htm";
		} else {
			strURL = "search/userlinesp.htm";
		}
		// Asks for the lines of the current user's id. The reply arrives through the callback
		// registered next.
		linesManager.getLines(strURL, m_app.GetUser().getId());
		linesManager.setCallBack(new ICallBack() {

			public void success(Object object) {
				String rc = (String) object;				
				List<sc_line_info> list = new ArrayList<sc_line_info>();
				list.clear();
				list = fastjson_helper.deserialize(rc, sc_lines.class)
						.getLines();
				try {
					// Every line of type 1 or 3 overwrites linec and paramsc, so the last such
					// line in the reply wins. If none match, linec keeps its earlier value.
					for (sc_line_info l : list) {
						if (l.getLine_type() == 1 || l.getLine_type() == 3) {

							linec = l;
							paramsc = new RequestParams();
							paramsc.add("line_id", l.getLine_id());
							paramsc.add("line_type", "" + l.getLine_type());

						}
					}

					// Runs the default search, the same codes as the first filter option. The
					// catch below drops any exception from it silently.
					if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
						GetLinesNet(32);
					}
					if (TXApplication.GetApp().GetUser().getUser_type() == 2) {
						GetLinesNet(16);
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void failure() {
				
			}

			@Override
			public void error(sc_errorcode errorcode) {
				// Shows the server's error message as a short toast.
				Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 网络访问
	private void GetLinesNet(int SEARCH_TYPE) throws JSONException {
		// Sends no request and registers no callback while linec is null, so any dialog already
		// shown stays open.
		if (linec != null) {
			matchManager.getMatchLines(linec, SEARCH_TYPE);
			matchManager.setCallBack(new ICallBack() {

				@Override
				public void success(Object object) {
					// Hides the dialog before decoding. DecodeJsonC hides it again, which does no
					// harm.
					pd.hide();
					String rc = (String) object;
					try {
						DecodeJsonC(rc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void failure() {
					Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
					
				}

				@Override
				public void error(sc_errorcode errorcode) {
					Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				}
			});

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	public void timerTask() {
		// First tick after 1 s and then every 1 s. The task runs on the Timer's thread, so it only
		// posts message 1 and leaves the view work to mHandler.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("TimerTask-->Id is "
						+ Thread.currentThread().getId());
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}

	/**
	 * The build time in seconds, read from linec on each tick.
	 */
	long buildtimec;
	long nowtime;
	/**
	 * Milliseconds from the build time to now.
	 */
	long findtimec;
	int day, hour, minit, second;
	private sc_line_info linec;
	RequestParams paramsc;

	/**
	 * Counts ticks. It is only used for logging.
	 */
	int i = 0;
	// 每秒刷新线路发布至今的时长
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				i++;
				Log.v("iiiii", "" + i);
				nowtime = System.currentTimeMillis();
				if (linec == null) {
					return;
				}
				buildtimec = Long
						.parseLong(dateToTimestamp(linec.getLine_build_time()));
				// The build time is in seconds, so it is scaled by 1000 before the subtraction.
				// For example, findtimec = 90061000 ms gives 1 day (86400000 ms), then 3661000 ms
				// left gives 1 hour, then 61000 ms gives 1 minute and 1 second.
				findtimec = nowtime - buildtimec * 1000;
				day = (int) (findtimec / (1000 * 60 * 60 * 24));
				hour = (int) ((findtimec % (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60));
				minit = (int) (((findtimec % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
				second = (int) ((((findtimec % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
				String time = String.format("%s天%s时%s分%s秒", day, hour, minit,
						second);
				tv_findtimec.setText(time);
			}
			super.handleMessage(msg);
		}
	};
	public Timer mTimer = new Timer();

	// 转换成时间戳
	public static String dateToTimestamp(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l);
			// Keeps the first 10 digits of a 13-digit millisecond count, which drops the
			// milliseconds. For example, 1234567890123 becomes 1234567890.
			re_time = re_time.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return re_time;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page as shown to the statistics service. onPause reports it as hidden.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops any tick already queued, so the handler never updates views
		// after the activity is destroyed.
		mTimer.cancel();
		mHandler.removeMessages(1);
		super.onDestroy();
	}
	
}
