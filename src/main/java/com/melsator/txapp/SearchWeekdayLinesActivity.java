/*
 * Shows the user's own weekday line, the lines that match it and a live counter of the time since
 * that line was built. onCreate opens a progress dialog, starts a one-second timer and posts the
 * first request. That request's success handler stores one of the user's lines in linec, adds its
 * id and type to paramsc and then calls GetLinesNet. The reply to GetLinesNet fills the list
 * through DecodeJsonC and hides the dialog. The timer thread only posts message 1, and mHandler
 * reads linec and rewrites the elapsed-time text on each tick. onDestroy stops both the timer and
 * any ticks still queued.
 */
package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.LinesAgainstAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_lines;
import com.melsator.txapp.txstructs.tx_line_info;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;

public class SearchWeekdayLinesActivity extends FragmentActivity {
	
	private TXApplication m_app = null;
	
	private ListView m_listc = null;

	private TextView m_tv_title = null;
	
	private ImageView m_back = null;
	
	SearchWeekdayLinesActivity c = this;
	
	private List<tx_line_info>  m_list_c;
	
	private LinesAgainstAdapter m_adapter_c;
	
	TXNotifyInfo m_info;

	/**
	 * These are static, so each onCreate reassigns them and they keep pointing at the last created
	 * instance's views.
	 */
	public static TextView m_tv_msg = null;
	
	public static ImageView m_img_search_radar=null;// 搜寻图片雷达
    
	
	/**
	 * paramsc gathers line_id/line_type pairs from the first reply plus userid and token before
	 * the matching request; params carries only userid.
	 */
	RequestParams paramsc = new RequestParams();
	RequestParams params = new RequestParams();
	
	TextView tv_start_titlec;
	TextView tv_end_titlec;
	TextView tv_timec;
	TextView tv_findcarc;
	TextView tv_findtimec;

	long buildtimec;            //store build time
	long findtimec;             //total find  time (with ms)
	long nowtime;               //store system time
	
	/**
	 * Recomputed from findtimec on every timer tick.
	 */
	int day;
	int hour;
	int minit;
	int second; 
	/**
	 * Stays null until the first reply arrives; the tick handler and the row click both do nothing
	 * while it is null.
	 */
	private tx_line_info linec;
	
	TableRow tableRowc;
	
	View.OnClickListener OntableRowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Opens the detail of the user's own line, but only once the result list is showing.
			if(linec != null && m_listc.getVisibility() == View.VISIBLE) {
				
				Intent intent = new Intent(SearchWeekdayLinesActivity.this, myLineDetailActivity.class);	
				TXSerialParams params = new TXSerialParams();
				params.setTarget_from("UserLinesActivity");
				params.setTarget_line_id(linec.getLine_id());
				params.setTarget_line_type(linec.getLine_type());
				intent.putExtra("params", params);
				startActivity(intent);
			
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_weekday_lines);

		initPrevData();
        m_app = (TXApplication) getApplication();
        m_listc = (ListView) findViewById(R.id.ls_c);
		m_listc.setOnItemClickListener(OnListClick);

		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
		m_img_search_radar = (ImageView) findViewById(R.id.img_search_radar);
		
        Init();
        
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // The dialog can be cancelled by the user; otherwise it is hidden by DecodeJsonC or by the
        // no-network branch below.
        pd = ProgressDialog.show(this, null, "拼命加载中...");
        pd.setCancelable(true);	
        // Ticks that arrive before linec is set return early, so starting the timer before any
        // data exists is harmless.
        timerTask();
		try {
			GetMyNet();
		} catch (JSONException e) {
			
		}
		
