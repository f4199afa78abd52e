/*
 * Home-screen fragment that builds its layout once, wires every tile and table row to one click
 * listener, and labels the tiles differently for user type 1 than for all other types. GetMyNet
 * asks LinesManager for the user's saved lines and, in its callback, fills row A and row B and
 * sets a_tip and b_tip. OnLLClick later reads a_tip and b_tip to choose which page a row opens.
 * refreshBroadcast shows the latest local broadcast and the unread count. Init must run before
 * GetMyNet, Refresh or refreshBroadcast, since all three dereference the view fields it assigns.
 */
package com.melsator.txapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.BroadcastActivity;
import com.melsator.txapp.activity.InfoCloseLinesActivity;
import com.melsator.txapp.activity.InfoNetOffActivity;
import com.melsator.txapp.activity.ReleaseBDActivity;
import com.melsator.txapp.activity.ReleaseBPActivity;
import com.melsator.txapp.activity.SearchNearLinesActivity;
import com.melsator.txapp.activity.SearchOtherdayLinesActivity;
import com.melsator.txapp.activity.SearchSameLinesActivity;
import com.melsator.txapp.activity.SearchWeekdayLinesActivity;
import com.melsator.txapp.activity.SelectOrdersActivity;
import com.melsator.txapp.db.DBBroadcast;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.model.tb_notify;
import com.melsator.txapp.utils.TimeUtil;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

import org.json.JSONException;

public class StartFragment extends Fragment
{
	private TXApplication m_app;
	private Gson mGson;
	
	private LinearLayout m_llAgainstNear;
	private LinearLayout m_llSame;
	private LinearLayout m_llPay;
	private LinearLayout m_llRadio;
	/**
	 * Public static, so these hold the rows from whichever instance last ran Init; each new view
	 * overwrites them.
	 */
	public static TableRow m_tableRow_a;
	public static TableRow m_tableRow_b;
	
	private TextView m_tv_radio_info;
	private TextView m_tv_service_time;
	private TextView m_tv_service_msg_count;
	private TextView m_tv_against_near = null;
	private TextView m_tv_against_info_near = null;
	private ImageView m_img_against_near = null;
	private TextView m_tv_same = null;
	private TextView m_tv_same_info = null;
	private ImageView m_img_same = null;
	private TextView m_tv_match_info;
	
	private TextView m_tv_cycle_a;
	private TextView m_tv_cycle_b;
	private TextView m_tv_start_title_a;
	private TextView m_tv_start_title_a_l;
	private TextView m_tv_start_title_b;
	private TextView m_tv_start_title_b_l;
	private TextView m_tv_end_title_a;
	private TextView m_tv_end_title_a_l;
	private TextView m_tv_end_title_b;
	private TextView m_tv_end_title_b_l;
	public static LinearLayout m_ll_end;
	
	private TextView m_tv_setother;
	
	private sc_line_info line_a;
	private sc_line_info line_b;

	private List<sc_line_info> list;
	
	private LinesManager linesManager = new LinesManager();
	
	public final int Alter_OK = 0;
	/**
	 * Cached root view: the layout is inflated and wired only on the first onCreateView, and later
	 * calls return this same view with its current state.
	 */
	private View m_view;
	
	/**
	 * Read by OnLLClick to choose between the search page and the closed-line page; it starts
	 * true, so a tap before any data arrives opens the search page.
	 */
	private Boolean a_tip = true;//路线未退订的时候为true，退订后路线不会删除 为false
	private Boolean b_tip = true;//B路线默认为true
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(m_view == null)
		{
			m_app = (TXApplication) getActivity().getApplication();
			m_view = inflater.inflate(R.layout.fragment_start, container, false);
			setHasOptionsMenu(true);
			Init();
			
			// Placeholder state before any lines load: the end block is shown and row B is hidden
			// until the GetMyNet callback finds a B line.
			m_ll_end.setVisibility(View.VISIBLE);
			m_tableRow_b.setVisibility(View.GONE);
		
			
			// User type 1 never sees the pay tile; every other type does.
			if(TXApplication.GetApp().GetUser().getUser_type()==1)
			{
				m_llPay.setVisibility(View.GONE);
			}
			else
			{
				m_llPay.setVisibility(View.VISIBLE);
			}
			// GetMyNet declares JSONException, but any exception is logged here so the broadcast
			// area still gets filled below.
			try
			{
				GetMyNet();
			}    catch(Exception e) {
			e.printStackTrace();
		}
			
			refreshBroadcast();
		}
		
