/*
 * Fetches the signed-in user's own lines, picks one of type 2 or 4, posts a search for that line
 * and lists the lines the search returns, with a per-second count of the time since the chosen
 * line was built. Loading is two chained posts: onCreate calls GetMyNet, whose handler stores the
 * chosen line in lineo and fills paramso before calling GetLinesNet. That second post's handler
 * passes the reply to DecodeJsonO, which fills the list. A Timer sends message 1 to mHandler every
 * second, and the handler redraws the elapsed time from lineo, doing nothing until lineo is set.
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

import com.amap.api.location.LocationManagerProxy;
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

/**
 * 代表搜索结果的页面：隔天搜索
 */
public class SearchOtherdayLinesActivity extends FragmentActivity 

	{
	private TXApplication m_app = null;
	private ListView m_listo = null;
	public static TextView m_tv_msg = null;
	public static ImageView m_img_search_radar = null;
	private TextView m_tv_title = null;
	private ImageView m_back = null;

	SearchOtherdayLinesActivity c = this;
	private ProgressDialog pd;

	/**
	 * Only DecodeJsonO fills this list, by appending; nothing here clears it, so a later search
	 * reply adds to the entries already shown.
	 */
	private List<tx_line_info> m_list_o; //地址搜索
	private LinesAgainstAdapter m_adapter_o; //地址搜索
	TXNotifyInfo m_info;
	private LocationManagerProxy m_location;
	
	TextView tv_start_titleo; //地址
	TextView tv_end_titleo; //地址
	TextView tv_timeo;
	TextView tv_findcaro;
	TextView tv_findtimeo;
	TableRow tableRowo;
	/**
	 * Millisecond values for the elapsed-time display, except buildtimeo, which holds whole
	 * seconds.
	 */
	long nowtime, findtimeo, buildtimeo,findtime;
	
	/**
	 * Built up across two steps: OnMyResponseHandler adds line_id and line_type for each matching
	 * line, then GetLinesNet adds userid and token before posting it.
	 */
	RequestParams paramso = new RequestParams();
	/**
	 * Sent only by GetMyNet, carrying just the userid.
	 */
	RequestParams params = new RequestParams();
	/**
	 * The user's own line chosen from the first reply; it stays null until then, and GetLinesNet,
	 * the row click and the timer handler each check for that.
	 */
	private tx_line_info lineo;
	int day,hour,minit,second;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_otherday_lines);
        initPrevData();
        
        m_app = (TXApplication) getApplication();
		m_listo = (ListView) findViewById(R.id.ls_o);
		m_listo.setOnItemClickListener(OnListClick);
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);
        m_img_search_radar = (ImageView) findViewById(R.id.img_search_radar);
        // 初始化环境数据
        Init();
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener()				// 点击返回
        	{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
        // The dialog stays up until DecodeJsonO hides it; when no network is reported it is hidden
        // at once, but the request below is still sent.
        pd = ProgressDialog.show(c, null,"拼命加载中...");
		pd.setCancelable(true);
		if(TXApplication.GetApp().getNetStatus() == 0) 
    		{
    		pd.hide();
    		m_tv_msg.setVisibility(View.VISIBLE);
    		m_tv_msg.setText("网络状况不佳，请检查网络");
    		m_img_search_radar.setVisibility(View.VISIBLE);
    		m_img_search_radar.setImageResource(R.drawable.icon_nonet);
    		}
		try {
			GetMyNet();
		} catch (JSONException e1) {			
		}
		
		// Starts the once-a-second tick, which runs until onDestroy cancels it.
		timerTask();
	
    	}
    
    private void Init()				//初始化
    	{
        m_info = new TXNotifyInfo();
        m_list_o = new ArrayList<tx_line_info>();
        
		m_tv_title =(TextView) findViewById(R.id.title);
		tv_start_titleo=(TextView) findViewById(R.id.tv_start_titleo);
		tv_end_titleo=(TextView) findViewById(R.id.tv_end_titleo);
		tv_timeo=(TextView) findViewById(R.id.tv_timeo);
		tv_findcaro=(TextView) findViewById(R.id.tv_findcaro);
		tv_findtimeo=(TextView) findViewById(R.id.tv_findtimeo);
		tableRowo=(TableRow) findViewById(R.id.tableRowo);
		tableRowo.setOnClickListener(OntableRowClick); //挑转到我的详情页面			
		
    	}

	public void initPrevData() 			//得到页面的intent值  
		{
		Intent preintent = getIntent();
		}
	
	private void GetMyNet() throws JSONException
		{
		String strURL = "";
        // User types 1 and 2 choose the endpoint and page title; any other type leaves strURL
        // empty and the title unchanged, and the post is still made.
        switch (m_app.GetApp().GetUser().getUser_type()) 
        	{
        	case 1: //我是司机,去寻找乘客
        		strURL = "search/userlinesd.htm";
        		m_tv_title.setText("顺路乘客");
        		break;
        	case 2: //我是乘客,去寻找司机
        		strURL = "search/userlinesp.htm";
        		m_tv_title.setText("顺路车主");
        		break;
        	default:
        		break;
        	}
        params.add("userid",m_app.GetApp().GetUser().getId());
        TXAsyncHttpClient.post(strURL, params, OnMyResponseHandler);	
		}
	
	private void GetLinesNet() throws JSONException
	{
	String strURL = "";
    switch (m_app.GetApp().GetUser().getUser_type()) 
    	{
    	case 1: //我是司机
    		strURL = "search/searchp.htm";   //去寻找乘客
    		break;
    	case 2: //我是乘客
    		strURL = "search/searchd.htm";   //去寻找司机
    		break;
    	default:
    		break;
    	}
    paramso.add("userid",m_app.GetApp().GetUser().getId());
    paramso.add("token",m_app.GetApp().GetUser().getToken());
    // Without a chosen line nothing is posted, so the progress dialog stays on screen.
    if(lineo != null)
    	TXAsyncHttpClient.post(strURL, paramso, OnOResponseHandler);	
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    	{
        super.onWindowFocusChanged(hasFocus);
    	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    	{
    	super.onActivityResult(requestCode, resultCode, data);
    	}
    
    @Override
    protected void onDestroy() 
    	{
    	// Stopping the timer and dropping queued tick messages keeps the handler from touching
    	// views after the activity is gone.
    	mTimer.cancel();
    	mHandler.removeMessages(1);
    	super.onDestroy();
    	}
    
    /**我的进入线路详情界面**/
	View.OnClickListener OntableRowClick = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
				{
				// The row opens the own-line detail only once a line has been chosen and the
				// result list is visible.
				if ((lineo != null)&&(m_listo.getVisibility()==View.VISIBLE)) 
					{	
					Intent intent = new Intent(SearchOtherdayLinesActivity.this,myLineDetailActivity.class);
					TXSerialParams params = new TXSerialParams();
					params.setTarget_from("UserLinesActivity");
					params.setTarget_line_id(lineo.getLine_id());
					params.setTarget_line_type(lineo.getLine_type());
					intent.putExtra("params", params);
					startActivity(intent);
					}
				}
		};
		
    /*** 地址搜索 列表单击事件**/
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id)
				{
				if(position >= 0)
					{
					// The entry is the tx_line_info the adapter holds at that position; its id and
					// type travel to the detail screen in a TXSerialParams extra.
					tx_line_info line = (tx_line_info)adapterView.getItemAtPosition(position);
					
					Intent intent = new Intent(SearchOtherdayLinesActivity.this,LineDetailActivity.class);
					TXSerialParams params = new TXSerialParams();
					params.setTarget_from("SearchLinesActivity");
					params.setTarget_line_id(line.getLine_id());
					params.setTarget_line_type(line.getLine_type());
					intent.putExtra("params", params);
					startActivity(intent);
					}
				}
		};
		
	AsyncHttpResponseHandler OnMyResponseHandler = new AsyncHttpResponseHandler()
		{
		@Override
		public void onSuccess(int statusCode,Header[] headers, byte[] responseBody)
		{
		String rc = new String(responseBody);
		try
			{
			// The same body is read twice, once for the error fields and once for the lines; an
			// error only shows a toast, and the lines are still scanned.
			tx_errorcode err = fastjson_helper.deserialize(rc,tx_errorcode.class);
			sc_lines lines = fastjson_helper.deserialize(rc,sc_lines.class);
			List<tx_line_info> m_lines = lines.getLines();		//得到返回的值
	
			if (err.getErrorcode() != null) //1:有错误
				{
				// 有错误发生
				Toast.makeText(TXApplication.GetApp(),err.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
			// Only line types 2 and 4 are used; with several matches, each one adds its id and
			// type to paramso, and lineo ends up as the last of them.
			for (tx_line_info i : m_lines) 
				{
				if((i.getLine_type() == 2) ||( i.getLine_type() == 4))
					{
					lineo=i;
		        	if (lineo != null) 
		        		{
		        		paramso.add("line_id", lineo.getLine_id());
		        		paramso.add("line_type", lineo.getLine_type()+"");
						}
					}
				}
			// Runs even when no line matched, in which case GetLinesNet sends nothing; any
			// exception in this block is swallowed, so the screen gets no message.
			GetLinesNet();
			} 
		catch (Exception e) 
			{	
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error)
			{
			}
		};
		
	AsyncHttpResponseHandler OnOResponseHandler = new AsyncHttpResponseHandler()	//返回匹配乘客或司机的json
		{
		@Override
		public void onSuccess(int statusCode,Header[] headers, byte[] responseBody)	//一个具体线路触发一次
			{
			String rc = new String(responseBody);
			long searchtimeo=System.currentTimeMillis();
			List<tx_line_info> li=new ArrayList<tx_line_info>();
			try
					{
					tx_errorcode err = fastjson_helper.deserialize(rc,tx_errorcode.class);
					sc_lines lines = fastjson_helper.deserialize(rc,sc_lines.class);
					List<tx_line_info> m_lines = lines.getLines();		//得到返回的值
					
					// With an error field, only a toast shows and the list is left as it is;
					// otherwise DecodeJsonO fills the screen, even for an empty result.
					if (err.getErrorcode() != null) //1:有错误
						{
						// 有错误发生
						Toast.makeText(getApplicationContext(),err.getErrormsg(), 1).show();
						}
					else 							// 2:没有错误
						{
						if(m_lines.size()==0)
							{
							m_info.setTitle("合适拼友");
							m_info.setInfo("暂未找到，稍安勿躁");
							}
						DecodeJsonO(rc);
						} 
					} 
					catch (JSONException e)
					{
	            	e.printStackTrace();
					}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) 
			{
			Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！", 1).show();
			}
		};
		
	View.OnClickListener OnLLClick = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
				{
				Bundle b = new Bundle();
				Calendar calendar = Calendar.getInstance();
				int id = v.getId();
				}
		};
			
/******************
 * 程序执行定时器  （默认）1秒
 ******************/
		
int i=0;
    
	public Timer mTimer = new Timer();
	
	/**
	 * Created on the activity's thread, so ticks sent from the Timer thread are handled on the
	 * thread where views may be changed.
	 */
	public Handler mHandler = new Handler() 
		{
		@Override
		public void handleMessage(Message msg) 
			{			
			if (msg.what == 1) 
				{
				i++;
				Log.v("iiiii", i+"");
				nowtime=System.currentTimeMillis();
                if(lineo==null){
                	return ;
                }
				// The build time comes back in seconds, so it is scaled to milliseconds before
				// being subtracted from now; if the build time fails to parse, dateToTimestamp
				// returns null and parseLong throws.
				buildtimeo=Long.parseLong(dateToTimestamp(lineo.getLine_build_time()));
				// 毫秒ms
				findtimeo=nowtime-buildtimeo*1000;				
				// Splits the elapsed milliseconds into days, hours, minutes and seconds, each
				// taken from the remainder of the larger unit: 90061000 ms gives 1 day (86400000),
				// leaving 3661000, which gives 1 hour, 1 minute and 1 second, shown as 1天1时1分1秒.
				day=(int)(findtimeo/(1000 * 60 * 60 * 24));
				hour=(int)((findtimeo % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
				minit=(int)(findtimeo % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60));
				second=(int)(findtimeo % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000);
				String time=(String.format("%s天%s时%s分%s秒",day,hour,minit,second));
				tv_findtimeo.setText(time);
				}
			super.handleMessage(msg);
			}
		};
		
	public void timerTask() 
		{
		// The first tick comes after 1000 ms and then every 1000 ms, each sending message 1 from
		// the Timer thread.
		mTimer.schedule(
				new TimerTask() 
				{
				@Override
				public void run() 
					{
					System.out.println("TimerTask-->Id is " 	+ Thread.currentThread().getId());
					mHandler.sendEmptyMessage(1);
					}
				}, 
				1000, 
				1000);
		}	
				
	
	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string in the device's default time zone and returns the first
	 * ten digits of its epoch milliseconds, which are whole seconds when the value has 13 digits:
	 * 1234567890123 becomes 1234567890. A parse error returns null.
	 */
	public static String dateToTimestamp(String user_time)
		{		
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try 
			{
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l).substring(0, 10);
			} 
		catch (ParseException e) 
			{
			e.printStackTrace();
			}
		return re_time;
		}

	
	/**
	 * Header texts come from lineo, not from the reply; the reply's lines are appended to m_list_o
	 * and a new adapter is set on each call.
	 */
	private void DecodeJsonO(String src) throws JSONException 
	{
		List<tx_line_info> li=new ArrayList<tx_line_info>();
		sc_lines lines = fastjson_helper.deserialize(src,sc_lines.class);
		List<tx_line_info> m_lines = lines.getLines();		//得到返回的值
		tv_start_titleo.setText(lineo.getLine_start_title());
		tv_end_titleo.setText(lineo.getLine_end_title());
		tv_findcaro.setText("已为您寻找");

		for (tx_line_info i : m_lines) 
			{			
				m_list_o.add(i);
			}
		m_adapter_o = new LinesAgainstAdapter(this.getApplicationContext(),m_list_o);
		m_listo.setAdapter(m_adapter_o);
		pd.hide();
		// An empty list keeps the message and radar visible; user type 1 gets the passenger text,
		// and every other type gets the car-owner text.
		if(m_list_o.size()>0)
		{
			m_tv_msg.setVisibility(View.GONE);
			m_img_search_radar.setVisibility(View.GONE);
		}
		else
			{
			m_tv_msg.setVisibility(View.VISIBLE);
			m_img_search_radar.setVisibility(View.VISIBLE);
			if (m_app.GetApp().GetUser().getUser_type() == 1)  
				{
				m_tv_msg.setText("暂无顺路乘客，持续寻找中");
				}
			else
				{
				m_tv_msg.setText("暂无顺路车主，持续寻找中");
				}
			m_img_search_radar.setVisibility(View.VISIBLE);
			}
	}	
	}
