/*
 * Shows the broadcast notifications stored in the local database in a pull-to-refresh list, one
 * database page per pull. Loading goes through initMsgData, which reads the page indexed by
 * m_currPageChat into the shared list field, hides the loading dialog and switches the empty-state
 * panel via refreshnotify. onCreate must find the views and create the dialog before that first
 * load. onResume reloads the current page and clears the matching system notifications, and
 * tapping an item opens it in WebkitActivity.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.db.DBTbBroadcast;
import com.melsator.txapp.txadapter.NewsAdapter;
import com.melsator.txapp.xlistview.MsgListView;

import java.util.List;

public class BroadcastActivity extends Activity implements View.OnTouchListener, MsgListView.IXListViewListener {
    private MsgListView m_lvNotify = null;
    private NewsAdapter m_adapter;
    /**
     * Page index passed to QueryNotifyPage; buildData resets it to 0 and each pull-to-refresh adds
     * one. Because it is static, every instance of this activity shares the same value.
     */
    private static int m_currPageChat;
    /**
     * Holds the page most recently read by initMsgData; refreshnotify picks the empty-state panel
     * from its size alone.
     */
    private List<tx_notify> list;
    private ImageView m_back;
    private TextView m_tvTitle;
    private LinearLayout m_ll_no_message;
    private ProgressDialog pd;
    DBTbBroadcast db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_news);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.tx_title_bar);

        // Created before buildData because initMsgData hides it once page 0 has been read; it is
        // cancelable so the user can also dismiss it.
        pd = ProgressDialog.show(this, null, "拼命加载中...");
        pd.setCancelable(true);

        m_tvTitle = (TextView) findViewById(R.id.title);
        m_tvTitle.setText("广播中心");

        m_lvNotify = (MsgListView) findViewById(R.id.ls_news);
        // Must be looked up before buildData, since refreshnotify inside initMsgData sets this
        // panel's visibility.
        m_ll_no_message = (LinearLayout) findViewById(R.id.ll_no_message);

        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        db = new DBTbBroadcast();

        buildData();

        m_lvNotify.setOnItemClickListener(OnListClick);
        m_lvNotify.setOnTouchListener(this);
        m_lvNotify.setXListViewListener(this);
        // Only pull-down refresh is used, which is why onLoadMore is empty.
        m_lvNotify.setPullLoadEnable(false);
        m_lvNotify.setSelection(m_adapter.getCount() + 1);

        db.updateMessageReadedAll();

        // ConnectionChangeReceiver stores 0 when there is no connection, so the main screen is
        // refreshed only while online.
        if (TXApplication.GetApp().getNetStatus() != 0) {
            TXApplication.GetMain().RefreshFragment();
        }

        refreshnotify();
    }

    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0) {
                Bundle bd = new Bundle();
                tx_notify notify = (tx_notify)parent.getItemAtPosition(position);

                Intent intent = new Intent(BroadcastActivity.this, WebkitActivity.class);
                bd.putString("from", "BroadcastActivity");
                bd.putString("title", notify.getNotify_title());
                // The notification's action parameters are passed as the address of the page to
                // load.
                bd.putString("url", notify.getNotify_action_params());
                intent.putExtras(bd);
                startActivity(intent);
            }
        }
    };

    private void buildData() {
        m_currPageChat = 0;

        m_adapter = new NewsAdapter(this, initMsgData());
        m_lvNotify.setAdapter(m_adapter);
    }

    private List<tx_notify> initMsgData() {
        // Replaces the field with only the requested page, so the empty check in refreshnotify
        // reflects that page.
        list = db.QueryNotifyPage(m_currPageChat);
        refreshnotify();
        pd.hide();
        return list;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list handle the touch itself.
        return false;
    }

    @Override
    public void onRefresh() {
        m_currPageChat++;

        List<tx_notify> notifylist = initMsgData();
        // The count is taken before setNotifyList so that the offset below can be computed.
        int position = m_adapter.getCount();
        m_adapter.setNotifyList(notifylist);

        m_lvNotify.stopRefresh();
        // Example: with 10 rows before the pull and 20 after, the selection goes to 20 - 10 - 1 =
        // 9.
        m_lvNotify.setSelection(m_adapter.getCount() - position - 1);
        refreshnotify();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the current page, then for each notify in it cancels the system notification
        // whose id TXPushReceiver derives from the notify id.
        List<tx_notify> inilist = initMsgData();
        for (tx_notify clicknotify : inilist) {
            NotificationManager mNotificationManager = (NotificationManager)TXApplication.GetApp().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(TXPushReceiver.getNotifyId(clicknotify.getNotify_id()));

            m_lvNotify.setSelection(m_adapter.getCount()+5);
            refreshnotify();
        }
    }

    public static boolean isEmptyString(String value) {
        // Whitespace-only strings count as empty; for example "  " gives true.
        return (value == null) || (value.trim().length() == 0);
    }

    private void refreshnotify()
    {
        if(list.size()==0)
        {
            m_ll_no_message.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ll_no_message.setVisibility(View.GONE);
        }
    }
}
