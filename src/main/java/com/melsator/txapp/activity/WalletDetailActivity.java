/*
 * Lists the user's wallet transaction records. onCreate binds the views and fires one
 * WalletDetailManager request. On success the reply is deserialized into sc_wallet_detail, its
 * items become a WalletDetailAdapter for the ListView, and either the list or an empty-state
 * message and image is shown, depending on how many rows the list ends up with. Failures only show
 * a toast. Records load once per creation, not on resume.
 */
package com.melsator.txapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.adapter.WalletDetailAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.WalletDetailManager;
import com.melsator.txapp.model.c_user_wallet_detail;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_wallet_detail;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends FragmentActivity {

    private LinearLayout m_back;
    private ListView m_uiList;
    private WalletDetailAdapter m_adapter;
    private ImageView m_no_flow;

    private TextView m_tv_msg;

    WalletDetailActivity c = this;
    WalletDetailManager walletDetailManager = new WalletDetailManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);

        initUI();
        initData();
    }

    private void initUI() {
        m_back = (LinearLayout) findViewById(R.id.ll_back);
        m_uiList = (ListView) findViewById(R.id.ls);
        m_tv_msg = (TextView) findViewById(R.id.tv_msg);
        m_no_flow = (ImageView) findViewById(R.id.img_noflow);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initData() {
        getDataNet();
    }

    private void getDataNet() {
        // The request is issued first, and the ICallBack that handles its reply is attached right
        // after.
        walletDetailManager.getWalletDetail();
        walletDetailManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String response = (String) object;
                List<c_user_wallet_detail> m_detail = new ArrayList<c_user_wallet_detail>();
                sc_wallet_detail sc_walletdetail = fastjson_helper.deserialize(response, sc_wallet_detail.class);
                // With null items no adapter is set, so the ListView reports zero rows and the
                // empty state below is shown.
                if (sc_walletdetail.getItems() != null) {
                    List<c_user_wallet_detail> list = sc_walletdetail.getItems();
                    // The adapter is built with the application context rather than the activity.
                    m_adapter = new WalletDetailAdapter(WalletDetailActivity.this.getApplicationContext(), list);
                    m_uiList.setAdapter(m_adapter);
                }
                // Counts rows from the adapter just set; an empty items list also gives 0. With
                // three records, the list shows and the message and image are hidden.
                if (m_uiList.getCount() == 0) {
                    m_uiList.setVisibility(View.GONE);
                    m_tv_msg.setVisibility(View.VISIBLE);
                    m_no_flow.setVisibility(View.VISIBLE);
                } else {
                    m_tv_msg.setVisibility(View.GONE);
                    m_no_flow.setVisibility(View.GONE);
                    m_uiList.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void failure() {
                Toast.makeText(WalletDetailActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(WalletDetailActivity.this.getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only statistics tracking happens here; the record list is not refreshed on resume.
        StatService.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