		// This check runs right after the request is posted, not after its reply, so the
		// no-network message can appear while the request is still pending.
		if(TXApplication.GetApp().getNetStatus()==0){
        	pd.hide();
   	   
        	m_tv_msg.setVisibility(View.VISIBLE);
        	m_tv_msg.setText("网络状况不佳，请检查网络");
        	m_img_search_radar.setVisibility(View.VISIBLE);
        	m_img_search_radar.setImageResource(R.drawable.icon_nonet);
        }
		
	}
	
	private void Init() {
		m_info = new TXNotifyInfo();

		m_list_c = new ArrayList<tx_line_info>();

		m_tv_title = (TextView) findViewById(R.id.title);
		
		tv_start_titlec   = (TextView)findViewById(R.id.tv_start_titlec);
		tv_end_titlec =(TextView)findViewById(R.id.tv_end_titlec);
		tv_timec     = (TextView)findViewById(R.id.tv_timec);
		tv_findcarc   = (TextView)findViewById(R.id.tv_findcarc);
		tv_findtimec   = (TextView)findViewById(R.id.tv_findtimec);

		tableRowc            = (TableRow)findViewById(R.id.tableRowc);

		tableRowc.setOnClickListener(OntableRowClick);
	}	
	
	
	
	public void initPrevData() {
		Intent i = getIntent();
		
	}
	
	private void GetMyNet() throws JSONException {
		
		String strURL = "";	
		
		// User types 1 and 2 select different endpoints.
		switch (TXApplication.GetApp().GetUser().getUser_type())
		{
		case 1: 
			strURL = "search/userlinesd.htm";
			break;	
		case 2:
			strURL = "search/userlinesp.htm";
			break;
		} 
		
		params.add("userid", TXApplication.GetApp().GetUser().getId());
		TXAsyncHttpClient.post(strURL, params, OnMyResponseHandler);
	}	

  private void GetLinesNet() throws JSONException {
	
	String strURL = "";	
	
	// The endpoint and the title both follow the user type.
	switch (TXApplication.GetApp().GetUser().getUser_type())
	{
	case 1: 
		strURL = "search/searchp.htm";
		m_tv_title.setText("顺路乘客");
		break;	
	case 2:
		strURL = "search/searchd.htm";
		m_tv_title.setText("顺路车主");
		break;
	} 
	
	paramsc.add("userid", TXApplication.GetApp().GetUser().getId());
	paramsc.add("token", TXApplication.GetApp().GetUser().getToken());
	
	// Sent only from OnMyResponseHandler, after paramsc has received the line ids.
	TXAsyncHttpClient.post(strURL, paramsc, OnCResponseHandler);
}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    //=====================================================================
	AsyncHttpResponseHandler OnMyResponseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
			String s = new String(datas);
			List<tx_line_info> list = null;	

			try {
				// The same body is parsed twice, once for the error fields and once for the line
				// list.
				tx_errorcode error = (tx_errorcode) fastjson_helper.deserialize(s, tx_errorcode.class);	
								
				list = ((sc_lines) fastjson_helper.deserialize(s, sc_lines.class)).getLines();

			
				// An error code only shows a toast; the loop and the second request still run.
				if(error.getErrorcode()!=null){
					
					Toast.makeText(TXApplication.GetApp(), error.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
				
				// Every line of type 1 or 3 overwrites linec and adds its own pair to paramsc. For
				// example, with lines of types 1, 2 and 3, linec ends as the third line and
				// paramsc holds two pairs.
				for (tx_line_info line:list){
					if(line.getLine_type()==1||line.getLine_type()==3){
						linec = line;
					
						paramsc.add("line_id", line.getLine_id());
						paramsc.add("line_type", line.getLine_type()+"");
					
					}
				}

				// If list is null, the loop above throws, the empty catch swallows the exception
				// and this request is never sent.
				GetLinesNet();

			} 
			catch (Exception ex) {

			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
		}
	};

    //============================================
	AsyncHttpResponseHandler OnCResponseHandler = new AsyncHttpResponseHandler() {
			
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
		String s = new String(datas);
		long lineTimec = System.currentTimeMillis();
		List<tx_line_info> list = new ArrayList<tx_line_info>();	


		try {


			tx_errorcode error = (tx_errorcode) fastjson_helper.deserialize(s, tx_errorcode.class);	
							
			list = ((sc_lines) fastjson_helper.deserialize(s, sc_lines.class)).getLines();
	
			// On an error code the dialog and the list are left unchanged.
			if(error.getErrorcode()!=null){
				Toast.makeText(getApplicationContext(), error.getErrormsg(), Toast.LENGTH_LONG).show();
			} else {

				// An empty list only sets the notify text; DecodeJsonC still runs and shows the
				// empty-state message.
				if (list.size() == 0) {
				
					m_info.setTitle("合适拼友");
					m_info.setInfo("暂未找到，稍安勿躁");				
				}			
				
				DecodeJsonC(s);
			}		


		} catch (JSONException e) {	

			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
		// The dialog is not hidden on failure.
		Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
	}
};	
	

	
	//------------------------------------------------------------------------------------------------

	View.OnClickListener OnLLClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Calendar cal = Calendar.getInstance();
			
			switch (v.getId())
			{
			default: 
				break;
			}
		}
	};
	
