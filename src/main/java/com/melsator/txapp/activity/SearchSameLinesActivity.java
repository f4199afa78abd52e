/*
 * Shows the signed-in user's own commute lines beside lists of matching lines returned by the
 * server, in two alternative views, A (line types 1 or 3) and B (types 2 or 4). On create it
 * fetches the user's lines, keeps one of the first kind in line_a and one of the second in line_b,
 * and for each starts a second request whose result fills list A or list B through an adapter.
 * checkA and checkB then choose between showing the list, an empty-result message with a radar
 * image, or a line-setup button. A Timer posts message 1 to mHandler every second, and the handler
 * recomputes how long ago each stored line was built, shown as days, hours, minutes and seconds.
 * The switch button flips which view is visible, the setup button opens the line settings screen,
 * and returning from it reloads everything through GetMyNet.
 */
package com.melsator.txapp.activity;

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

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.LinesAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.manager.datamanager.SearchSameLinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SearchSameLinesActivity extends FragmentActivity {

    /**
     * Request code passed to startActivityForResult from OnLineSetClick and matched in
     * onActivityResult to reload the user's lines.
     */
    private static final int REQUESTLINESET = 0;//设置线路请求码
    /**
     * Build time of line_a in seconds since the epoch, as returned by dateToTimestamp; the fields
     * ending in c belong to view A and those ending in o to view B, and mHandler rewrites them on
     * every tick.
     */
    long buildtimec;
    long buildtimeo;
    int dayc;
    int dayo;
    long findtime;
    long findtimec;
    long findtimeo;
    int hourc;
    int houro;
    private sc_line_info line_a;
    private sc_line_info line_b;
    private LinesAdapter m_adapter_c;
    private LinesAdapter m_adapter_o;
    private ImageView m_img_radar_a;
    private ImageView m_img_radar_b;
    /**
     * Latest match results for A and B; they stay null until the matching request succeeds, and
     * while null checkA and checkB leave the empty-state widgets untouched.
     */
    private List<sc_line_info> m_list_a;
    private List<sc_line_info> m_list_b;
    private LinearLayout m_ll_line_set;
    private LinearLayout m_ll_switch;
    private TextView m_tv_line_set;
    private TextView m_tv_switch;
    int minitc;
    int minito;
    long nowtime;
    private ProgressDialog pd;
    int secondc;
    int secondo;
    TableRow tableRowc;
    private TableRow tableRowo;
    TextView tv_end_titlec;
    TextView tv_end_titleo;
    TextView tv_findcarc;
    TextView tv_findcaro;
    TextView tv_findtimec;
    TextView tv_findtimeo;
    TextView tv_start_titlec;
    TextView tv_start_titleo;
    TextView tv_timec;
    TextView tv_timeo;
    private TXApplication m_app = null;
    private ListView m_listc = null;
    private ListView m_listo = null;
    private TextView m_tv_msg_a = null;
    private TextView m_tv_msg_b = null;
    private TextView m_tv_title = null;
    private LinearLayout m_back = null;
    /**
     * Activity reference used by the anonymous listeners below as their Context.
     */
    SearchSameLinesActivity c = this;//上下文
    /**
     * Query parameters for the two match requests; GetMyNet's callback puts line_id and line_type
     * into them on every load, reusing the same objects.
     */
    RequestParams params_a = new RequestParams();
    RequestParams params_b = new RequestParams();
    private LinesManager linesManager = new LinesManager();
    private SearchSameLinesManager sameLinesManager = new SearchSameLinesManager();
    /**
     * Handles taps on the two header rows; each builds a TXSerialParams with the id and type of
     * line_a or line_b and opens myLineDetailActivity, so it needs that line to have been loaded.
     */
    View.OnClickListener OntableRowClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tableRowc:
                    Intent intent = new Intent(SearchSameLinesActivity.this.c,myLineDetailActivity.class);// 跳转到线路
                    TXSerialParams params = new TXSerialParams();//params
                    params.setTarget_from("SearchLinesActivity");
                    params.setTarget_line_id(line_a.getLine_id());
                    params.setTarget_line_type(line_a.getLine_type());
                    intent.putExtra("params", params);
                    startActivity(intent);
                    break;
                case R.id.tableRowo:
                    Intent intent1 = new Intent(SearchSameLinesActivity.this.c,myLineDetailActivity.class);// 跳转到线路
                    TXSerialParams params1 = new TXSerialParams();//params
                    params1.setTarget_from("SearchLinesActivity");
                    params1.setTarget_line_id(line_b.getLine_id());
                    params1.setTarget_line_type(line_b.getLine_type());
                    intent1.putExtra("params", params1);
                    startActivity(intent1);
                    break;
            }
        }
    };
    /**
     * Opens LineDetailActivity for whichever match was tapped in either list; the item is read
     * back from the adapter as an sc_line_info.
     */
    AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (position >= 0) {
                sc_line_info line = (sc_line_info) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchSameLinesActivity.this.c, LineDetailActivity.class);// 跳转到线路
                TXSerialParams params = new TXSerialParams();//params
                params.setTarget_from("SearchLinesActivity");
                params.setTarget_line_id(line.getLine_id());
                params.setTarget_line_type(line.getLine_type());
                intent.putExtra("params", params);
                startActivity(intent);
            }
        }
    };
    /**
     * Flips between view A and view B, using which header row is showing as the current state. If
     * both rows are visible or both are gone, neither branch matches and the tap does nothing.
     */
    View.OnClickListener OnSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Going from A to B: show list B and row B, hide A's empty-state widgets, relabel the
            // button for the way back, then let checkB settle the B widgets.
            if(tableRowc.getVisibility()==View.VISIBLE&&tableRowo.getVisibility()==View.GONE){
                m_listo.setVisibility(View.VISIBLE);//显示同程
                m_listc.setVisibility(View.GONE);//隐藏同路
                m_tv_switch.setText("上下班");
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
                tableRowo.setVisibility(View.VISIBLE);
                tableRowc.setVisibility(View.GONE);
                checkB();
            }else if(tableRowo.getVisibility()==View.VISIBLE&&tableRowc.getVisibility()==View.GONE){
                // Going from B to A mirrors the branch above and ends with checkA.
                m_listc.setVisibility(View.VISIBLE);//显示同路
                m_listo.setVisibility(View.GONE);//隐藏同程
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
     * Opens the line settings screen; its result comes back to onActivityResult under
     * REQUESTLINESET.
     */
    View.OnClickListener OnLineSetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(c,UserLinesActivity.class);//到线路设置页
            startActivityForResult(i,REQUESTLINESET);
        }
    };
    int i = 0;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views even though the Timer thread sends the messages.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 1 is the once-a-second tick from timerTask; any other code only reaches the
            // superclass.
            if (msg.what==1)
            {
                nowtime = System.currentTimeMillis();

                // Re-parses line_a's build time on every tick; while line_a is null, buildtimec
                // keeps its previous value, which starts at zero.
                if(line_a!=null){
                    buildtimec = Long.parseLong(SearchSameLinesActivity.dateToTimestamp(line_a.getLine_build_time()));
                }

                // Elapsed milliseconds since line A was built; the stored seconds are scaled by
                // 1000 to match currentTimeMillis.
                findtimec = nowtime-buildtimec*1000;

                // Splits the elapsed milliseconds into whole days and the hour, minute and second
                // remainders. Example: 90061000 ms gives 90061000 / 86400000 = 1 day, the
                // remainder 3661000 gives 1 hour, the remainder 61000 gives 1 minute and the
                // remainder 1000 gives 1 second, shown as 1天1时1分1秒.
                dayc = (int) (findtimec / (1000 * 60 * 60 * 24));
                hourc = (int) (findtimec % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                minitc = (int) (findtimec % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60));
                secondc = (int) (findtimec % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000);
                String timec = String.format("%s天%s时%s分%s秒",dayc,hourc,minitc,secondc);
                tv_findtimec.setText(timec);

                // Line B gets the same arithmetic, but only once line_b exists, so its label keeps
                // its old text until then.
                if(line_b!=null){
                    buildtimeo = Long.parseLong(SearchSameLinesActivity.dateToTimestamp(line_b.getLine_build_time()));
                    findtimeo = nowtime-buildtimeo*1000;
                    dayo = (int) (findtimeo / (1000 * 60 * 60 * 24));
                    houro = (int) (findtimeo % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                    minito = (int) (findtimeo % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60));
                    secondo = (int) (findtimeo % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    String timeo = String.format("%s天%s时%s分%s秒",dayo,houro,minito,secondo);
                    tv_findtimeo.setText(timeo);
                }

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs the task scheduled in timerTask; cancelled in onDestroy.
     */
    public Timer mTimer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lines_same);
        initPrevData();
        m_app = (TXApplication) getApplication();
        m_listc = (ListView) findViewById(R.id.ls_c);
        m_listc.setOnItemClickListener(OnListClick);//同路
        m_listo = (ListView) findViewById(R.id.ls_o);
        m_listo.setOnItemClickListener(OnListClick);//同程
        m_tv_msg_a = (TextView) findViewById(R.id.tv_msg_a);//空数据信息
        m_img_radar_a = (ImageView) findViewById(R.id.img_search_radar_a);//空数据雷达
        m_tv_msg_b = (TextView) findViewById(R.id.tv_msg_b);//空数据信息
        m_img_radar_b = (ImageView) findViewById(R.id.img_search_radar_b);//空数据雷达
        Init();
        m_back = (LinearLayout) findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                finish();
            }
        });
        // Loading dialog that the user may cancel; it is hidden when list A is filled or when
        // there is no network.
        pd = ProgressDialog.show(c, null, "拼命加载中...");
        pd.setCancelable(true);
        // With network status 0 the dialog is hidden and area A shows the no-network text and icon
        // with the switch hidden; the fetch below still runs.
        if(TXApplication.GetApp().getNetStatus()==0){//0--未联网
            pd.hide();
            m_tv_msg_a.setVisibility(View.VISIBLE);
            m_tv_msg_a.setText("网络状况不佳，请检查网络");
            m_img_radar_a.setVisibility(View.VISIBLE);
            m_img_radar_a.setImageResource(R.drawable.icon_nonet);
            m_ll_switch.setVisibility(View.GONE);
        }

        // Starts the chain that loads the user's lines and then both match lists; a JSONException
        // here is ignored.
        try {
            GetMyNet();//获取我的线路，然后显示同路拼命
        } catch (JSONException e) {
        }

        // Starts the one-second ticks that refresh the elapsed-time labels.
        timerTask();

    }
    /** 初始化界面 */
    private void Init(){
        m_tv_title = (TextView)findViewById(R.id.title);
        m_ll_switch = (LinearLayout)findViewById(R.id.ll_switch);
        m_tv_switch = (TextView)findViewById(R.id.tv_switch);
        m_ll_switch.setOnClickListener(OnSwitchClick);
        // 同路线路
        tv_start_titlec = (TextView)findViewById(R.id.tv_start_titlec);//起点
        tv_end_titlec = (TextView)findViewById(R.id.tv_end_titlec);//终点
        tv_timec = (TextView)findViewById(R.id.tv_timec);
        tv_findcarc = (TextView)findViewById(R.id.tv_findcarc);
        tv_findtimec = (TextView)findViewById(R.id.tv_findtimec);
        tableRowc = (TableRow)findViewById(R.id.tableRowc);
        tableRowc.setOnClickListener(OntableRowClick);
        // 同程线路
        tv_start_titleo = (TextView)findViewById(R.id.tv_start_titleo);//起点
        tv_end_titleo = (TextView)findViewById(R.id.tv_end_titleo);//终点
        tv_timeo = (TextView)findViewById(R.id.tv_timeo);
        tv_findcaro = (TextView)findViewById(R.id.tv_findcaro);
        tv_findtimeo = (TextView)findViewById(R.id.tv_findtimeo);
        tableRowo = (TableRow)findViewById(R.id.tableRowo);
        tableRowo.setOnClickListener(OntableRowClick);
        // 设置拼命线路按钮
        m_ll_line_set = (LinearLayout)findViewById(R.id.ll_line_set);//设置线路
        m_tv_line_set = (TextView)findViewById(R.id.tv_line_set);//设置线路
        m_tv_line_set.setOnClickListener(OnLineSetClick);
        // Title depends on user type: 1 shows the driver title, 2 the passenger title, and any
        // other type keeps the layout's text.
        if(TXApplication.GetApp().GetUser().getUser_type()==1){
            m_tv_title.setText("同路车主");
        }
        if(TXApplication.GetApp().GetUser().getUser_type()==2){
            m_tv_title.setText("同路乘客");
        }
    }

    /**
     * Brings view A in line with m_list_a and line_a. A non-empty list hides the empty message; an
     * empty one shows it, worded by user type; a null list leaves it as it is. The setup button is
     * then hidden, and if line_a has status 1 the message and list are hidden and the setup button
     * shown instead, overriding the list state. The switch button is shown only when line_b
     * exists.
     */
    private void checkA(){
        if(m_list_a!=null){
            if(m_list_a.size()>0){
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
            }else{
                m_tv_msg_a.setVisibility(View.VISIBLE);
                m_img_radar_a.setVisibility(View.VISIBLE);
                if(TXApplication.GetApp().GetUser().getUser_type()==1){
                    m_tv_msg_a.setText("暂无顺路车主，持续寻找中");
                }else{
                    m_tv_msg_a.setText("暂无顺路乘客，持续寻找中");
                }

            }
        }
        // 设置拼命线路按钮
        m_ll_line_set.setVisibility(View.GONE);
        if(line_a!=null){
            if(line_a.getLine_status()==1){
                m_tv_msg_a.setVisibility(View.GONE);
                m_img_radar_a.setVisibility(View.GONE);
                m_ll_line_set.setVisibility(View.VISIBLE);//设置线路拼命按钮，显示
                m_listc.setVisibility(View.GONE);//没有父线路
            }else{
                m_ll_line_set.setVisibility(View.GONE);//设置线路拼命按钮，隐藏
                m_listc.setVisibility(View.VISIBLE);//显示列表
            }
        }
        if(line_b!=null){
            //父路线有值
            m_ll_switch.setVisibility(View.VISIBLE);//显示切换分类按钮
        }else{
            m_ll_switch.setVisibility(View.GONE);//隐藏切换分类按钮
        }
    }

    /**
     * Makes the same decisions as checkA for view B using m_list_b and line_b, but does not touch
     * the switch button.
     */
    private void checkB(){
        if(m_list_b!=null){

            if(m_list_b.size()>0){
                m_tv_msg_b.setVisibility(View.GONE);
                m_img_radar_b.setVisibility(View.GONE);
            }else{
                m_tv_msg_b.setVisibility(View.VISIBLE);
                m_img_radar_b.setVisibility(View.VISIBLE);
                if(TXApplication.GetApp().GetUser().getUser_type()==1){
                    m_tv_msg_b.setText("暂无顺路车主，持续寻找中");
                }else{
                    m_tv_msg_b.setText("暂无顺路乘客，持续寻找中");
                }

            }
        }
        // 设置拼车线路按钮
        m_ll_line_set.setVisibility(View.GONE);
        if(line_b!=null){
            if(line_b.getLine_status()==1){
                m_tv_msg_b.setVisibility(View.GONE);
                m_img_radar_b.setVisibility(View.GONE);
                m_ll_line_set.setVisibility(View.VISIBLE);//设置线路拼车按钮，显示
                m_listo.setVisibility(View.GONE);//没有父线路
            }else{
                m_ll_line_set.setVisibility(View.GONE);//设置线路拼车按钮，隐藏
                m_listo.setVisibility(View.VISIBLE);//显示列表
            }
        }
    }

    /**
     * Calls getIntent and discards the result, so no extras are read.
     */
    public void initPrevData() {
        getIntent();
    }
    /**
     * Loads the user's lines from the driver endpoint for user type 1 or the passenger endpoint
     * for any other type, then sorts them into line_a and line_b and starts the match request for
     * each.
     */
    private void GetMyNet( )throws JSONException{
        String strURL;

        if (m_app.GetUser().getUser_type() == 1) {// 车主
            strURL = "search/userlinesd.htm";
        }else{// 乘客
            strURL = "search/userlinesp.htm";
        }
        linesManager.getLines(strURL,m_app.GetUser().getId());
        linesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc = (String)object;
                List<sc_line_info> lines =
                        fastjson_helper.deserialize(rc,sc_lines.class).getLines();
                try {
                    // Each line of a matching type replaces line_a or line_b and sends another
                    // request, so with several lines of one kind the last one in the list is the
                    // one left stored.
                    for (sc_line_info line : lines
                            ) {
                        // Types 1 and 3 belong to view A; a line of a type outside 1 to 4 is
                        // skipped by both checks.
                        if(line.getLine_type()==3||line.getLine_type()==1){//同路(乘客--车主)
                            line_a = line;
                            // 填入数据
                            params_a.put("line_id",line.getLine_id());
                            params_a.put("line_type",line.getLine_type()+"");
                            GetALinesNet();
                        }
                        // Types 2 and 4 belong to view B.
                        if(line.getLine_type()==4||line.getLine_type()==2){//同程(乘客--车主)
                            line_b = line;
                            params_b.put("line_id",line.getLine_id());
                            params_b.put("line_type",line.getLine_type()+"");
                            GetBLinesNet();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void failure() {
            }

            // Server-reported errors appear as a short toast; failure() shows nothing.
            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(
                        TXApplication.GetApp(),
                        errorcode.getErrormsg(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /** 获取A同路 */
    private void GetALinesNet( ) throws JSONException{
        // Requests matches for line A; on success the list fills adapter A, is stored as m_list_a,
        // and checkA refreshes the view. If a JSONException is thrown, m_list_a keeps its previous
        // value but checkA still runs.
        sameLinesManager.getSameLinesA(params_a);
        sameLinesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                List<sc_line_info> list= new ArrayList<sc_line_info>();

                String rc = (String)object;
                try {
                    list= fastjson_helper.deserialize(rc,sc_lines.class).getLines();
                    DecodeJsonC(list);
                    m_list_a = list;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkA();
            }

            @Override
            public void failure() {
                Toast.makeText(SearchSameLinesActivity.this.getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();//显示网络错误！
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(SearchSameLinesActivity.this.getApplicationContext(),errorcode.getErrormsg(),Toast.LENGTH_LONG).show();//显示网络错误！
            }
        });
    }
    /** 获取B同程 */
    private void GetBLinesNet( ) throws JSONException{
        // Same flow for line B: the result fills adapter B and is stored as m_list_b before the
        // view is refreshed.
        sameLinesManager.getSameLinesB(params_b);
        sameLinesManager.setCallBack2(new ICallBack() {
            @Override
            public void success(Object object) {
                List<sc_line_info> list= new ArrayList<sc_line_info>();

                String rc = (String)object;
                try {
                    list= fastjson_helper.deserialize(rc,sc_lines.class).getLines();
                    DecodeJsonO(list);
                    m_list_b = list;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkA();
            }

            @Override
            public void failure() {
                Toast.makeText(SearchSameLinesActivity.this.getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();//显示网络错误！
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(SearchSameLinesActivity.this.getApplicationContext(),errorcode.getErrormsg(),Toast.LENGTH_LONG).show();//显示网络错误！
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the settings screen triggers a full reload, so both lines and both
        // match lists are fetched again.
        switch (requestCode) {
            case REQUESTLINESET://设置拼命线路完成

                try {
                    GetMyNet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    public  void timerTask()
    {
        // First run after one second, then every second, on the Timer's background thread; the
        // task only sends message 1, leaving all view work to mHandler.
        mTimer.schedule(new TimerTask()
        {
            @Override
            public  void run()
            {
                System.out.println("TimerTask-->Id is "+Thread.currentThread().getId());
                mHandler.sendEmptyMessage(1);
            }
        }, 1 * 1000, 1 * 1000);
    }
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone and returns epoch
     * seconds as a string, or null when parsing fails.
     */
    public static String dateToTimestamp(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            // Keeps the first 10 digits of the millisecond value, which drops the last three and
            // so divides by 1000 for any 13-digit value. Example: 1500000000123 becomes
            // "1500000000".
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }
    /**
     * Fills header row A from line_a and puts the matches into a new adapter for list A; it also
     * hides the loading dialog.
     */
    private void DecodeJsonC(List<sc_line_info> list) throws JSONException {
        tv_start_titlec.setText(line_a.getLine_start_title());//起点
        tv_end_titlec.setText(line_a.getLine_end_title());//终点
        tv_findcarc.setText("已为您寻找");//寻找
        m_adapter_c = new LinesAdapter(SearchSameLinesActivity.this,list);//建立适配器
        m_listc.setAdapter(m_adapter_c);//放入适配器
        pd.hide();
    }
    /**
     * Same as DecodeJsonC for row and list B, but leaves the loading dialog alone.
     */
    private void DecodeJsonO(List<sc_line_info> list) throws JSONException {
        tv_start_titleo.setText(line_b.getLine_start_title());//起点
        tv_end_titleo.setText(line_b.getLine_end_title());//终点
        tv_findcaro.setText("已为您寻找");//寻找
        m_adapter_o = new LinesAdapter(SearchSameLinesActivity.this,list);//建立适配器
        m_listo.setAdapter(m_adapter_o);//放入适配器
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume and pause to the statistics service.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Stops the timer and drops any queued tick so the handler does not update views after the
        // activity is destroyed.
        mTimer.cancel();
        mHandler.removeMessages(1);
        super.onDestroy();
    }
}