		return m_view;
	}
	
	/**
	 * Looks up every view into the fields and attaches the listeners, then sets the tile texts and
	 * icon for the user type; Refresh repeats that same text block.
	 */
	private void Init()
	{
		mGson = m_app.GetGson();
		m_llAgainstNear = (LinearLayout) m_view.findViewById(R.id.ll_against_near);
		m_llSame = (LinearLayout) m_view.findViewById(R.id.ll_same);
		m_llPay = (LinearLayout) m_view.findViewById(R.id.ll_pay);
		m_llRadio = (LinearLayout) m_view.findViewById(R.id.ll_radio);
		m_tableRow_a = (TableRow) m_view.findViewById(R.id.tableRow_a);
		m_tableRow_b = (TableRow) m_view.findViewById(R.id.tableRow_b);
		
		
		m_llRadio.setOnClickListener(OnLLClick);
		m_llAgainstNear.setOnClickListener(OnLLClick);
		m_llSame.setOnClickListener(OnLLClick);
		m_llPay.setOnClickListener(OnLLClick);
		m_tableRow_a.setOnClickListener(OnLLClick);
		m_tableRow_b.setOnClickListener(OnLLClick);

		m_tv_radio_info = (TextView) m_view.findViewById(R.id.tv_radio_info);
		m_tv_service_time = (TextView) m_view.findViewById(R.id.tv_tx_service_time);
		m_tv_service_msg_count = (TextView) m_view.findViewById(R.id.tv_tx_service_msg_cunt);
		m_tv_against_near = (TextView) m_view.findViewById(R.id.tv_against_near);
		m_tv_against_info_near = (TextView) m_view.findViewById(R.id.tv_against_info_near);
		m_img_against_near = (ImageView) m_view.findViewById(R.id.img_against_near);
		m_tv_same = (TextView) m_view.findViewById(R.id.tv_same);
		m_tv_same_info = (TextView) m_view.findViewById(R.id.tv_same_info);
		m_img_same = (ImageView) m_view.findViewById(R.id.img_same);
		
		m_tv_match_info = (TextView) m_view.findViewById(R.id.tv_match_info);

		m_tv_cycle_a = (TextView) m_view.findViewById(R.id.tv_cycle_a);
		m_tv_cycle_b = (TextView) m_view.findViewById(R.id.tv_cycle_b);
		m_tv_start_title_a = (TextView) m_view.findViewById(R.id.tv_start_title_a);
		m_tv_start_title_b = (TextView) m_view.findViewById(R.id.tv_start_title_b);
		m_tv_end_title_a = (TextView) m_view.findViewById(R.id.tv_end_title_a);
		m_tv_end_title_b = (TextView) m_view.findViewById(R.id.tv_end_title_b);
		
		m_tv_start_title_a_l = (TextView) m_view.findViewById(R.id.tv_start_title_a_l);
		m_tv_start_title_b_l = (TextView) m_view.findViewById(R.id.tv_start_title_b_l);
		m_tv_end_title_a_l = (TextView) m_view.findViewById(R.id.tv_end_title_a_l);
		m_tv_end_title_b_l = (TextView) m_view.findViewById(R.id.tv_end_title_b_l);
		m_ll_end = (LinearLayout) m_view.findViewById(R.id.ll_end);
		
		m_tv_setother = (TextView) m_view.findViewById(R.id.tv_setother);
		m_tv_setother.setOnClickListener(OnSetOtherClick);
		if(m_app.GetUser().getUser_type() == 1)
			{
				m_tv_against_near.setText("附近乘客");
				m_tv_against_info_near.setText("起点在附近，终点四面八方的乘客们");
				m_tv_same.setText("与我线路相近的车主");
				m_tv_same_info.setText("试试和同路车主联系，交替开车也不错");
				m_img_same.setImageResource(R.drawable.start_driver);
				m_tv_match_info.setText("可同行的人");
			}
			else
			{
				m_tv_against_near.setText("附近车主");
				m_tv_against_info_near.setText("起点在附近，终点四面八方的车主们");
				m_tv_same.setText("与我线路相近的乘客");
				m_tv_same_info.setText("试试和同路乘客联系，人多价更低");
				m_img_same.setImageResource(R.drawable.start_passenger);
				m_tv_match_info.setText("可同行的车");
			}
		
	}
	/**
	 * Picks one of two search endpoints by user type, requests the lines for the current user id,
	 * and registers the callback that fills the rows.
	 */
	private void GetMyNet() throws  JSONException
	{        		
		
		String strURL;
		if(m_app.GetUser().getUser_type() == 1)
			strURL = "search/userlinesd.htm";
		else
			strURL = "search/userlinesp.htm";

		linesManager.getLines(strURL,m_app.GetUser().getId());
		linesManager.setCallBack(new ICallBack()
		{

			@Override
			public void success(Object object)
			{
				// The success payload is a JSON string; fastjson_helper maps it onto sc_lines,
				// whose list drives the loop below.
				String rc = (String) object;
					try
					{
						sc_lines info_co = fastjson_helper.deserialize(rc,sc_lines.class);
						list = info_co.getLines();
						// m_ll_end is reset to visible and row B to hidden once, so a B line shows
						// row B wherever it stands in the list.
						m_ll_end.setVisibility(View.VISIBLE);
						m_tableRow_b.setVisibility(View.GONE);
						// Each matching line overwrites the previous one, so the last A-type and
						// the last B-type entries in the list are what the rows show; row A is
						// only ever made visible here, never hidden.
						for(sc_line_info l:list)
						{
							// 类型1和3显示为A路线，其余为B路线
							if( l.getLine_type()==1||l.getLine_type()==3)
							{
								if(l!=null)
									line_a=l;
								m_tv_cycle_a.setText(line_a.getCycle());
								m_tv_start_title_a.setText(line_a.getLine_start_title());
								m_tv_end_title_a.setText(line_a.getLine_end_title());

								String tmp_start_a;
								String tmp_end_a;
								// Short labels take two characters from each title, or one from
								// both if either is shorter than two; for example "北京" and "上海市"
								// give "北京" and "上海", while "A" and "上海" give "A" and "上". An
								// empty title throws and ends the loop through the catch below.
								if(line_a.getLine_start_title().length()<2 || line_a.getLine_end_title().length()<2)
								{
									tmp_start_a = line_a.getLine_start_title().substring(0, 1);
									tmp_end_a = line_a.getLine_end_title().substring(0, 1);
								}
								else
								{
									tmp_start_a = line_a.getLine_start_title().substring(0, 2);
									tmp_end_a = line_a.getLine_end_title().substring(0, 2);
								}
								m_tv_start_title_a_l.setText(tmp_start_a);
								m_tv_end_title_a_l.setText(tmp_end_a);
								// Status 1 marks the line as unsubscribed, so a tap on row A then
								// opens the closed-line page instead of the search.
								if(line_a.getLine_status() == 1)//代表已退订
								{
									a_tip = false;
								}else
								{
									a_tip = true;
								}
								m_tableRow_a.setVisibility(View.VISIBLE);
							}
							else
							{
								if(l!=null)
									line_b=l;
								if(line_b == null)
								{
									m_ll_end.setVisibility(View.VISIBLE);
									m_tableRow_b.setVisibility(View.GONE);
								}
								else
								{
									// Finding a B line swaps the placeholder end block for row B.
									m_ll_end.setVisibility(View.GONE);
									m_tableRow_b.setVisibility(View.VISIBLE);
								}
								m_tv_cycle_b.setText(line_b.getCycle());
								m_tv_start_title_b.setText(line_b.getLine_start_title());
								m_tv_end_title_b.setText(line_b.getLine_end_title());

								String tmp_start_b;
								String tmp_end_b;
								if(line_b.getLine_start_title().length()<2 || line_b.getLine_end_title().length()<2)
								{
									tmp_start_b = line_b.getLine_start_title().substring(0, 1);
									tmp_end_b = line_b.getLine_end_title().substring(0, 1);
								}else
								{
									tmp_start_b = line_b.getLine_start_title().substring(0, 2);
									tmp_end_b = line_b.getLine_end_title().substring(0, 2);
								}
								m_tv_start_title_b_l.setText(tmp_start_b);
								m_tv_end_title_b_l.setText(tmp_end_b);
								if(line_b.getLine_status() == 1)//代表已退订
								{
									b_tip = false;
								}else
								{
									b_tip = true;
								}
							}

						}
					
					}catch (Exception e){ }
				
				
			}

			// On failure both rows and the placeholder are hidden, leaving no line area at all.
			@Override
			public void failure()
			{
				m_ll_end.setVisibility(View.GONE);
				m_tableRow_b.setVisibility(View.GONE);
				m_tableRow_a.setVisibility(View.GONE);
			}

			// Shows the server's error message using the application context, so no live activity
			// is needed.
			@Override
			public void error(sc_errorcode errorcode)
			{
				Toast.makeText(TXApplication.GetApp(),errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();			
			}

		});
		}
	
	/**
	 * Re-applies the user-type labels and pay tile, reloads broadcasts, then refreshes the user
	 * before reloading lines, since GetMyNet reads the user's type and id; it needs the view to
	 * have been created first.
	 */
	public void Refresh()
	{	
		if(m_app.GetUser().getUser_type() == 1)
		{
			m_tv_against_near.setText("附近乘客");
			m_tv_against_info_near.setText("起点在附近，终点四面八方的乘客们");
			m_tv_same.setText("与我线路相近的车主");
			m_tv_same_info.setText("试试和同路车主联系，交替开车也不错");
			m_img_same.setImageResource(R.drawable.start_driver);
			m_tv_match_info.setText("可同行的人");
		}
		else
		{
			m_tv_against_near.setText("附近车主");
			m_tv_against_info_near.setText("起点在附近，终点四面八方的车主们");
			m_tv_same.setText("与我线路相近的乘客");
			m_tv_same_info.setText("试试和同路乘客联系，人多价更低");
			m_img_same.setImageResource(R.drawable.start_passenger);
			m_tv_match_info.setText("可同行的车");
		}
		
		if(TXApplication.GetApp().GetUser().getUser_type()==1)
		{
			m_llPay.setVisibility(View.GONE);
		}
		else
		{
			m_llPay.setVisibility(View.VISIBLE);
		}
		refreshBroadcast();
		
		TXApplication.GetApp().RefreshUser();
		try {
			GetMyNet();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.menu_start, menu);
	}
	
	/**
	 * Routes each tile or row tap by view id; network status 0 sends the near, same and pay tiles
	 * to the offline notice instead of their pages.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = null;
			switch (v.getId()) 
			{
			
			// Opens the broadcast centre; the break inside the nested block still leaves the
			// switch, so this case does not fall through.
			case R.id.ll_radio:
			{
				//跳到广播中心
				{
					intent = new Intent(getActivity(),
							BroadcastActivity.class);
					startActivity(intent);
					break;

				}
			}
				
			case R.id.ll_against_near:
			{
				 
				if(TXApplication.GetApp().getNetStatus() == 0)
				{
					gotoNetOffActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), SearchNearLinesActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.ll_same:
				{
					if(TXApplication.GetApp().getNetStatus() == 0)
					{
						gotoNetOffActivity(intent);
						break;
					}
					intent = new Intent(getActivity(), SearchSameLinesActivity.class);
					
					startActivity(intent);
					break;		
				}
			// The orders page receives an empty TXSerialParams under the key "params".
			case R.id.ll_pay:
			{
				if(TXApplication.GetApp().getNetStatus() == 0)
				{
					intent = new Intent(getActivity(), InfoNetOffActivity.class);
					startActivity(intent);
				}
				else
				{
					intent = new Intent(getActivity(), SelectOrdersActivity.class);
					TXSerialParams params = new TXSerialParams();
					intent.putExtra("params", params);
					startActivity(intent);
				}
				
				break;
			}
			
			// Opens the weekday search for an active A line, or the closed-line notice once it has
			// been unsubscribed.
			case R.id.tableRow_a://A路线
			{
				if(a_tip)
				{
					intent = new Intent(getActivity(), SearchWeekdayLinesActivity.class);
					startActivity(intent);
				}else
				{
					gotoCloseLinesInfoActivity(intent);
				}
				break;
			}
				

			// Same choice for row B, opening the other-day search when b_tip is true.
			case R.id.tableRow_b://B路线
			{
				if(b_tip)
				{
					intent = new Intent(getActivity(), SearchOtherdayLinesActivity.class);
					startActivity(intent);
				}else
				{
					gotoCloseLinesInfoActivity(intent);
				}
				break;
			}
				
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Baidu mobile statistics page tracking; onResume and onPause are paired so each visit is
	 * timed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Reads the unread count and the latest broadcast from DBBroadcast and shows them in the radio
	 * tile.
	 */
	private void refreshBroadcast()
	{
		DBBroadcast db = new DBBroadcast();
		int count = db.query_broadcast_new_count();
		tb_notify  notify = new tb_notify();
		db.query_broadcast_last(notify);
		
		// The time is hidden first and shown again only when a last broadcast with an id exists;
		// the title text is not cleared in that case.
		m_tv_service_time.setVisibility(View.INVISIBLE);
		if(notify != null)
		{
			if(notify.getNotify_id() != null)
			{
				m_tv_service_time.setVisibility(View.VISIBLE);
				m_tv_radio_info.setText(notify.getNotify_title());
				
				String b_time = TimeUtil.getChatTime(notify.getNotify_time());
				String str = b_time;
				
				m_tv_service_time.setText(str);
			}
		}
		
		// The unread badge appears only for a positive count, so 3 shows "3" and 0 hides it.
		if(count > 0)
		{
			m_tv_service_msg_count.setText(""+count);
			m_tv_service_msg_count.setVisibility(View.VISIBLE);
		}
		else
		{
			m_tv_service_msg_count.setVisibility(View.INVISIBLE);
		}
	
	}
	
	/**
	 * Opens the release page for the user type with request code 0, whose result onActivityResult
	 * handles.
	 */
	View.OnClickListener OnSetOtherClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			Intent intent = null;
			
			if(m_app.GetUser().getUser_type() == 1)
				intent = new Intent(getActivity(), ReleaseBDActivity.class);
			else 
				intent = new Intent(getActivity(), ReleaseBPActivity.class);
			
			
			startActivityForResult(intent, 0);
		}
	};
	
	// 当Activity执行完毕退出返回到当前Activity时用来传递数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Request code 0 comes from OnSetOtherClick; only RESULT_OK reloads the lines, and any
			// other result leaves the rows unchanged.
			case 0:
				// ResultCode为回传的标记，回传的是RESULT_OK
				if (resultCode == Activity.RESULT_OK)
				{
					try {
						GetMyNet();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			break;

			default:
			break;
		}
	}
	
	//行程已完结
	private void gotoCloseLinesInfoActivity(Intent intent)
	{
		Intent intent_clu = new Intent(getActivity(),InfoCloseLinesActivity.class);
		startActivity(intent_clu);
	}
	
	//无网络提示
	private void gotoNetOffActivity(Intent intent)
	{
		Intent intent_net = new Intent(getActivity(),InfoNetOffActivity.class);
		startActivity(intent_net);
	}
	
}
