/*
 * Shows the signed-in user's own routes in a list loaded from the server, and lets the user open
 * one route or go to a publishing screen. onCreate binds the views, shows a cancelable progress
 * dialog and sends the first request. onWindowFocusChanged sends the request again whenever the
 * window regains focus. OnResponseHandler reads each reply as both an error code and a line list.
 * It then either toasts the error or installs a fresh adapter, and toggles the set-other panel by
 * how many lines came back. The row and panel click listeners start the detail and publishing
 * screens.
 */
package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.MyLinesAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_lines;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class UserLinesActivity extends FragmentActivity {
    private TXApplication m_app = null;

    public ListView m_listc = null;

    /**
     * Replaced by a new instance on every successful reply, so repeated reloads never append to an
     * old list.
     */
    private MyLinesAdapter m_adapter_c;
    private MyLinesAdapter m_adapter_o;

    private TextView m_tv_title = null;
    private TextView m_tv_top_msg = null;
    private ImageView m_back = null;

    private TextView m_tv_msg;
    private LinearLayout m_ll_setother;
    private TextView m_btn_setother;
    private ImageView m_img_radar;

    private ProgressDialog pd;

    List<tx_line_info> m_list_c;
    List<tx_line_info> m_list_o;

    TXNotifyInfo m_info;

    UserLinesActivity c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lines);

        // Both binding steps must run before the network check below, which writes to m_tv_msg,
        // m_img_radar and m_ll_setother.
        init();

        m_app = (TXApplication) this.getApplication();

        initPrevData();

        Init();

       // The dialog is hidden when no network is detected, or by OnResponseHandler once a reply
       // has been handled.
       pd = ProgressDialog.show(this, null, "拼命加载中...");
       pd.setCancelable(true);

      // A status of 0 is treated as no connection. The dialog goes away, the message and icon
      // appear, and the set-other panel is hidden, but the request below is still sent.
      if(TXApplication.GetApp().getNetStatus() == 0){
          pd.hide();
          m_tv_msg.setVisibility(View.VISIBLE);
          m_tv_msg.setText("网络状况不佳，请检查网络");
          m_img_radar.setVisibility(View.VISIBLE);
          m_img_radar.setImageResource(R.drawable.icon_nonet);
          m_ll_setother.setVisibility(View.GONE);
      }else{
          m_tv_msg.setVisibility(View.GONE);
          m_img_radar.setVisibility(View.GONE);
      }

        m_list_o = new ArrayList<tx_line_info>();

        m_info =  new TXNotifyInfo();

        try {
            // A JSONException from building the request is dropped here. The screen then keeps
            // whatever the status check above left visible.
            GetLinesNet();
        } catch (JSONException e) {

        }
    }

    private void init() {
        m_listc = (ListView) findViewById(R.id.ls_c);
        m_listc.setOnItemClickListener(OnListClick);
    }

    private void Init() {
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        m_tv_title = (TextView) findViewById(R.id.title);
        m_tv_top_msg = (TextView) findViewById(R.id.tv_top_msg);

        m_tv_title.setText("我的路线");

        m_ll_setother = (LinearLayout) findViewById(R.id.ll_setother);
        m_btn_setother = (TextView) findViewById(R.id.tv_setother);
        m_btn_setother.setOnClickListener(OnSetOtherClick);

        m_tv_msg = (TextView) findViewById(R.id.tv_msg);

        m_img_radar = (ImageView) findViewById(R.id.img_radar);
    }

    AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The bytes are decoded with the platform default charset before being parsed.
            String rc = new String(bytes);

            try {
                // The same text is parsed twice. A non-null errorcode field marks a server-side
                // error, and only otherwise is the line list used.
                tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
                sc_lines lines =fastjson_helper.deserialize(rc, sc_lines.class);

                List<tx_line_info> tx_line_info= lines.getLines();

                if (errorcode.getErrorcode() != null) {
                    Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
                }else {
                    m_adapter_c = new MyLinesAdapter(UserLinesActivity.this, tx_line_info);
                    m_listc.setAdapter(m_adapter_c);
                    // The panel appears only when there is at most one route. For example, 2 lines
                    // hide it, while 0 or 1 line shows it.
                    if (tx_line_info.size() > 1) {
                        m_ll_setother.setVisibility(View.GONE);
                    } else {
                        m_ll_setother.setVisibility(View.VISIBLE);
                    }
                }
                // RESULT_OK with an empty intent is set for every parsed reply, including error
                // replies.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                pd.hide();
            } catch (Exception e) {
                e.printStackTrace();
                pd.hide();
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
               Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent intent;
            if(i >= 0) {
                tx_line_info info;
                // The adapter supplies tx_line_info items, so the cast relies on MyLinesAdapter
                // returning them from getItemAtPosition.
                info = (tx_line_info)adapterView.getItemAtPosition(i);
                intent = new Intent(UserLinesActivity.this, myLineDetailActivity.class);
                TXSerialParams params = new TXSerialParams();
                // The detail screen receives the caller's name plus the line's id and type in one
                // serializable object under the key "params".
                params.setTarget_from("UserLinesActivity");
                params.setTarget_line_id(info.getLine_id());
                params.setTarget_line_type(info.getLine_type());
                intent.putExtra("params",params);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener OnSetOtherClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // User type 1 goes to ReleaseODActivity and every other type to ReleaseOPActivity.
            if(m_app.GetUser().getUser_type() == 1) {
                intent = new Intent(UserLinesActivity.this, ReleaseODActivity.class);
            }else{
                intent = new Intent(UserLinesActivity.this, ReleaseOPActivity.class);
            }
            startActivity(intent);
        }
    };

    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bd = new Bundle();
            final Calendar c = Calendar.getInstance();

            view.getId();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloading on each focus gain refreshes the list after returning from the detail or
        // publishing screens. On first display this follows the request already sent by onCreate.
        if(hasFocus) {
            try {
                GetLinesNet();
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void initPrevData() {

        this.getIntent();
    }

    private void GetLinesNet() throws JSONException {

        String strURL = "";

        if (TXApplication.GetApp().GetUser().getUser_type() == 1) {//车主
            strURL = "search/userlinesd.htm";
        }

        if (TXApplication.GetApp().GetUser().getUser_type() == 2) {//乘客
            strURL = "search/userlinesp.htm";
        }

        RequestParams params = new RequestParams();
        // The user id is the only request parameter. The path chosen above decides which kind of
        // routes the server returns.
        params.add("userid", TXApplication.GetApp().GetUser().getId());

        TXAsyncHttpClient.post(strURL, params, OnResponseHandler);
    }
}
