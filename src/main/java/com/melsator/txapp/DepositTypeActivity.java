/*
 * Screen that lists deposit methods as an icon grid, where picking the first one opens
 * DepositActivity. Like DepositActivity, onCreate reads the caller and line-owner values from the
 * extras, then Init binds the views before InitGridData fills the grid. On each gain of window
 * focus it posts a request whose path depends on the user type, and it shows a busy toast when the
 * reply's result is not ok or the call fails.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包--》充值
 */
public class DepositTypeActivity extends FragmentActivity {
    private String m_caller = "";                        //调用者
    /**
     * Passed as userid in the request made on focus; it is "" if the intent had no extras.
     */
    private String m_user_id_lines_owner = "";           //线路的所有者ID
    private GridView m_grid = null;
    private SimpleAdapter m_adapter;
    private List<Map<String, Object>> m_list;
    private LinearLayout m_ll_back;                      //返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_type);
        m_caller = GetPrevData();
        m_user_id_lines_owner = GetPrevDataUserIdLinesOwner();
        Init();
        InitGridData();
    }

    /**
     * 数据初始化
     */
    private void Init() {
        m_ll_back = (LinearLayout)findViewById(R.id.ll_back);
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositTypeActivity.this.finish();
            }
        });
        m_grid = (GridView)findViewById(R.id.gv_action);
        m_grid.setOnItemClickListener(OnGridItemClick);
    }

    /**
     * 获取上一个页面传过来的数据
     *
     * @return
     */
    public String GetPrevData() {
        Bundle bd = getIntent().getExtras();
        if (bd == null) {
            return "";
        } else {
            // A missing key gives "null" rather than "", because getString returns null and string
            // concatenation renders it as "null".
            return "" + bd.getString("caller");
        }
    }

    /**
     * 获取线路所有者的ID
     *
     * @return
     */
    public String GetPrevDataUserIdLinesOwner() {
        Bundle bd = getIntent().getExtras();
        if (bd == null) {
            return "";
        } else {
            return "" + bd.getString("user_id_lines_owner");
        }
    }

    /**
     * 得到线路列表
     *
     * @throws JSONException
     */
    private void GetLinesNet() throws JSONException {
        // 1、得到线路
        String strURL = "";
        // User types 2 and 1 choose the path; any other type posts to an empty path.
        if (TXApplication.GetApp().GetUser().getUser_type() == 2) {    //司机
            strURL = "search/userlinesd.htm";
        }
        if (TXApplication.GetApp().GetUser().getUser_type() == 1) {    //乘客
            strURL = "search/userlinesp.htm";
        }
        RequestParams params = new RequestParams();
        params.add("userid", m_user_id_lines_owner);
        params.add("token", TXApplication.GetApp().GetUser().getToken());
        // The post is asynchronous, and its outcome is handled later in OnResponseHandler.
        TXAsyncHttpClient.post(strURL, params, OnResponseHandler);
    }

    /**
     * 当屏幕焦点改变
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This fires on every gain of focus, including when the user returns from
            // DepositActivity, so the request is sent again each time.
            try {
                GetLinesNet();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 网络请求处理
     */
    AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {   //网络请求成功
            String str = new String(responseBody);
            long timeResponse = System.currentTimeMillis();
            JSONObject jo;
            try {
                jo = new JSONObject(str);
                str = jo.getString("result");
                // A result other than ok shows the busy toast. A reply lacking result makes
                // getString throw, and the exception is only logged.
                if (!(str + "").equals("ok")) {
                    Toast.makeText(DepositTypeActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(DepositTypeActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every close that goes through finish plays the slide animation.
        overridePendingTransition(R.anim.tx_in_from_right, R.anim.tx_out_to_left);
    }

    private void InitGridData() {
        // The icon and name arrays are parallel, and the loop runs over the length of action_icon,
        // so both must hold the same number of entries (three here).
        int action_icon[] = {R.drawable.icon_zhifubao, R.drawable.icon_weixin_114, R.drawable.icon_hongbao};
        String action_iconName[] = {"支付宝", "微信支付", "同行红包"};
        m_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < action_icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", action_icon[i]);
            map.put("text", action_iconName[i]);
            m_list.add(map);
        }
        // Each key in from is bound to the view id at the same index in to, so "image" fills
        // R.id.image and "text" fills R.id.text in every cell.
        String from[] = new String[]{"image", "text"};
        int to[] = new int[]{R.id.image, R.id.text};
        m_adapter = new SimpleAdapter(this, m_list, R.layout.tx_gridview_item_no_bg, from, to);
        m_grid.setAdapter(m_adapter);
    }

    AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only position 0, the first entry, reacts; positions 1 and 2 fall through the switch
            // and do nothing.
            switch (position) {
                case 0:
                    // No extras are put on this intent, so DepositActivity finds getExtras() null.
                    // Both of its values then become "", and its request is posted with an empty
                    // userid.
                    Intent iDetail = new Intent(DepositTypeActivity.this, DepositActivity.class);
                    startActivity(iDetail);
                    break;
            }
        }
    };
}
