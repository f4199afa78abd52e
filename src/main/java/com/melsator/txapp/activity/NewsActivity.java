/*
 * Notification message list: it loads pages of stored notifications from DBNotify into a
 * NewsAdapter shown in a pull-to-refresh MsgListView. Opening the screen marks every local
 * notification as read, and resuming it cancels the matching system notifications. Pulling down
 * advances the static page counter and reloads through initMsgData. refreshnotify shows the
 * empty-state panel from the size of the most recently loaded page held in list. Tapping a
 * notification of type 160 opens the line detail screen with parameters parsed from the
 * notification's JSON payload.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.NewsAdapter;
import com.melsator.txapp.db.DBNotify;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.tb_notify;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.xlistview.MsgListView;

import java.util.List;

/**
 * 消息列表
 */
public class NewsActivity extends Activity implements MsgListView.IXListViewListener, View.OnTouchListener{

	private NewsAdapter m_adapter;
	private MsgListView m_lvNotify = null;
	private LinearLayout m_back;
	private LinearLayout m_ll_no_message;
	/**
	 * Static, so it is shared by all instances; buildData resets it to 0 each time the screen is
	 * created.
	 */
	private static int m_currPageChat = 0;
	/**
	 * Page most recently returned by initMsgData; refreshnotify reads its size, so it must be
	 * loaded before refreshnotify is first called.
	 */
	List<tb_notify> list;
	DBNotify db;
	private TextView m_tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tx_title_bar);
		m_tvTitle = (TextView) findViewById(R.id.title);
		m_tvTitle.setText("拼车助手");
		m_lvNotify = (MsgListView) findViewById(R.id.ls_news);
		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty-state panel is looked up before buildData, because initMsgData calls
		// refreshnotify, which touches it.
		m_ll_no_message = (LinearLayout) findViewById(R.id.ll_no_message);
		db = new DBNotify();
		buildData();
		m_lvNotify.setOnItemClickListener(OnListClick);
		
		m_lvNotify.setOnTouchListener(this);
		m_lvNotify.setXListViewListener(this);
		// Only pull-to-refresh is used; load-more is switched off and onLoadMore is empty.
		m_lvNotify.setPullLoadEnable(false);
		
		// Scrolls to the end of the list so the last rows are visible on open.
		m_lvNotify.setSelection(m_adapter.getCount());
		
		// Marks all stored notifications as read, locally.
		db.updateMessageReadedAll();	//更新本地通知消息状态
		
		// When the network status is non-zero, asks the main activity to refresh its fragment
		// after the read flags have changed.
		if (TXApplication.GetApp().getNetStatus() != 0) {
			TXApplication.GetMain().RefreshFragment();
		}
		
		refreshnotify();
	}
	
	private void buildData() {

		// 初始化消息实体
		DBNotify db = new DBNotify();

		// 重置页码
		m_currPageChat = 0;

		m_adapter = new NewsAdapter(this, initMsgData());
		m_lvNotify.setAdapter(m_adapter);

	}

	/**
	 * 根据页码初始化要显示的文字列表
	 */
	private List<tb_notify> initMsgData() {


		// Loads only the page at m_currPageChat and keeps it in list.
		list = db.QueryNotifyPage(m_currPageChat);
		
		refreshnotify();
		
		return list;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onRefresh() {

		// Advances the page number and then loads that page.
		m_currPageChat += 1;
		List<tb_notify> notifylist = initMsgData();
		// The count is taken before setNotifyList, so the selection is offset by the change in row
		// count; for example, growing from 10 to 20 rows selects row 9.
		int position = m_adapter.getCount();
		m_adapter.setNotifyList(notifylist);
		m_lvNotify.stopRefresh();
		m_lvNotify.setSelection(m_adapter.getCount() - position - 1);
		refreshnotify();
	}

	@Override
	public void onLoadMore() {

	}

	
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Ignores negative positions.
			if (position >= 0)
			{
				tb_notify notify = (tb_notify) adapterView.getItemAtPosition(position);
				
				switch (notify.getNotify_type())
				{
					case 160:
						Intent intent = new Intent(NewsActivity.this, LineDetailActivity.class);
						
						TXSerialParams params = new TXSerialParams();
						
						params.setTarget_from("NewsActivity");
						
						// The action parameters are JSON for a line record; its line id and line
						// type tell the detail screen which line to show.
						sc_line_info line_info = fastjson_helper.deserialize(notify.getNotify_action_params(), sc_line_info.class);

						params.setTarget_line_id(line_info.getLine_id());
						params.setTarget_line_type(line_info.getLine_type());
						
						intent.putExtra("params", params);
						
						startActivity(intent);
						break;
					default:
						break;
				}

			}
		}
	};
	
	 @Override
	    protected void onResume()
	    {
	        super.onResume();
	        StatService.onResume(this);
	        
	        // Reloads the current page, then cancels the system notification mapped from each
	        // notify id through TXService.getNotifyId.
	        List<tb_notify> inilist = initMsgData();
	        for (tb_notify clicknotify : inilist) {		    	
		    	
		    	String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
				
				mNotificationManager.cancel(TXService.getNotifyId(clicknotify.getNotify_id()));	  	
			}
			refreshnotify();  
	     }
	    
	 	private void refreshnotify() {
	 		// The panel is visible only when the last loaded page is empty.
	 		if (list.size() == 0) {
	 			
	 			m_ll_no_message.setVisibility(View.VISIBLE);
	 			
	 		}
	 		else
	 		{
	 			m_ll_no_message.setVisibility(View.GONE);
	 		}
	 	}
	    
	    @Override
	    protected void onPause()
	    {
	        super.onPause();
	        StatService.onPause(this);
	    }
	
}
