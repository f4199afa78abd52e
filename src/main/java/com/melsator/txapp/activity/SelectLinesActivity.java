/*
 * Shows the lines returned by MyLinesManager.getMyLines in a list and hands the one the user taps
 * back to the calling activity. onCreate attaches the list click listener and sets up the back and
 * cancel buttons through Init. GetLinesNet then registers an ICallBack whose success path parses
 * the reply and fills the list. A tap turns the chosen sc_line_info into JSON and returns it as
 * the "params" extra with RESULT_OK, so the caller receives it in its onActivityResult. Both back
 * buttons finish without setting a result.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.LinesAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.MyLinesManager;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

import org.json.JSONException;

public class SelectLinesActivity extends FragmentActivity {
    private ListView m_listc=null;
    private LinesAdapter m_adapter_c;
    private TextView m_tv_msg=null;
    private TextView m_tv_title=null;
    private LinearLayout m_ll_back;
    private SelectLinesActivity c=this;
    /**
     * Each activity has its own manager, and GetLinesNet both starts the request and registers the
     * callback on it.
     */
    private MyLinesManager myLinesManager=new MyLinesManager();
    private LinearLayout m_ll_noline;
    private LinearLayout m_ll_bac_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lines);
        m_listc = (ListView)findViewById(R.id.ls_c);
        // The listener is attached before any adapter exists, so rows only become clickable once
        // the success callback sets the LinesAdapter.
        m_listc.setOnItemClickListener(OnListClick);
        m_tv_msg=(TextView)findViewById(R.id.tv_msg);
        Init();
        try {
            GetLinesNet();
        } catch (JSONException e) {

        }

    }
    private void Init()
    {
        m_ll_back=(LinearLayout)findViewById(R.id.ll_back);
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        m_ll_bac_cancel=(LinearLayout)findViewById(R.id.ll_bac_cancel);
        m_ll_bac_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        m_tv_title = (TextView)findViewById(R.id.title);
        m_tv_title.setText("我的线路");
        m_ll_noline=(LinearLayout)findViewById(R.id.ll_no_line);
    }

    private void GetLinesNet() throws JSONException {
        myLinesManager.getMyLines();
        myLinesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc=(String)object;
                try {
                    // The reply is a JSON string that is parsed into sc_lines, and each success
                    // builds a new adapter from its lines. Any exception during parsing or binding
                    // is caught below, so the list simply keeps its previous state.
                    sc_lines lines=fastjson_helper.deserialize(rc,sc_lines.class);
                    List<sc_line_info> list=lines.getLines();
                    m_adapter_c = new LinesAdapter(getApplicationContext(),list);
                    m_listc.setAdapter(m_adapter_c);
                    // tv_msg is hidden in both branches. Only the empty-state layout depends on
                    // the count, and it is shown when the list has zero entries.
                    if(list.size()>0){
                        m_tv_msg.setVisibility(View.GONE);
                        m_ll_noline.setVisibility(View.GONE);
                    }else{
                        m_tv_msg.setVisibility(View.GONE);
                        m_ll_noline.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }



            }

            @Override
            public void failure() {
                // failure() carries no detail, so a fixed long toast is shown; error() instead
                // shows the message taken from sc_errorcode.
                Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(TXApplication.GetApp(),errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The tapped line is returned to the caller as JSON under the "params" key, so the receiver
     * has to parse it back with the same fastjson_helper to get an sc_line_info.
     */
    AdapterView.OnItemClickListener OnListClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(i>=0){
                sc_line_info line=(sc_line_info)adapterView.getItemAtPosition(i);
                Intent intent=new Intent();
                String srtParams=fastjson_helper.serialize(line);
                intent.putExtra("params", srtParams);
                setResult(Activity.RESULT_OK,intent);

                finish();
            }
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
    protected void onResume(){
        super.onResume();
        // This is paired with StatService.onPause below, so the analytics library sees when this
        // screen is entered and left.
        StatService.onResume(this);
    }
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    public void finish() {
        super.finish();
    }

}
