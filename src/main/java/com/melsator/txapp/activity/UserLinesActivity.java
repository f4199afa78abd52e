/*
 * Shows the current user's commute lines, at most two, each in its own table with an on/off
 * switch. It also lets the user open a line's detail screen or add a second line. GetLinesNet
 * fetches the lines through LinesManager, fills the fields line_a and line_b, and drives showAline
 * and showBline. The switch listener and the row click listener read those same fields and do
 * nothing while they are null. Closing a line needs confirmation and turns the switch back on
 * after a cancel or a failed request, and any return from a started screen reloads the list.
 */
package com.melsator.txapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.SwitchView;

import java.util.List;

/**
 * Extends FragmentActivity rather than TXActivity, so the back button and the title text are wired
 * by hand in Init.
 */
public class UserLinesActivity extends FragmentActivity {

    private TableLayout tab_a,tab_b;//路线表格
    private TableRow tableRowo_a,tableRowo_b;
    private TextView tv_time_a,tv_time_b,tv_start_title_a,tv_start_title_b,tv_end_title_a,tv_end_title_b,tv_cycle_a,tv_cycle_b;
    private SwitchView sv_line_close_a,sv_line_close_b;//开关
    private TXApplication m_app = null;
    private TextView m_tv_title,m_btn_setother = null;//标题
    private LinearLayout m_back = null,m_ll_setother = null;
    private ProgressDialog pd;
    /**
     * Created in the constructor; the list, open and close requests all go through this one
     * instance and report back through callbacks registered on it.
     */
    private LinesManager linesManager;
    /**
     * Null until a load succeeds; line_b is assigned only when a response holds two or more lines.
     */
    private sc_line_info line_a,line_b;//线路
    public final int ModifySuccess = 0;
    public final int SetOtherSuccess = 1;
    /**
     * Alias of this, used as a Context inside the anonymous listeners.
     */
    UserLinesActivity c = this;

