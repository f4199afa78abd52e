/*
 * Shows the signed-in user's two saved routes, each in its own panel, with the other users' routes
 * the server matches to each, and lets the user toggle between the panels. onCreate posts the user
 * id via GetMyNet; OnMyResponseHandler sorts the returned routes into line_a (types 1 and 3) and
 * line_b (types 2 and 4) and asks for matches for each through GetALinesNet and GetBLinesNet.
 * Their handlers fill the row texts and list adapters through DecodeJsonC and DecodeJsonO, then
 * checkA/checkB set which hint, radar image, list and buttons are visible. A Timer posts a message
 * to mHandler once a second, which redraws how long each route has been searching. Coming back
 * from UserLinesActivity runs the whole fetch again.
 */
package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.LinesAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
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
 *********************************************************************
 * ClassName:SearchLinesActivity
 * Describe: 同路车主/同路乘客 界面
 *********************************************************************
 */
public class SearchLinesActivity extends FragmentActivity {

    /*********************************************************************
     * 常量定义
     ********************************************************************/
    private static final int REQUESTLINESET = 0;//设置路线

    /**
     * Message code the timer task posts to mHandler each second to redraw the elapsed search
     * times.
     */
    private static final int REQUEST_PROGRESS = 1;       // 旋转框
    private static final int REQUEST_SIMPLE_DIALOG = 42; // 简单对话框
    private static final int REQUEST_LIST_SIMPLE = 9;   // 简单列表
    private static final int REQUEST_LIST_MULTIPLE = 10; // 多选列表
    private static final int REQUEST_LIST_SINGLE = 11;   // 单选列表
    private static final int REQUEST_DATE_PICKER = 12;   // 日期选择器
    private static final int REQUEST_TIME_PICKER = 13;

    /*********************************************************************
     * 变量定义
     ********************************************************************/
    private TXApplication m_app = null;      // 应用变量
    /**
     * m_listc and its row tableRowc belong to route A (line_a); m_listo and tableRowo belong to
     * route B (line_b).
     */
    private ListView m_listc = null;
    private ListView m_listo = null;
    private TextView m_tv_msg_a = null;
    private TextView m_tv_msg_b = null;
    private TextView m_tv_title = null;

    private ImageView m_img_radar_a = null;
    private ImageView m_img_radar_b = null;

    private ImageView m_back = null;

    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;

    private LinearLayout m_ll_switch;//切换按钮
    private TextView    m_tv_switch;//切换按钮
    TextView tv_start_titlec;//路线1起始地
    TextView tv_end_titlec;//路线1目的地
    TextView tv_timec;//路线1出发时间
    TextView tv_findcarc;//路线1寻车状态
    TextView tv_findtimec;//路线1寻车时常
    TableRow tableRowc;

    TextView tv_start_titleo;//路线2起始地
    TextView tv_end_titleo;//路线2目的地
    TextView tv_timeo;//路线2出发时间
    TextView tv_findcaro;//路线2寻车状态
    TextView tv_findtimeo;//路线2寻车时常
    private TableRow tableRowo;

    private LinearLayout m_ll_line_set;//设置线路按钮
    private TextView    m_tv_line_set;//设置线路按钮

    private LocationManagerProxy m_location;

    /**
     * Reference to the activity, so the back button's listener can call finish().
     */
    SearchLinesActivity c = this;

    /**
     * params feeds GetMyNet, while params_a and params_b feed the route A and route B match
     * searches; all three stay alive and are refilled on each request.
     */
    RequestParams params = new RequestParams();
    RequestParams params_a = new RequestParams();
    RequestParams params_b = new RequestParams();

    private LinesAdapter m_adapter_c;
    private LinesAdapter m_adapter_o;

    /**
     * Match lists from the last successful search; null until a response arrives, which checkA and
     * checkB use to tell "not loaded" apart from "loaded but empty".
     */
    private List<tx_line_info> m_list_a;
    private List<tx_line_info> m_list_b;

    /**
     * The user's own routes picked out of the GetMyNet response; they stay null if no route of
     * that type exists, which hides the switch button.
     */
    private tx_line_info line_a;
    private tx_line_info line_b;

    private ProgressDialog pd;
    /**
     * Values for the once-per-second timer: the build times are in seconds, the find times are
     * elapsed milliseconds, and the int fields are their day/hour/minute/second split.
     */
    long nowtime,buildtimec,findtimec,buildtimeo,findtimeo;
    int secondc,minitc,hourc,dayc;
    int secondo,minito,houro,dayo;



