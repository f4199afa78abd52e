/*
 * Shows the route list screen. onCreate prepares two empty line lists and their ListViews, sets
 * the "暂无线路" placeholder and routes the back button to finish() through a listener that switches
 * on the clicked view's id. DecodeJsonC takes JSON text carrying a "lines_c" array, rebuilds the
 * adapter for the first ListView, and shows that list in place of the placeholder when the array
 * has entries.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsator.txapp.adapter.LinesAdapter;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//线路列表
public class ZqcjLinesActivity extends Activity {

    private ListView m_listc = null;
    private ListView m_listo = null;
    private List<sc_line_info> m_list_c ;
    private List<sc_line_info> m_list_o ;

    private LinesAdapter m_adapter_c;
    private LinesAdapter m_adapter_o;

    private TextView m_tv_msg = null;
    private ImageView m_back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zqcj_lines);

        m_list_c = new ArrayList<sc_line_info>();
        m_list_o = new ArrayList<sc_line_info>();

        m_listc = (ListView) findViewById(R.id.ls_c);
        m_listo = (ListView) findViewById(R.id.ls_o);

        m_tv_msg = (TextView)findViewById(R.id.tv_msg);

        m_back = (ImageView)findViewById(R.id.btn_back);
        m_back.setOnClickListener(OnlistClick);
        m_tv_msg.setText("暂无线路");

    }


    /**
     * Only btn_back has a case; clicks from any other view id are ignored.
     */
    View.OnClickListener OnlistClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewid = v.getId();
            switch (viewid) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };


    private void DecodeJsonC(String strJson) throws JSONException
    {
        // Throws JSONException if the text is not a JSON object or has no "lines_c" array, before
        // any list is touched.
        JSONObject obj = new JSONObject(strJson);
        JSONArray objArray = obj.getJSONArray("lines_c");

        m_list_c.clear();
        for (int idx = 0; idx < objArray.length(); idx++)
        {
            String linesc = strJson;
            sc_lines outParams = fastjson_helper.deserialize(linesc, sc_lines.class);
            for(sc_line_info lo : outParams.getLines())
            {
                m_list_o.add(lo);
            }
        }
        // A new LinesAdapter over m_list_c is built and set on every call, rather than the old one
        // being notified of the change.
        m_adapter_c = new LinesAdapter(this.getApplicationContext(), m_list_c);
        m_listc.setAdapter(m_adapter_c);

        // An empty array only resets the placeholder text; the ListView's visibility is left as it
        // was.
        if(objArray.length() > 0){
            m_tv_msg.setVisibility(View.INVISIBLE);
            m_listc.setVisibility(View.VISIBLE);
        }else{
            m_tv_msg.setText("暂无线路");
        }

    }

}