    public UserLinesActivity(){
        // Built before onCreate runs, so the manager exists by the time any listener or callback
        // can fire.
        linesManager = new LinesManager();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lines);
        m_app = (TXApplication)getApplication();
        initPrevData();
        Init();
        //put up processbar
        pd = new ProgressDialog(this);
        pd.setMessage("拼命加载中...");
        pd.setCancelable(true);
        // A net status of 0 opens InfoNetOffActivity on top of this screen; the load below is
        // still issued in either case.
        if (TXApplication.GetApp().getNetStatus()==0){
            pd.hide();
            Intent intent = new Intent(c,InfoNetOffActivity.class);
            startActivity(intent);
        }
        GetLinesNet();
    }
    //初始化
    private void Init(){
        tab_a=(TableLayout)findViewById(R.id.tab_a);
        tab_b=(TableLayout)findViewById(R.id.tab_b);
        tableRowo_a=(TableRow) findViewById(R.id.tableRowo_a);
        tableRowo_b=(TableRow) findViewById(R.id.tableRowo_b);
        tv_time_a=(TextView)findViewById(R.id.tv_time_a);
        tv_time_b=(TextView)findViewById(R.id.tv_time_b);
        tv_start_title_a=(TextView)findViewById(R.id.tv_start_title_a);
        tv_start_title_b=(TextView)findViewById(R.id.tv_start_title_b);
        tv_end_title_a=(TextView)findViewById(R.id.tv_end_title_a);
        tv_end_title_b=(TextView)findViewById(R.id.tv_end_title_b);
        tv_cycle_a=(TextView)findViewById(R.id.tv_cycle_a);
        tv_cycle_b=(TextView)findViewById(R.id.tv_cycle_b);
        sv_line_close_a=(SwitchView)findViewById(R.id.sv_line_close_a);
        sv_line_close_b=(SwitchView)findViewById(R.id.sv_line_close_b);
        sv_line_close_a.setOnStateChangedListener(onStateListener);
        sv_line_close_b.setOnStateChangedListener(onStateListener);
        tableRowo_a.setOnClickListener(onTableClick);
        tableRowo_b.setOnClickListener(onTableClick);
        m_back = (LinearLayout) findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserLinesActivity.this.finish();
            }
        });
        m_tv_title = (TextView) findViewById(R.id.title);
        m_tv_title.setText("我的路线");

        m_ll_setother = (LinearLayout)findViewById(R.id.ll_setother);
        m_btn_setother = (TextView)findViewById(R.id.tv_setother);
        m_btn_setother.setOnClickListener(OnSetOtherClick);
    }
    public void initPrevData() {
        getIntent();
    }

    private void GetLinesNet(){
        // Shown here and hidden in every callback branch, including the early return for an empty
        // list.
        pd.show();
        String strURL ;
        // User type 1 uses the userlinesd endpoint; every other type uses userlinesp.
        if (m_app.GetUser().getUser_type() == 1)
            strURL = "search/userlinesd.htm";
        else
            strURL  ="search/userlinesp.htm";
        linesManager.getLines(strURL,m_app.GetUser().getId());
        linesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc = (String) object;
                // The callback delivers the raw response string, which is parsed here into
                // sc_lines; a null parse result is treated like an empty list.
                sc_lines slines = fastjson_helper.deserialize(rc, sc_lines.class);
                List<sc_line_info> lines = slines == null ? null : slines.getLines();
                // With no lines, the views keep whatever they showed before, and line_a and line_b
                // keep their old values.
                if (lines == null || lines.isEmpty()) {
                    pd.hide();
                    return;
                }
                line_a=lines.get(0);
                // With two or more lines, both tables are shown and the add-line row is hidden,
                // since only two slots exist; entries past index 1 are ignored.
                if (lines.size()>1) {
                    m_ll_setother.setVisibility(View.GONE);
                    tab_b.setVisibility(View.VISIBLE);
                    line_b = lines.get(1);
                    showAline(line_a);
                    showBline(line_b);
                }else {
                    // A single line leaves table B hidden and offers the add-line row instead.
                    m_ll_setother.setVisibility(View.VISIBLE);
                    tab_b.setVisibility(View.GONE);
                    showAline(line_a);
                }
                pd.hide();
            }
            @Override
            public void failure() {
                pd.hide();
                Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();
            }
            @Override
            public void error(sc_errorcode errorcode) {
                pd.hide();
                Toast.makeText(getApplicationContext(),errorcode.getErrormsg(),Toast.LENGTH_LONG).show();
            }
        });
    }
    private void showAline(sc_line_info line_a){
        // Status 1 turns the switch off and status 0 turns it on; any other status leaves the
        // switch as it was.
        if (line_a.getLine_status()==1)
            sv_line_close_a.toggleSwitch(false);
        if (line_a.getLine_status()==0)
            sv_line_close_a.toggleSwitch(true);
        String str = String.format("上班：%s 下班：%s",line_a.getStart_time(),line_a.getBack_time());
        tv_time_a.setText(str);
        tv_start_title_a.setText(line_a.getLine_start_title());
        tv_end_title_a.setText(line_a.getLine_end_title());
        tv_cycle_a.setText(line_a.getCycle());
        String price = String.format("￥%d",line_a.getLine_price());
        // Distance is divided by 1000.0 and then rounded up, so 12001 becomes 12.001 and then 13,
        // giving 单程13km.
        double totalM = line_a.getLine_distance()/1000.0;
        double totalK = Math.ceil(totalM);
        String km = String.format("单程%dkm",(int)totalK);
        // Sets RESULT_OK with an empty intent each time line A is displayed.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }
    /**
     * Applies the same mapping as showAline to table B's views, but sets no result.
     */
    private void showBline(sc_line_info line_b){
        if (line_b.getLine_status()==1)
            sv_line_close_b.toggleSwitch(false);
        if (line_b.getLine_status()==0)
            sv_line_close_b.toggleSwitch(true);
        String str = String.format("上班：%s 下班：%s",line_b.getStart_time(),line_b.getBack_time());
        tv_time_b.setText(str);
        tv_start_title_b.setText(line_b.getLine_start_title());
        tv_end_title_b.setText(line_b.getLine_end_title());
        tv_cycle_b.setText(line_b.getCycle());
        String price = String.format("￥%d",line_b.getLine_price());
        double totalM = line_b.getLine_distance()/1000.0;
        double totalK = Math.ceil(totalM);
        String km = String.format("单程%dkm",(int)totalK);
    }
    //打开线路
    private void openLine(final SwitchView v,sc_line_info line_info){
        // The result handler is registered through setCallBack, the same slot that GetLinesNet
        // uses.
        linesManager.openLine(line_info);
        linesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                // Turns the switch on only when its state is not already 4; a failure or an error
                // leaves the switch where the user put it.
                if(v.getState()!=4)
                    v.toggleSwitch(true);
                Toast.makeText(c,"打开成功",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void failure() {
                Toast.makeText(c,"服务器请求失败，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(c,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    //关闭线路
    private void closeLine(final SwitchView v,final sc_line_info line_info){
        // Nothing is sent until the user confirms; the dialog warns that a closed line can no
        // longer be found by search or receive pushes.
        new AlertDialog.Builder(c)
                .setTitle("确定关闭吗？")
                .setMessage("路线关闭后将无法被搜索到，且无法收到路线推送")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Close results come through setCallBack2, a slot apart from the
                        // setCallBack one used for loading and opening.
                        linesManager.closeLine(line_info);
                        linesManager.setCallBack2(new ICallBack() {
                            @Override
                            public void success(Object object) {
                                // On success, the switch is forced off unless its state is already
                                // 1.
                                if(v.getState()!=1)
                                    v.toggleSwitch(false);
                                Toast.makeText(c,"关闭成功",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void failure() {
                                // Failure and error both turn the switch back on, undoing the
                                // user's toggle.
                                v.toggleSwitch(true);
                                Toast.makeText(c,"服务器请求失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void error(sc_errorcode errorcode) {
                                v.toggleSwitch(true);
                                Toast.makeText(c,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling also turns the switch back on, restoring its state from
                        // before the toggle.
                        dialog.cancel();
                        v.toggleSwitch(true);
                    }
                }).show();
    }
    //跳转到线路详情页面
    private void gotoLineDetail(sc_line_info line_info){
        // The line is identified by its id and type in a TXSerialParams sent as the "params"
        // extra; request code 0 makes the list reload on return.
        Intent intent = new Intent(this,myLineDetailActivity.class);
        TXSerialParams params = new TXSerialParams();
        params.setTarget_from("UserLinesActivity");
        params.setTarget_line_id(line_info.getLine_id());
        params.setTarget_line_type(line_info.getLine_type());
        intent.putExtra("params",params);
        startActivityForResult(intent, 0);
    }

    SwitchView.OnStateChangedListener onStateListener = new SwitchView.OnStateChangedListener() {

        @Override
        public void toggleToOn(SwitchView v) {
            // Each switch maps to line A or line B by view id; a line that has not been loaded
            // sends no request.
            switch (v.getId()){
                case R.id.sv_line_close_a://路线a开关事件
                    if (line_a!=null)
                        openLine(v,line_a);
                    break;
                case R.id.sv_line_close_b://路线b开关事件
                    if (line_b!=null)
                        openLine(v,line_b);
                    break;
            }
        }

        @Override
        public void toggleToOff(SwitchView v) {
            switch (v.getId()){
                case R.id.sv_line_close_a://路线a开关事件
                    if (line_a!=null)
                        closeLine(v,line_a);
                    // The switch is set off right after closeLine shows its dialog; a cancel or a
                    // failed request turns it back on.
                    v.toggleSwitch(false);
                    break;
                case R.id.sv_line_close_b://路线b开关事件
                    if (line_b!=null)
                        closeLine(v,line_b);
                    v.toggleSwitch(false);
                    break;
            }
        }
    };
    View.OnClickListener onTableClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // A row click opens the detail screen only for a line that has been loaded.
            switch (v.getId()){
                case R.id.tableRowo_a:
                    if (line_a!=null)
                        gotoLineDetail(line_a);
                    break;
                case R.id.tableRowo_b:
                    if (line_b!=null)
                        gotoLineDetail(line_b);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both known request codes reload the list whatever the result code: 0 comes back from
        // line detail, and 1 from the ReleaseBD or ReleaseBP screens.
        switch (requestCode){
            case 0:
                GetLinesNet();
                break;
            case 1:
                GetLinesNet();
                break;
            default:
                break;
        }
    }

    View.OnClickListener OnSetOtherClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // User type 1 opens ReleaseBDActivity and other types open ReleaseBPActivity; request
            // code 1 triggers a reload when that screen returns.
            if (m_app.GetUser().getUser_type() == 1)
                intent = new Intent(UserLinesActivity.this,ReleaseBDActivity.class);
            else
                intent = new Intent(UserLinesActivity.this,ReleaseBPActivity.class);
            startActivityForResult(intent, 1);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so that StatService sees the span while this screen
        // is visible.
        StatService.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }
}
