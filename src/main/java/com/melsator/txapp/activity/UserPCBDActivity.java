/*
 * Shows the carpool must-read menu with four rows, each opening WebkitActivity on a fixed page.
 * onCreate binds the back row to OnBackClick and the four rows to the shared OnLLClick listener.
 * OnLLClick picks the page by the clicked view's id and passes it to WebkitActivity as Bundle
 * extras. onResume and onPause report the screen's visits to Baidu mobile statistics.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;

public class UserPCBDActivity extends TXActivity {

    private TXApplication m_app;
    private LinearLayout m_btnBack = null;
    LinearLayout m_ll_ls_user_fwxy;
    LinearLayout m_ll_ls_user_pcxy;
    LinearLayout m_ll_ls_user_zysx;
    LinearLayout m_ll_ls_user_cjwt;


    /**
     * Finishing this activity returns to whichever activity started it.
     */
    View.OnClickListener OnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        m_app = (TXApplication)getApplication();

        // Called with the layout id before any findViewById call, because the rows below are
        // looked up in that layout.
        setTitleName("拼车必读", R.layout.activity_user_pcbd);

        m_btnBack = (LinearLayout)findViewById(R.id.ll_back);
        m_btnBack.setOnClickListener( OnBackClick );

        // All four rows share OnLLClick. Adding a row means registering it here and adding a
        // matching case there.
        m_ll_ls_user_fwxy = (LinearLayout)findViewById(R.id.ll_ls_user_fwxy);
        m_ll_ls_user_fwxy.setOnClickListener( OnLLClick );

        m_ll_ls_user_pcxy = (LinearLayout)findViewById(R.id.ll_ls_user_pcxy);
        m_ll_ls_user_pcxy.setOnClickListener( OnLLClick );

        m_ll_ls_user_zysx = (LinearLayout)findViewById(R.id.ll_ls_user_zysx);
        m_ll_ls_user_zysx.setOnClickListener( OnLLClick );

        m_ll_ls_user_cjwt = (LinearLayout)findViewById(R.id.ll_ls_user_cjwt);
        m_ll_ls_user_cjwt.setOnClickListener( OnLLClick );

    }

    /**
     * One listener serves all four rows and branches on v.getId(). An id that is not listed falls
     * through the switch, so nothing opens.
     */
    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bd;

            // Each case builds the same three extras for WebkitActivity: "from" left empty,
            // "title" shown on the page, and "url" to load. For example, tapping ll_ls_user_zysx
            // opens the page titled 注意事项.
            switch( v.getId() ){
                case R.id.ll_ls_user_fwxy:
                    intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
                    bd = new Bundle();
                    bd.putString("from", "");
                    bd.putString("title", "服务协议");
                    bd.putString("url", "http://carpool.example/app/tx0002.html ");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;

                case R.id.ll_ls_user_pcxy:
                    intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
                    bd = new Bundle();
                    bd.putString("from", "");
                    bd.putString("title", "拼车协议");
                    bd.putString("url", "http://carpool.example/app/tx0003.html ");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;

                case R.id.ll_ls_user_zysx:
                    intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
                    bd = new Bundle();
                    bd.putString("from", "");
                    bd.putString("title", "注意事项");
                    bd.putString("url", "http://carpool.example/app/tx0004.html ");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;

                case R.id.ll_ls_user_cjwt:
                    intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
                    bd = new Bundle();
                    bd.putString("from", "");
                    bd.putString("title", "常见问题");
                    bd.putString("url", "http://carpool.example/app/tx0005.html ");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;

            }
        }
    };

    /**
     * StatService.onResume here and StatService.onPause below must be called as a pair so the
     * statistics SDK can time each visit to this screen.
     */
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
