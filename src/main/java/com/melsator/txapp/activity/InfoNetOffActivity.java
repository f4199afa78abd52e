/*
 * Plain notice page inflated from activity_net_off; its only behaviour is the back image, which
 * finishes the activity.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsator.txapp.R;

/**
 * 网络无连接时启动的页面
 */

public class InfoNetOffActivity extends Activity {

    private ImageView tv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_off);
        tv_back = (ImageView) findViewById(R.id.img_back);
        // Shown when there is no network. The back image only closes this page, returning to
        // whatever opened it.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
