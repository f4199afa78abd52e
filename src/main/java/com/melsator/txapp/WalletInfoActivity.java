/*
 * Shows a one-screen notice whose heading, headline and detail text come from the launching
 * Intent's "title", "info_title" and "info_detail" extras, then picks an icon and an optional
 * action button by comparing the title against fixed strings. Each of the three getters re-reads
 * the Intent extras on every call, so the screen keeps no state of its own beyond its views. The
 * title checks are separate if statements, but the strings differ, so at most one matches. An
 * unmatched title, such as the "申请成功" sent by WithdrawActivity, keeps the layout's default image
 * and button state.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsator.txapp.txstructs.TXSerialParams;

//公共提示界面（人工验证、优惠券、未认证、认证失败、提现成功）
public class WalletInfoActivity extends Activity {

    private TextView m_tvTitle;
    private TextView m_tvInfoTitle;
    private TextView m_tvInfoDetail;
    private ImageView m_img_info;
    private TextView m_tv_submit;
    private ImageView m_back = null;
    private String m_title;
    private String m_info_title;
    private String m_info_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the tx_title_bar
        // layout, which holds title and btn_back, is applied right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wallet_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
        m_tvTitle = (TextView) findViewById(R.id.title);
        m_tvInfoTitle = (TextView) findViewById(R.id.tv_info_title);
        m_tvInfoDetail = (TextView) findViewById(R.id.tv_info_detail);
        m_img_info = (ImageView) findViewById(R.id.img_info);
        m_tv_submit = (TextView) findViewById(R.id.tv_submit);

        // The three texts are filled for every title first; the branches below only adjust the
        // icon, the button and the background.
        m_tvTitle.setText(this.GetPrevDataTitle());
        m_tvInfoTitle.setText(this.GetPrevDataInfoTitle());
        m_tvInfoDetail.setText(this.GetPrevDataInfoDetail());

        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (this.GetPrevDataTitle().equals("人工验证")) {
            m_tvTitle.setText(this.GetPrevDataTitle());
            m_tvInfoTitle.setText(this.GetPrevDataInfoTitle());
            m_tvInfoDetail.setText(this.GetPrevDataInfoDetail());
            m_img_info.setImageResource(R.drawable.icon_au_waiting);// 审核中
        }
        if (this.GetPrevDataTitle().equals("优惠券")) {
            m_img_info.setImageResource(R.drawable.icon_discount);// 优惠券
        }
        // The unverified and failed-verification cases both reveal the submit button, and it sends
        // the user to DriverVerificationRealActivity; the failed case also relabels the button
        // "重新认证".
        if (this.GetPrevDataTitle().equals("未认证")) {
            m_tv_submit.setVisibility(View.VISIBLE);
            m_tvInfoTitle.setBackgroundResource(R.drawable.tx_tv_bg_selector);
            m_img_info.setImageResource(R.drawable.icon_no_verification);// 未审核
            m_tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WalletInfoActivity.this, DriverVerificationRealActivity.class);
                    TXSerialParams params = new TXSerialParams();
                    // The current user's id is sent as the attach value of the TXSerialParams
                    // under the "params" extra; finish() then takes this notice off the back
                    // stack, so Back from the verification screen skips it.
                    params.setAttach(TXApplication.GetApp().GetUser().getId());// 司机ID作为必传Key值
                    intent.putExtra("params", params);
                    startActivity(intent);
                    finish();
                }
            });
        }
        if (this.GetPrevDataTitle().equals("认证失败")) {
            m_tv_submit.setVisibility(View.VISIBLE);
            m_tv_submit.setText("重新认证");
            m_tvInfoTitle.setBackgroundResource(R.drawable.tx_tv_bg_selector);
            m_img_info.setImageResource(R.drawable.icon_au_refuse);// 认证失败
            m_tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WalletInfoActivity.this, DriverVerificationRealActivity.class);
                    TXSerialParams params = new TXSerialParams();
                    params.setAttach(TXApplication.GetApp().GetUser().getId());// 司机ID作为必传Key值
                    intent.putExtra("params", params);
                    startActivity(intent);
                    finish();
                }
            });
        }
        if (this.GetPrevDataTitle().equals("提现成功")) {
            m_tvTitle.setText(this.GetPrevDataTitle());
            m_tvInfoTitle.setText(this.GetPrevDataInfoTitle());
            m_tvInfoDetail.setText(this.GetPrevDataInfoDetail());
            // GONE rather than INVISIBLE, so on the withdrawal success notice the image gives up
            // its layout space.
            m_img_info.setVisibility(View.GONE);// 提现成功
        }
    }

    public String GetPrevDataTitle() {
        Bundle bd = getIntent().getExtras();
        // With no extras this returns ""; with extras but no "title" key, Bundle.getString returns
        // null.
        String keystr = (bd == null) ? "" : bd.getString("title");
        return keystr;
    }

    public String GetPrevDataInfoTitle() {
        Bundle bd = getIntent().getExtras();
        String keystr = (bd == null) ? "" : bd.getString("info_title");
        return keystr;
    }

    public String GetPrevDataInfoDetail() {
        Bundle bd = getIntent().getExtras();
        String keystr = (bd == null) ? "" : bd.getString("info_detail");
        return keystr;
    }
}