    /**
     * Tapping the user's own route row opens its detail screen, using the route's id and type from
     * line_a or line_b.
     */
    View.OnClickListener OntableRowClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tableRowc:
                    // The list is hidden while the route is stopped (status 1, see checkA), so the
                    // row only opens details while the route is actively searching.
                    if(m_listc.getVisibility() == android.view.View.VISIBLE) {
                        Intent intent = new Intent(SearchLinesActivity.this, myLineDetailActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("UserLinesActivity");
                        params.setTarget_line_id(line_a.getLine_id());
                        params.setTarget_line_type(line_a.getLine_type());

                        intent.putExtra("params", params);
                        startActivity(intent);
                    }

                    break;
                case R.id.tableRowo:
                    if(m_listo.getVisibility() == android.view.View.VISIBLE) {
                        Intent intent = new Intent(SearchLinesActivity.this, myLineDetailActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("UserLinesActivity");
                        params.setTarget_line_id(line_b.getLine_id());
                        params.setTarget_line_type(line_b.getLine_type());

                        intent.putExtra("params", params);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    // 列表项点击响应
    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
        // Opens LineDetailActivity for the tapped match; getItemAtPosition returns the
        // tx_line_info that LinesAdapter holds at that position.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0) {
                tx_line_info line_info = (tx_line_info) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchLinesActivity.this, LineDetailActivity.class);
                TXSerialParams params = new TXSerialParams();
                params.setTarget_from("SearchLinesActivity");
                params.setTarget_line_id(line_info.getLine_id());
                params.setTarget_line_type(line_info.getLine_type());

                intent.putExtra("params", params);
                startActivity(intent);
            }
        }
    };

    /**
     * Toggles between the route A and route B panels by flipping the visibility of both rows and
     * both lists, and relabels the switch button.
     */
    View.OnClickListener OnSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Only acts when exactly one row is visible; if both are visible or both are gone, a
            // click changes nothing.
            if(tableRowc.getVisibility() == View.VISIBLE && tableRowo.getVisibility() == View.GONE)
            {
                m_listo.setVisibility(View.VISIBLE);
                m_listc.setVisibility(View.GONE);
                m_tv_switch.setText("上下班");
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
                tableRowo.setVisibility(View.VISIBLE);
                tableRowc.setVisibility(View.GONE);
                // The hint and radar of the panel being left are hidden directly; checkB then
                // decides whether the newly shown panel needs its own hint, radar or line-set
                // button.
                checkB();
            }else if(tableRowo.getVisibility() == View.VISIBLE && tableRowc.getVisibility() == View.GONE)
            {
                m_listc.setVisibility(View.VISIBLE);
                m_listo.setVisibility(View.GONE);
                m_tv_switch.setText("辅助线");
                m_tv_msg_b.setVisibility(View.GONE);
                m_img_radar_b.setVisibility(View.GONE);
                tableRowo.setVisibility(View.GONE);
                tableRowc.setVisibility(View.VISIBLE);
                checkA();
            }
        }
    };

    /**
     * Opens the route settings screen; onActivityResult uses REQUESTLINESET to know that the
     * routes should be fetched again.
     */
    View.OnClickListener OnLineSetClick = new View.OnClickListener(){
        @Override
        public void onClick (View v) {
            Intent i = new Intent(SearchLinesActivity.this, UserLinesActivity.class);
            startActivityForResult(i, REQUESTLINESET);
        }
    };

    // 我的路线 Get Response
    AsyncHttpResponseHandler OnMyResponseHandler = new AsyncHttpResponseHandler() {
        // Handles the list of the user's own routes and starts one match search for each route it
        // keeps.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String rc = new String(responseBody);

            try {

                // The same body is parsed twice: once for the error code and message, once for the
                // lines array.
                tx_errorcode errorcodeit = fastjson_helper.deserialize(rc, tx_errorcode.class);

                List<tx_line_info> list = new ArrayList<>();
                sc_lines t = fastjson_helper.deserialize(rc, sc_lines.class);
                list = t.getLines();

                // An error message is toasted, but the loop below still runs over whatever lines
                // came back.
                if(errorcodeit.getErrorcode() != null)
                {
                    Toast toast = Toast.makeText(TXApplication.GetApp(),errorcodeit.getErrormsg(), Toast.LENGTH_SHORT);
                    toast.show();
                }

                // If several routes share a group, each one overwrites line_a or line_b and sends
                // another request, so the last route of each group is the one kept. A missing
                // lines array throws inside the try and ends the handler, leaving both routes as
                // they were.
                for (tx_line_info line : list) {

                    // Types 1 and 3 go to panel A, types 2 and 4 to panel B; any other type is
                    // skipped.
                    if(line.getLine_type() == 3 || line.getLine_type() == 1){
                        line_a = line;
                        params_a.put("line_id", line.getLine_id());
                        params_a.put("line_type",line.getLine_type()+"");
                        GetALinesNet();
                    }
                    if(line.getLine_type() == 4 || line.getLine_type() == 2){
                        line_b = line;
                        params_b.put("line_id", line.getLine_id());
                        params_b.put("line_type",line.getLine_type()+"");
                        GetBLinesNet();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };

    // 路线A Get Response
    AsyncHttpResponseHandler OnAResponseHandler = new AsyncHttpResponseHandler() {
        // Handles matches for route A; on an error code it keeps the earlier m_list_a, otherwise
        // it fills panel A and stores the new list.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String rc = new String(responseBody);


            List<tx_line_info> list = new ArrayList<tx_line_info>();

            try {

                tx_errorcode errorcodeit = fastjson_helper.deserialize(rc, tx_errorcode.class);

                sc_lines t = fastjson_helper.deserialize(rc, sc_lines.class);
                list = t.getLines();

                if (errorcodeit.getErrorcode() != null) {
                    Toast toast = Toast.makeText(getApplicationContext(), errorcodeit.getErrormsg(), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {

                    // DecodeJsonC reads line_a, which OnMyResponseHandler set before sending this
                    // request.
                    DecodeJsonC(list);

                    m_list_a = list;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs on every successful response, error code or not, so the hint and list
            // visibility always reflect the current m_list_a and line_a.
            checkA();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast toast = Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG);
            toast.show();
        }
    };

    // 路线B Get Response
    AsyncHttpResponseHandler OnBResponseHandler = new AsyncHttpResponseHandler() {
        // Handles matches for route B the same way as the route A handler, storing them in
        // m_list_b.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String rc = new String(responseBody);


            List<tx_line_info> list = new ArrayList<tx_line_info>();

            try {
                tx_errorcode errorcodeit = fastjson_helper.deserialize(rc, tx_errorcode.class);

                sc_lines t = fastjson_helper.deserialize(rc, sc_lines.class);
                list = t.getLines();

                if (errorcodeit.getErrorcode() != null) {
                    Toast toast = Toast.makeText(getApplicationContext(), errorcodeit.getErrormsg(), Toast.LENGTH_LONG);
                    toast.show();
                }
                else {

                    DecodeJsonO(list);


                    m_list_b = list;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Refreshes through checkA, which also shows the switch button now that line_b is set.
            checkA();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast toast = Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG);
            toast.show();
        }
    };




    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Calendar c = Calendar.getInstance();

            v.getId();
        }
    };

    // Timer
    int i = 0;
    /**
     * Created while the activity is being built, so it is bound to the main thread's Looper. Timer
     * ticks from the background Timer thread are delivered here, where touching views is allowed.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage (Message msg) {
            if (msg.what == REQUEST_PROGRESS) {
                // nowtime is in milliseconds and the build time is in seconds, so the build time
                // is multiplied by 1000 before the subtraction.
                nowtime = System.currentTimeMillis();
                if(line_a != null){
                    buildtimec = Long.parseLong(dateToTimestamp(line_a.getLine_build_time()));
                }

                // If line_a is still null, buildtimec keeps its last value.
                findtimec = nowtime-buildtimec*1000;

                // Splits the elapsed milliseconds into whole units. For example, 93784000 ms gives
                // 1 day, then 7384000 ms left gives 2 hours, then 184000 ms gives 3 minutes and 4
                // seconds, shown as "1天2时3分4秒".
                dayc = (int)(findtimec/(1000*60*60*24));
                hourc = (int)(findtimec%(1000*60*60*24)/(1000*60*60));
                minitc = (int)(findtimec%(1000*60*60*24)%(1000*60*60))/(1000*60);
                secondc = (int)(findtimec%(1000*60*60*24)%(1000*60*60)%(1000*60))/1000;

                String timec = String.format("%s天%s时%s分%s秒", dayc,hourc,minitc,secondc);
                tv_findtimec.setText(timec);
                // Route B's elapsed time is computed and shown only while line_b exists; otherwise
                // its text is left as it was.
                if(line_b != null){
                    buildtimeo = Long.parseLong(dateToTimestamp(line_b.getLine_build_time()));
                    findtimeo = nowtime -buildtimeo*1000;
                    dayo = (int)(findtimeo/(1000*60*60*24));
                    houro = (int)(findtimeo%(1000*60*60*24)/(1000*60*60));
                    minito = (int)(findtimeo%(1000*60*60*24)%(1000*60*60))/(1000*60);
                    secondo = (int)(findtimeo%(1000*60*60*24)%(1000*60*60)%(1000*60))/1000;
                    String timeo = String.format("%s天%s时%s分%s秒", dayo,houro,minito,secondo);
                    tv_findtimeo.setText(timeo);
                }

            }

            super.handleMessage(msg);
        }
    };
    /**
     * A single background thread runs the once-per-second task; onDestroy cancels it.
     */
    public Timer mTimer = new Timer();

    /**
     * First fires after 1000 ms, then every 1000 ms.
     */
    public void timerTask(){
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("TimerTask-->Id is " + Thread.currentThread().getId());
                // Only posts a message; the views are updated in mHandler on the main thread.
                mHandler.sendEmptyMessage(REQUEST_PROGRESS);
            }
        }, 1000, 1000);
    }

    /**
     ********************************************************************
     * Function: 创建操作
     * @param savedInstanceState
     ********************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before the findViewById calls that follow.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_lines_same);

        initPrevData();

        // 读取应用变量
        m_app = (TXApplication) getApplication();

        // Init Msg View
        m_listc = (ListView) findViewById(R.id.ls_c);
        m_listc.setOnItemClickListener(OnListClick);

        // Init Msg View
        m_listo = (ListView) findViewById(R.id.ls_o);
        m_listo.setOnItemClickListener(OnListClick);


        m_tv_msg_a = (TextView) findViewById(R.id.tv_msg_a);
        m_img_radar_a = (ImageView) findViewById(R.id.img_search_radar_a);

        m_tv_msg_b = (TextView) findViewById(R.id.tv_msg_b);
        m_img_radar_b = (ImageView) findViewById(R.id.img_search_radar_b);

        // Init assigns m_ll_switch and the title and row views, so it has to run before the
        // no-network branch and before any response handler touches them.
        Init();

        //返回
        m_back = (ImageView)findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                c.finish();
            }
        });

        // Cancelable, so the user can dismiss it; otherwise it is hidden when route A's matches
        // are shown or when there is no network.
        pd = ProgressDialog.show(this,  null, "拼命加载中...");
        pd.setCancelable(true);

        // A status of 0 means no network: the loading dialog is hidden, panel A shows the
        // no-network message and icon, and the switch is hidden. The request below is still sent.
        if (m_app.GetApp().getNetStatus() == 0) {// 无网络
            pd.hide();
            // 显示错误信息
            m_tv_msg_a.setVisibility(View.VISIBLE);
            m_tv_msg_a.setText("网络状况不佳，请检查网络");
            m_img_radar_a.setVisibility(View.VISIBLE);
            m_img_radar_a.setImageResource(R.drawable.icon_nonet);
            m_ll_switch.setVisibility(View.GONE);
        }


        // The JSONException is ignored here, so a failed request setup leaves the screen as it is.
        try {
            GetMyNet();
        } catch (JSONException e) {
        }

        // Starts the per-second elapsed-time updates, which also run before any route has loaded.
        timerTask();
    }

    private void Init() {
        m_tv_title = (TextView) findViewById(R.id.title);

        m_ll_switch = (LinearLayout) findViewById(R.id.ll_switch);
        m_tv_switch = (TextView) findViewById(R.id.tv_switch);
        m_ll_switch.setOnClickListener(OnSwitchClick);

        tv_start_titlec = (TextView) findViewById (R.id.tv_start_titlec);
        tv_end_titlec = (TextView) findViewById (R.id.tv_end_titlec);
        tv_timec = (TextView) findViewById (R.id.tv_timec);
        tv_findcarc = (TextView) findViewById (R.id.tv_findcarc);
        tv_findtimec = (TextView) findViewById(R.id.tv_findtimec);

        tableRowc = (TableRow) findViewById(R.id.tableRowc);
        tableRowc.setOnClickListener(OntableRowClick);

        tv_start_titleo = (TextView) findViewById (R.id.tv_start_titleo);
        tv_end_titleo = (TextView) findViewById (R.id.tv_end_titleo);
        tv_timeo = (TextView) findViewById (R.id.tv_timeo);
        tv_findcaro = (TextView) findViewById (R.id.tv_findcaro);
        tv_findtimeo = (TextView) findViewById(R.id.tv_findtimeo);

        tableRowo = (TableRow) findViewById(R.id.tableRowo);
        tableRowo.setOnClickListener(OntableRowClick);





        m_ll_line_set = (LinearLayout) findViewById(R.id.ll_line_set);
        m_tv_line_set = (TextView) findViewById(R.id.tv_line_set);
        m_tv_line_set.setOnClickListener(OnLineSetClick);
    }


    /**
     ********************************************************************
     * Function: 刷新路线1的显示状态
     ********************************************************************
     */
    private void checkA() {
        // 刷新提示
        if ( m_list_a != null ) {
            // A non-empty list hides the hint and radar; an empty list shows them with text chosen
            // by user type (1 gives the driver wording, otherwise the passenger wording).
            if ( m_list_a.size() > 0 )	{ // 获得了列表
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
            }
            else	{ // 没有找到数据
                m_tv_msg_a.setVisibility(View.VISIBLE);
                m_img_radar_a.setVisibility(View.VISIBLE);
                if (m_app.GetApp().GetUser().getUser_type() == 1)
                    m_tv_msg_a.setText("暂无顺路车主，持续寻找中");
                else
                    m_tv_msg_a.setText("暂无顺路乘客，持续寻找中");

            }
        }

        // The line-set button starts hidden on every refresh and is shown only when line_a has
        // status 1.
        m_ll_line_set.setVisibility(View.GONE);
        if (line_a != null) {
            // Status 1 shows the line-set button and hides the match list; any other status shows
            // the list.
            if (line_a.getLine_status() == 1) {// 设置了线路，但是停止了寻找
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
                m_ll_line_set.setVisibility(View.VISIBLE);
                m_listc.setVisibility(View.GONE);
            }
            else {
                m_ll_line_set.setVisibility(View.GONE);
                m_listc.setVisibility(View.VISIBLE);
            }
        }

        // The switch to panel B is offered only once a type 2 or 4 route has been found.
        if (line_b != null) {
            m_ll_switch.setVisibility(View.VISIBLE);
        }else{
            m_ll_switch.setVisibility(View.GONE);
        }

    }

    /**
     * Panel B's version of checkA, using m_list_b, line_b and m_listo; unlike checkA, it never
     * changes the switch button.
     */
    private void checkB() {

        // 刷新提示
        if ( m_list_b != null ) {
            if ( m_list_b.size() > 0 )	{ // 获得了列表
                m_tv_msg_b.setVisibility(View.GONE);
                m_img_radar_b.setVisibility(View.GONE);
            }
            else	{ // 没有找到数据
                m_tv_msg_b.setVisibility(View.VISIBLE);
                m_img_radar_b.setVisibility(View.VISIBLE);
                if (m_app.GetApp().GetUser().getUser_type() == 1)
                    m_tv_msg_b.setText("暂无顺路车主，持续寻找中");
                else
                    m_tv_msg_b.setText("暂无顺路乘客，持续寻找中");

            }
        }

        // Panel B's version of checkA's line-set rule, based on line_b's status.
        m_ll_line_set.setVisibility(View.GONE);
        if (line_b != null) {
            if (line_b.getLine_status() == 1) {// 设置了线路，但是停止了寻找
                m_tv_msg_b.setVisibility(View.GONE);
                m_img_radar_b.setVisibility(View.GONE);
                m_ll_line_set.setVisibility(View.VISIBLE);
                m_listo.setVisibility(View.GONE);
            }
            else {
                m_ll_line_set.setVisibility(View.GONE);
                m_listo.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     ********************************************************************
     * Function: 初始数据
     ********************************************************************
     */
    public void initPrevData() {
        Intent intent = getIntent();

    }
    // Get Net Lines's Lines
    private void GetMyNet() throws JSONException {
        // User type 1 and user type 2 each get their own endpoint; any other type leaves the URL
        // empty.
        String strURL="";
        if (m_app.GetApp().GetUser().getUser_type() == 1) // 车主
            strURL = "search/userlinesd.htm";
        if (m_app.GetApp().GetUser().getUser_type() == 2) // 乘客
            strURL = "search/userlinesp.htm";

        // params is a field that is reused by every call, and put replaces any earlier value.
        params.put("userid", m_app.GetApp().GetUser().getId());

        // The response goes to OnMyResponseHandler, which starts the searches for each route.
        TXAsyncHttpClient.post(strURL, params, OnMyResponseHandler);
    }

    // Get Net Lines's Lines
    private void GetALinesNet() throws JSONException {
        // Same type-to-endpoint rule as GetMyNet, and it also sets the screen title. Only this
        // route A request changes the title.
        String strURL="";
        if (m_app.GetApp().GetUser().getUser_type() == 1) // 车主
        {
            strURL = "search/searchd.htm";
            m_tv_title.setText("同路车主");
        }
        if (m_app.GetApp().GetUser().getUser_type() == 2) // 乘客
        {
            strURL = "search/searchp.htm";
            m_tv_title.setText("同路乘客");
        }

        // line_id and line_type were already put into params_a by OnMyResponseHandler; these calls
        // add the user's id and token.
        params_a.put("userid", m_app.GetApp().GetUser().getId());
        params_a.put("token", m_app.GetApp().GetUser().getToken());

        TXAsyncHttpClient.post(strURL, params_a, OnAResponseHandler);
    }

    /**
     * Builds and sends route B's match search like GetALinesNet, without changing the title.
     */
    private void GetBLinesNet() throws JSONException {
        String strURL="";
        if (m_app.GetApp().GetUser().getUser_type() == 1) // 车主
            strURL = "search/searchd.htm";
        if (m_app.GetApp().GetUser().getUser_type() == 2) // 乘客
            strURL = "search/searchp.htm";


        params_b.put("userid", m_app.GetApp().GetUser().getId());
        params_b.put("token", m_app.GetApp().GetUser().getToken());

        TXAsyncHttpClient.post(strURL, params_b, OnBResponseHandler);

    }




    /**
     ********************************************************************
     * Function: 窗口状态变化
     * @param hasFocus
     ********************************************************************
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread and drops any tick already queued, so mHandler does not update
        // views after the activity is destroyed.
        mTimer.cancel();
        mHandler.removeMessages(REQUEST_PROGRESS);
        super.onDestroy();
    }

    /**
     ********************************************************************
     * Function: 返回
     ********************************************************************
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the route settings screen fetches the routes again, whatever resultCode
        // it sends back.
        switch (requestCode) {
            case REQUESTLINESET:
                try {
                    GetMyNet();// 重新获取我的路线
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text, read in the device's default time zone, into epoch seconds
     * as a string. It returns null when parsing fails.
     */
    public static String dateToTimestamp(String user_time)
    {
        String re_time = null;
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            // The first 10 digits of the millisecond count give whole seconds when that count has
            // 13 digits. For example, 1234567890123 becomes "1234567890".
            re_time = String.valueOf(l).substring(0,10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return re_time;
    }

    /**
     * Fills route A's row with line_a's start and end titles, binds the new match list to m_listc,
     * and hides the loading dialog.
     */
    private void DecodeJsonC (List<tx_line_info> list) throws JSONException{
        tv_start_titlec.setText (line_a.getLine_start_title());
        tv_end_titlec.setText (line_a.getLine_end_title());
        tv_findcarc.setText("已为您寻找");

        m_adapter_c = new LinesAdapter(getApplicationContext(), list);
        m_listc.setAdapter(m_adapter_c);
        pd.hide();
    }

    /**
     * Does the same for route B with line_b and m_listo, but leaves the loading dialog as it is.
     */
    private void DecodeJsonO (List<tx_line_info> list) throws JSONException{
        tv_start_titleo.setText (line_b.getLine_start_title());
        tv_end_titleo.setText (line_b.getLine_end_title());
        tv_findcaro.setText("已为您寻找");

        m_adapter_o = new LinesAdapter(getApplicationContext(), list);
        m_listo.setAdapter(m_adapter_o);
    }
}
