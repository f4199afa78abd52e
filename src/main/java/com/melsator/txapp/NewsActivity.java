/*
 * Shows stored notifications from DBTbNotify page by page in a pull-to-refresh list, marks them
 * all read on open, and cancels their system notifications on resume. initMsgData is the loader:
 * it queries the page held in the static m_currPageChat, keeps the rows in list, and updates the
 * empty-state view from them. Tapping a notification of type 160 opens the line detail screen with
 * the line id and type taken from the notification's action parameters.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.app.NotificationManager;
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

import com.melsator.txapp.db.DBTbNotify;
import com.melsator.txapp.txadapter.NewsAdapter;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.xlistview.MsgListView;

import java.util.List;

public class NewsActivity extends Activity implements View.OnTouchListener, MsgListView.IXListViewListener {
    /**
     * Static, so every instance shares this page index; buildData resets it to 0, and each
     * pull-down adds one.
     */
    private static int m_currPageChat = 0;
    private MsgListView m_lvNotify = null;
    private NewsAdapter m_adapter;
    private ImageView m_back;
    private LinearLayout m_ll_no_message;
    private TextView m_tvTitle;
    List<tx_notify> list;
    DBTbNotify db;

    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if (position >= 0) {
                tx_notify notify = (tx_notify) adapterView.getItemAtPosition(position);
                // Type 160 carries a tx_line_info in its action parameters, which is deserialized
                // to fill the params for LineDetailActivity; other types are ignored.
                switch (notify.getNotify_type()) {
                    case 160: {
                        Intent intent = new Intent(NewsActivity.this, LineDetailActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("NewsActivity");
                        tx_line_info line_info=fastjson_helper.deserialize(notify.getNotify_action_params(),tx_line_info.class);
                        params.setTarget_line_id(line_info.getLine_id());
                        params.setTarget_line_type(line_info.getLine_type());
                        intent.putExtra("params", params);
                        NewsActivity.this.startActivity(intent);
                        break;
                    }

                    default:
                        break;
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_news);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
        m_tvTitle = (TextView) findViewById(R.id.title);
        m_tvTitle.setText("拼车助手");
        m_lvNotify = (MsgListView) findViewById(R.id.ls_news);
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsActivity.this.finish();
            }
        });
        // Both m_ll_no_message and db are set before buildData, because initMsgData queries db and
        // calls refreshnotify, which changes this view.
        m_ll_no_message=(LinearLayout) findViewById(R.id.ll_no_message);
        db=new DBTbNotify();
        buildData();
        m_lvNotify.setOnItemClickListener(OnListClick);
        m_lvNotify.setOnTouchListener(this);
        m_lvNotify.setXListViewListener(this);
        // Loading more at the bottom is off, so further pages come only through onRefresh.
        m_lvNotify.setPullLoadEnable(false);
        // Selecting the position equal to the row count moves the list to its end.
        m_lvNotify.setSelection(m_adapter.getCount());
        //点了这个页面就全部读完
        db.updateMessageReadedAll();
        //弹出这个页面的时候，如果网络现在在络状态的时候刷新数据
        if(TXApplication.GetApp().getNetStatus()!=0){
            TXApplication.GetMain().RefreshFragment();
        }
        //页面消息有没有的判断
        refreshnotify();

    }


    private void buildData() {
        DBTbNotify db=new DBTbNotify();
        m_currPageChat = 0;
        m_adapter = new NewsAdapter(this, initMsgData());
        m_lvNotify.setAdapter(m_adapter);

    }

    /**
     * Replaces list before refreshnotify reads it, so the empty-state view always matches the page
     * just loaded.
     */
    private List<tx_notify> initMsgData(){
        list = db.QueryNotifyPage(m_currPageChat);
        refreshnotify();
        return list;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the list keeps its own scrolling and
        // item clicks.
        return false;
    }



    @Override
    public void onRefresh() {
        // Loads the next page, then places the selection at newCount - oldCount - 1; for example,
        // 10 rows before and 20 after select row 9.
        m_currPageChat++;
        List<tx_notify> notifylist = initMsgData();
        int position = m_adapter.getCount();
        m_adapter.setNotifyList(notifylist);
        m_lvNotify.stopRefresh();
        m_lvNotify.setSelection(m_adapter.getCount() - position - 1);
        refreshnotify();
    }

    @Override
    public void onLoadMore() {

    }

    protected void onResume() {
        super.onResume();
        //进入这个页面的时候取消已加载消息的通知
        List<tx_notify> inilist = initMsgData();
        // Each loaded notification's id is mapped through TXPushReceiver.getNotifyId to the id
        // used to cancel its system notification.
        for (tx_notify clicknotify : inilist) {
            NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(TXPushReceiver.getNotifyId(clicknotify.getNotify_id()));
        }
        refreshnotify();
    }
    public static boolean isEmptyString(String str) {
        // True for null, empty or whitespace-only text; for example, "  " trims to length 0 and
        // gives true.
        return str == null || str.trim().length() == 0;
    }

    //总数据  如果为空
    private void refreshnotify(){
        // Shows the no-message view when the last loaded page is empty and hides it otherwise.
        if (list.size() == 0) {
            m_ll_no_message.setVisibility(View.VISIBLE);
        } else {
            m_ll_no_message.setVisibility(View.GONE);
        }
    }

}
