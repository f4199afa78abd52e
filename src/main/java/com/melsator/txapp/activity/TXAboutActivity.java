/*
 * Shows the about page, whose two rows each open WebkitActivity with a fixed title and page
 * address in a Bundle, while the back icon closes the screen. onResume and onPause forward the
 * page lifecycle to StatService.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;

public class TXAboutActivity extends TXActivity {
    private LinearLayout ll_introduce,ll_contact;
    private ImageView m_btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because the layout that holds btn_back and
        // the two rows is passed in here.
        setTitleName("关于同行",R.layout.activity_tx_about);
        m_btnBack = (ImageView)findViewById(R.id.btn_back);
        m_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TXAboutActivity.this.finish();
            }
        });
        init();
    }

    private void init(){
        ll_introduce = (LinearLayout)findViewById(R.id.ll_introduce);
        ll_contact = (LinearLayout)findViewById(R.id.ll_contact);

        ll_introduce.setOnClickListener(OnllClick);
        ll_contact.setOnClickListener(OnllClick);
    }


    View.OnClickListener OnllClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A fresh Bundle is built on each click, so extras from one row never carry over to
            // the other; each row fills the keys from, title and url.
            Bundle bd = new Bundle();
            switch (v.getId()){
                case R.id.ll_introduce:
                    Intent intent = new Intent(TXAboutActivity.this,WebkitActivity.class);
                    // from is sent as an empty string for both rows.
                    bd.putString("from","");
                    bd.putString("title","版本介绍");
                    bd.putString("url","http://carpool-app.example/app/tx_ver_160801.html ");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.ll_contact:
                    Intent intent1 = new Intent(TXAboutActivity.this,WebkitActivity.class);
                    bd.putString("from","");
                    bd.putString("title","联系我们");
                    bd.putString("url","http://carpool-app.example/app/tx0006.html ");
                    intent1.putExtras(bd);
                    startActivity(intent1);
                    break;
            }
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
        // Ends the StatService span that onResume opened for this screen.
        StatService.onPause(this);
    }
}
