/*
 * Shows a passenger's commute lines. On create it opens a cancelable progress dialog, binds two
 * line panels and asks LinesManager for the lines of the user_id taken from the launching Intent.
 * The JSON reply reaches onSearchBack, which fills panel A from a line of type 3 and panel B from
 * a line of type 4, and stores each line in line_target_a or line_target_b. Tapping a panel later
 * reads those fields to open LineDetailActivity for that line and closes this screen. onResume and
 * onPause report the page to the StatService analytics.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

/**
 * 乘客线路
 */
public class PassengerLines extends TXActivity {

    private ProgressDialog pd;
    private Context c;
    private LinearLayout ll_main_line, ll_other_line,ll_line_other;
    private LinesManager linesManager;
    private TextView tv_time_a, tv_time_b, tv_start_title_a, tv_start_title_b, tv_end_title_a, tv_end_title_b, tv_cycle_a, tv_cycle_b;
    /**
     * These stay null until a line of the matching type arrives, and the click handler uses null
     * to ignore taps on an empty panel.
     */
    private sc_line_info line_target_a, line_target_b;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题名称
        setTitleName("乘客线路",R.layout.activity_passenger_lines);
        // init follows setTitleName, the only call here given the layout resource, and runs before
        // initData so the views, dialog and manager exist when the reply is handled.
        init();
        initData();
    }

    private void init() {
        c = this;
        pd = ProgressDialog.show(c, "", "拼命加载中...");
        pd.setCancelable(true);
        linesManager = new LinesManager();
        tv_time_a = (TextView) findViewById(R.id.tv_time_a);
        tv_time_b = (TextView) findViewById(R.id.tv_time_b);
        tv_start_title_a = (TextView) findViewById(R.id.tv_start_title_a);
        tv_start_title_b = (TextView) findViewById(R.id.tv_start_title_b);
        tv_end_title_a = (TextView) findViewById(R.id.tv_end_title_a);
        tv_end_title_b = (TextView) findViewById(R.id.tv_end_title_b);
        tv_cycle_a = (TextView) findViewById(R.id.tv_cycle_a);
        tv_cycle_b = (TextView) findViewById(R.id.tv_cycle_b);
        ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);

        ll_main_line = (LinearLayout) findViewById(R.id.ll_main_line);
        ll_other_line = (LinearLayout) findViewById(R.id.ll_other_line);
        ll_main_line.setOnClickListener(onLLClick);
        ll_other_line.setOnClickListener(onLLClick);
    }

    private void initData() {
        String strURL = "search/userlinesp.htm";
        // Without this extra, user_id is null and is still passed on to the request.
        String user_id = getIntent().getStringExtra("user_id");
        linesManager.getLines(strURL, user_id);
        linesManager.setCallBack(onSearchBack);
    }

    /**
     * 查询乘客线路回调
     */
    ICallBack onSearchBack = new ICallBack() {
        @Override
        public void success(Object object) {
            String str = (String) object;
            try {
                // Any exception thrown while parsing the reply or walking the list, including a
                // null lines list, ends in the empty catch below and leaves the panels as they
                // were.
                List<sc_line_info> list = fastjson_helper.deserialize(str, sc_lines.class).getLines();
                for (sc_line_info line : list) {
                    // If several lines share type 3, each one overwrites the previous, so panel A
                    // shows the last such line in the list.
                    if (line.getLine_type() == 3) {
                        line_target_a = line;
                        tv_time_a.setText("上班:" + line.getStart_time() + " 下班:" + line.getBack_time());
                        tv_start_title_a.setText(line.getLine_start_title());
                        tv_end_title_a.setText(line.getLine_end_title());
                        tv_cycle_a.setText(line.getCycle());
                    }
                    // Type 4 fills the B panel and toggles the block holding it, so the block is
                    // shown once any type-4 line is found.
                    if (line.getLine_type() == 4) {
                        line_target_b = line;
                        tv_time_b.setText("上班:" + line.getStart_time() + " 下班:" + line.getBack_time());
                        tv_start_title_b.setText(line.getLine_start_title());
                        tv_end_title_b.setText(line.getLine_end_title());
                        tv_cycle_b.setText(line.getCycle());
                        ll_line_other.setVisibility(View.VISIBLE);
                    }else if (line_target_b == null) {
                        ll_line_other.setVisibility(View.GONE);
                    }
                }
                // The dialog is hidden only when the loop completes. After a thrown exception, a
                // failure or an error it stays up until the user cancels it.
                pd.hide();
            } catch (Exception e) {
            }
        }

        @Override
        public void failure() {
            // failure and error only show a toast, and the panels keep their layout contents.
            Toast.makeText(c, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener onLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_main_line:
                    // Before a type-3 line has loaded, a tap on the main panel does nothing.
                    if (line_target_a != null) {
                        Intent intent = new Intent(c, LineDetailActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        // The params tell LineDetailActivity which screen opened it and which line
                        // id and type to show.
                        params.setTarget_from("PassengerLines");
                        params.setTarget_line_id(line_target_a.getLine_id());
                        params.setTarget_line_type(line_target_a.getLine_type());
                        intent.putExtra("params", params);
                        startActivity(intent);
                        // finish removes this screen, so backing out of the detail view does not
                        // return here.
                        finish();
                    }
                    break;
                case R.id.ll_other_line:
                    if (line_target_b != null) {
                        Intent intent = new Intent(c, LineDetailActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("PassengerLines");
                        params.setTarget_line_id(line_target_b.getLine_id());
                        params.setTarget_line_type(line_target_b.getLine_type());
                        intent.putExtra("params", params);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The StatService onResume and onPause calls are paired so the analytics can time the
        // visit to this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
