/*
 * Shows stored broadcast notifications from DBBroadcast, one page at a time, in a pull-to-refresh
 * MsgListView. onCreate shows a progress dialog, loads page 0 into a NewsAdapter, marks every
 * broadcast read and asks the main screen to refresh when online. Pulling down loads the next page
 * into the adapter. onResume reloads the current page and cancels the system notification for each
 * item. Tapping an item opens WebkitActivity with the item's title and URL. The list field, the
 * progress dialog and the empty-state view must all exist before initMsgData or refreshnotify
 * runs.
 */
package com.melsator.txapp.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.adapter.NewsAdapter;
import com.melsator.txapp.db.DBBroadcast;
import com.melsator.txapp.model.tb_notify;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.view.xlistview.MsgListView;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class BroadcastActivity extends TXActivity  implements View.OnTouchListener, MsgListView.IXListViewListener {
    DBBroadcast db ;
    private MsgListView m_lvNotify = null;
    private LinearLayout m_back;
    private NewsAdapter m_adapter;
    /**
     * Static, so the page index is shared by every instance and outlives the activity. buildData
     * resets it to 0.
     */
    private static int m_currPageChat = 0; // 当前页数
    private List<tb_notify> list;
    private Context c ;
    private ProgressDialog pd;
    private UMImage img;
    private LinearLayout m_ll_no_message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleName("广播中心",R.layout.activity_news);
        // Created before buildData because initMsgData hides it.
        pd = ProgressDialog.show(this, null, "拼命加载中...");
        pd.setCancelable(true);
        m_lvNotify = (MsgListView)findViewById(R.id.ls_news);
        // Looked up before buildData because refreshnotify, called from initMsgData, changes its
        // visibility.
        m_ll_no_message = (LinearLayout)findViewById(R.id.ll_no_message);
        m_back = (LinearLayout)findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        db= new DBBroadcast();
        buildData();
        m_lvNotify.setOnItemClickListener(OnListClick);
        m_lvNotify.setOnTouchListener(this);
        m_lvNotify.setXListViewListener(this);
        // Loading more from the bottom is off, so new pages arrive only through the pull-down
        // onRefresh.
        m_lvNotify.setPullLoadEnable(false);
        // Selects a position past the last item so the list opens at its end.
        m_lvNotify.setSelection(m_adapter.getCount()+1);
        // Every stored broadcast is marked read once the screen has been built.
        db.updateMessageReadedAll();
        // The main screen is refreshed only when a network is present.
        if(TXApplication.GetApp().getNetStatus() != TXDefines.ST_NET_OFF)
        {
            TXApplication.GetMain().RefreshFragment();
        }
        refreshnotify();
        c=this;
    }

    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            if(position >=0)
            {
                Bundle bd=new Bundle();
                // The tapped tb_notify supplies the page title and, from its action params, the
                // URL that WebkitActivity opens.
                tb_notify notify = (tb_notify)adapterView.getItemAtPosition(position);
                Intent intent = new Intent(BroadcastActivity.this,WebkitActivity.class);
                bd.putString("from","BroadcastActivity");
                bd.putString("title",notify.getNotify_title());
                bd.putString("url",notify.getNotify_action_params());
                intent.putExtras(bd);
                startActivity(intent);
            }
        }
    };

    /**
     * Always restarts from page 0 and installs a new adapter over that page.
     */
    private void buildData() {
        m_currPageChat = 0;
        m_adapter = new NewsAdapter(this, initMsgData());
        m_lvNotify.setAdapter(m_adapter);
    }

    /**
     * Queries the current page into the shared list field, updates the empty view and hides the
     * progress dialog on every call; after the first call the dialog is already hidden.
     */
    private List<tb_notify> initMsgData(){
        list = db.QueryNotifyPage(m_currPageChat);
        refreshnotify();
        pd.hide();
        return list;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    /**
     * Advances to the next page and hands it to the adapter, then offsets the selection by the old
     * count so the view stays near the rows already seen. For example, 10 rows before and 25 after
     * selects position 14.
     */
    @Override
    public void onRefresh()
    {
        m_currPageChat++;
        List<tb_notify> notifylist = initMsgData();
        int position = m_adapter.getCount();
        m_adapter.setNotifyList(notifylist);
        m_lvNotify.stopRefresh();
        m_lvNotify.setSelection(m_adapter.getCount() - position-1);
        refreshnotify();
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
        // Reloads the current page. For each item, cancels the system notification whose id
        // TXService.getNotifyId derives from the item's notify id, then repositions the list and
        // updates the empty view.
        List<tb_notify> inilist=initMsgData();
        for (tb_notify clicknotify : inilist)
        {
            final String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
            mNotificationManager.cancel(TXService.getNotifyId(clicknotify.getNotify_id()));
            m_lvNotify.setSelection(m_adapter.getCount() + 5);
            refreshnotify();
        }

    }

    /**
     * Shows the "no message" view only when the loaded page is empty. The list field must already
     * be assigned, because this reads its size.
     */
    private void refreshnotify(){
        if(list.size() == 0){
            m_ll_no_message.setVisibility(View.VISIBLE);
        }else{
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