//------------------------------------------------------------------------------------------------
	
	private ProgressDialog pd;
	/**
	 * Counts ticks for the log output only.
	 */
	int i = 0;//tick counter
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {//timer tick
				++i;
				Log.v("iiiii", i + "");

			    nowtime = System.currentTimeMillis();	//update system time

			    if (linec == null ) {

			    	return ;
				} 
			    
				// dateToTimestamp returns whole epoch seconds as a string, so the value is
				// multiplied by 1000 to get milliseconds.
				buildtimec  = Long.parseLong(dateToTimestamp(linec.getLine_build_time()));
				
				findtimec = nowtime - buildtimec*1000;

				// Example: a findtimec of 90061000 ms gives 1 day (86400000), leaving 3661000,
				// which gives 1 hour, leaving 61000, which gives 1 minute and then 1 second.
				day = (int) (findtimec/(24*60*60*1000));
				hour = (int) ((findtimec%(24*60*60*1000))/(60*60*1000));
				minit = (int) (((findtimec%(24*60*60*1000))%(60*60*1000))/(60*1000));
				second = (int) ((((findtimec%(24*60*60*1000))%(60*60*1000))%(60*1000))/1000);
				String time = String.format("%s天%s时%s分%s秒",day,hour,minit,second);
                tv_findtimec.setText(time);
				
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * The TimerTask runs on the timer's own thread, so it only posts a message and mHandler does
	 * the view work on the thread that created it.
	 */
	public Timer mTimer = new Timer();//after 1000 repeat 1000

	public void timerTask() {
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				System.out.println("TimerTask-->Id is "+ Thread.currentThread().getId());
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so that no new ticks are posted, then the ticks already
		// queued are removed, so the handler does not update views after destroy.
		mTimer.cancel();
		mHandler.removeMessages(1);
		super.onDestroy();
	}
//-------------------------------------------------------time	

	public static String dateToTimestamp(String user_time) {                   

                    	
        String re_time = null;  

       
       // The string is parsed in the default time zone; a parse failure makes this method return
       // null.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
       Date d;  
       try {  
           d = sdf.parse(user_time);  
           long  l = d.getTime();
           
           
           // getTime gives milliseconds, and a 13-digit value keeps its first 10 digits as
           // seconds; for example, 1234567890123 becomes "1234567890".
           re_time = String.valueOf(l).substring(0,10);
       } catch (ParseException e) {  
           
           e.printStackTrace();  
       }  
               
       return re_time;  
	}	
	
	//--------------------------------------------------------------------------------------------------
	private void DecodeJsonC(String src) throws JSONException {

		List<tx_line_info> list = new ArrayList<tx_line_info>();

		list = ((sc_lines) fastjson_helper.deserialize(src,	sc_lines.class)).getLines();


		// The route labels come from the user's own line, not from the search results.
		if (linec != null) {
			tv_start_titlec.setText(linec.getLine_start_title());
			tv_end_titlec.setText(linec.getLine_end_title());
		}
		tv_findcarc.setText("已为您寻找");

		// Results are appended to m_list_c without clearing it, and a new adapter is built on
		// every call.
		for (tx_line_info l : list) {		
			m_list_c.add(l);
		}

		m_adapter_c = new LinesAgainstAdapter(getApplicationContext(), m_list_c);

		m_listc.setAdapter(m_adapter_c);	
	
		pd.hide();
		
        // Whether to show the empty-state message and radar image depends only on the accumulated
        // list size.
        if(m_list_c.size() > 0 ){
        	m_tv_msg.setVisibility(View.GONE);
        	m_img_search_radar.setVisibility(View.GONE);
        }else {
        	m_tv_msg.setVisibility(View.VISIBLE);
        	m_img_search_radar.setVisibility(View.VISIBLE);
        	
        	// The empty-state text follows the same user-type split as GetLinesNet.
        	if(TXApplication.GetApp().GetUser().getUser_type() == 1){
            	m_tv_msg.setText("暂无顺路乘客，持续寻找中");    		
        	}else{
        		m_tv_msg.setText("暂无顺路车主，持续寻找中"); 
        	} 
        	m_img_search_radar.setVisibility(View.VISIBLE);
        }
        
		
		
	}

	//-----------------------------------------------------------------------------------------------------
	
    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {					
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Opens a matched line's detail, tagged with a different origin than the own-line row
			// click.
			if(position>=0){				
				tx_line_info line = (tx_line_info) adapterView.getItemAtPosition(position);
				
				Intent intent = new Intent(SearchWeekdayLinesActivity.this, LineDetailActivity.class);								
				TXSerialParams params = new TXSerialParams();
				params.setTarget_from("SearchLinesActivity");
				params.setTarget_line_id(line.getLine_id());
				params.setTarget_line_type(line.getLine_type());
				intent.putExtra("params", params);	
				startActivity(intent);
			}
		}
    }; 
	
}
