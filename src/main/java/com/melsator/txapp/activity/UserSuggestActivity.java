/*
 * Shows a grid of nine feedback categories and opens UserSuggestSubmitActivity for the one tapped.
 * InitGridData builds one map per category from two parallel arrays and binds them to the grid
 * with a SimpleAdapter. OnGridItemClick turns the tapped position into a feedback title and passes
 * it in a TXSerialParams extra named "params". Init must run before InitGridData, which sets the
 * adapter on the grid that Init finds.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.model.TXSerialParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSuggestActivity extends FragmentActivity {

    private GridView m_gvAction = null;
    private List<Map<String, Object>> m_list;
    private SimpleAdapter m_adapter;
    private LinearLayout m_back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_user_suggest );

        Init(); //初始化

        InitGridData();//初始化网格数据

        m_back = (LinearLayout)findViewById( R.id.btn_back );
        m_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );
    }

    private void Init(){

        m_gvAction = (GridView)findViewById( R.id.gv_action );
    }

    private void InitGridData(){
        // icon and iconName are parallel arrays: entry i of each forms grid cell i. The loop runs
        // over icon.length, so iconName must be at least as long.
        int[] icon = {R.drawable.icon_network, R.drawable.icon_account,
                R.drawable.icon_ui, R.drawable.icon_release,
                R.drawable.icon_search, R.drawable.icon_message,
                R.drawable.icon_pay, R.drawable.icon_product_suggest,
                R.drawable.icon_record};
        String[] iconName = {"网络连接", "账号", "界面交互", "线路发布", "线路匹配", "消息收发",
                             "支付相关", "产品建议", "其他"};

        m_list = new ArrayList<Map<String, Object>>();
        for(int i = 0; i<icon.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            // Each map has the key "image" (a drawable id) and the key "text", matching the from
            // array below.
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            m_list.add(map);
        }

        String[] from = {"image","text"};
        // SimpleAdapter copies each key in from into the view whose id sits at the same index in
        // the int array: "image" into R.id.image and "text" into R.id.text. Each cell uses the
        // tx_gridview_item layout.
        m_adapter = new SimpleAdapter( this, m_list, R.layout.tx_gridview_item,
                from, new int[]{R.id.image,R.id.text});

        m_gvAction.setAdapter( m_adapter );
        m_gvAction.setOnItemClickListener(OnGridItemClick);

    }

    AdapterView.OnItemClickListener OnGridItemClick = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {

            Intent intent = new Intent( UserSuggestActivity.this, UserSuggestSubmitActivity.class );

            TXSerialParams params = new TXSerialParams();
            params.setTarget_from( "UserSuggestActivity" );
            // 根据所选条目设置反馈标题
            switch (pos){
                case 0:
                    params.setTitle( "用户反馈-网络连接" );
                    break;
                case 1:
                    params.setTitle( "用户反馈-帐号" );
                    break;
                case 2:
                    params.setTitle( "用户反馈-界面交互" );
                    break;
                case 3:
                    params.setTitle( "用户反馈-线路发布" );
                    break;
                case 4:
                    params.setTitle( "用户反馈-线路匹配" );
                    break;
                case 5:
                    params.setTitle( "用户反馈-消息收发" );
                    break;
                case 6:
                    params.setTitle( "用户反馈-支付相关" );
                    break;
                case 7:
                    params.setTitle( "用户反馈-产品建议" );
                    break;
                case 8:
                    params.setTitle( "用户反馈-其他" );
                    break;
            }

            // The params object travels as a Serializable extra under the key "params", which is
            // the key UserSuggestSubmitActivity reads back.
            intent.putExtra("params", params);
            startActivity( intent );
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
