/*
 * Screen that lets the user pick a deposit amount from a grid and shows the amount due below it.
 * onCreate reads the intent extras, then Init binds the views and listeners before InitGridData
 * fills the grid; that order matters because m_grid is null until Init runs. Separately, each time
 * the window gains focus, it posts a request with the line owner id from the extras and the
 * current user's token. Only the reply's result field is checked, and a busy toast appears when it
 * is not ok or when the request fails.
 */
package com.melsator.txapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.DepositAdapter;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXDeposit;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends FragmentActivity {
    private String m_caller = "";                        //调用者
    /**
     * Sent as the userid parameter of the request made on focus; it is "" when the intent carried
     * no extras.
     */
    private String m_user_id_lines_owner = "";           //线路的所有者ID
    private GridView m_grid = null;
    private DepositAdapter m_adapter;
    private List<TXDeposit> m_list;
    private TextView m_tvMoney;
    private LinearLayout m_ll_back;                      //返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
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
                DepositActivity.this.finish();
            }
        });
        m_grid = (GridView)findViewById(R.id.gv_money);
        m_grid.setOnItemClickListener(OnGridItemClick);
        m_tvMoney = (TextView)findViewById(R.id.tv_money);
    }

    /**
     * 获取上一个页面传过来的数据
     *
     * @return
     */
    public String GetPrevData() {
        // With no extras this returns "". With extras that lack the key, getString returns null
        // and the concatenation yields the string "null", not "".
        Bundle bd = getIntent().getExtras();
        if (bd == null) {
            return "";
        } else {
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
        // Only user types 2 and 1 choose a path; any other type leaves strURL empty, and the post
        // is still sent with it.
        if (TXApplication.GetApp().GetUser().getUser_type() == 2) {    //司机
            strURL = "search/userlinesd.htm";
        }
        if (TXApplication.GetApp().GetUser().getUser_type() == 1) {    //乘客
            strURL = "search/userlinesp.htm";
        }
        RequestParams params = new RequestParams();
        params.add("userid", m_user_id_lines_owner);
        params.add("token", TXApplication.GetApp().GetUser().getToken());
        // The post is asynchronous: the reply arrives later in OnResponseHandler rather than as a
        // return value.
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
        // This runs on every gain of focus, not just the first, so coming back to this screen from
        // another window sends the request again.
        if (hasFocus) {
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
                // Only a result of "ok" counts as success. A reply without a result key makes
                // getString throw JSONException, which is only logged, so no toast appears.
                if (!(str + "").equals("ok")) {
                    Toast.makeText(DepositActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(DepositActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Applies the slide animation to every close that goes through finish, including the back
        // row set up in Init.
        overridePendingTransition(R.anim.tx_in_from_right, R.anim.tx_out_to_left);
    }

    /**
     * Builds six TXDeposit entries, 10, 20, 50, 100, 200 and 500, in grid order. The adapter is
     * given this same m_list, and the click handler indexes it by position.
     */
    private void InitGridData() {
        String[] DepositNumArray = {"10", "50", "100", "200", "500", "其他"};
        m_list = new ArrayList<TXDeposit>();
        TXDeposit obj1 = new TXDeposit();
        obj1.setText("10");
        m_list.add(obj1);
        TXDeposit obj2 = new TXDeposit();
        obj2.setText("20");
        m_list.add(obj2);
        TXDeposit obj3 = new TXDeposit();
        obj3.setText("50");
        m_list.add(obj3);
        TXDeposit obj4 = new TXDeposit();
        obj4.setText("100");
        m_list.add(obj4);
        TXDeposit obj5 = new TXDeposit();
        obj5.setText("200");
        m_list.add(obj5);
        TXDeposit obj6 = new TXDeposit();
        obj6.setText("500");
        m_list.add(obj6);

        m_adapter = new DepositAdapter(this, m_list);
        // Index 2, the 50 entry, starts highlighted, but the amount label stays unset until the
        // first tap.
        m_adapter.setSeclection(2);
        m_grid.setAdapter(m_adapter);
    }

    AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The highlight moves to the tapped cell and notifyDataSetChanged redraws the grid;
            // tapping position 3, for example, shows 应付人民币：100元.
            m_adapter.setSeclection(position);
            m_adapter.notifyDataSetChanged();
            String strMoney = String.format("应付人民币：%s元", m_list.get(position).getText());
            m_tvMoney.setText(strMoney);
        }
    };
}
