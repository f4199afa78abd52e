/*
 * Shows a titled information page whose title, heading and detail text come from the launching
 * intent's extras under title, info_title and info_detail. After the views are filled, the title
 * picks one of three adjustments: one title sets a discount image, one hides the image, and one
 * reveals a submit button leading to real-name verification. Each GetPrevData getter rereads the
 * extras on every call.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.TXSerialParams;

public class WalletInfoActivity extends TXActivity {

    private TextView m_tvTitle;
    private TextView m_tvInfoTitle;
    private TextView m_tvInfoDetail;
    private String m_title;
    private String m_info_title;
    private String m_info_detail;
    private LinearLayout m_back=null;
    private ImageView m_img_info;
    private TextView m_tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the extras title and the layout to TXActivity.setTitleName before any view lookup
        // below.
        setTitleName(GetPrevDataTitle(),R.layout.activity_wallet_info);
        m_tvTitle=(TextView)findViewById(R.id.title);
        m_tvInfoTitle=(TextView)findViewById(R.id.tv_info_title);
        m_tvInfoDetail=(TextView)findViewById(R.id.tv_info_detail);
        m_img_info= (ImageView) findViewById(R.id.img_info);
        m_tv_submit= (TextView) findViewById(R.id.tv_submit);

        m_tvInfoTitle.setText(GetPrevDataInfoTitle());
        m_tvInfoDetail.setText(GetPrevDataInfoDetail());
        m_back=(LinearLayout)findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three checks are independent and compare with equals, so only an exact title match
        // applies its change.
        if (GetPrevDataTitle().equals("优惠券")) {
            m_img_info.setImageResource(R.drawable.icon_discount);
        }


        // Sets the title view and re-applies the same info texts, then hides the image.
        if (GetPrevDataTitle().equals("申请成功")) {
            m_tvTitle.setText(GetPrevDataTitle());
            m_tvInfoTitle.setText(GetPrevDataInfoTitle());
            m_tvInfoDetail.setText(GetPrevDataInfoDetail());
            //设置图片不显示
            m_img_info.setVisibility(View.GONE);
        }

        if (GetPrevDataTitle().equals("未认证")) {
            m_tv_submit.setVisibility(View.VISIBLE);
            m_tvInfoTitle.setBackgroundResource(R.drawable.tx_tv_bg_selector);
            m_img_info.setImageResource(R.drawable.icon_no_verification);
            // Submit opens DriverVerificationRealActivity with the current user id as the params
            // attachment, then closes this page so Back does not return here.
            m_tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(WalletInfoActivity.this, DriverVerificationRealActivity.class);
                    TXSerialParams params=new TXSerialParams();
                    params.setAttach(TXApplication.GetApp().GetUser().getId());
                    intent.putExtra("params",params);
                    WalletInfoActivity.this.startActivity(intent);
                    WalletInfoActivity.this.finish();
                }
            });
        }

    }

    /**
     * Returns an empty string only when the intent has no extras; if extras exist without the key,
     * Bundle.getString returns null. The two getters below follow the same rule.
     */
    public String GetPrevDataTitle()
    {
        String title="";
        Bundle bd=getIntent().getExtras();
        if (bd==null) return title;
        title=bd.getString("title");
        return title;
    }

    public String GetPrevDataInfoTitle()
    {
        String info_title="";
        Bundle bd=getIntent().getExtras();
        if (bd==null) return info_title;
        info_title=bd.getString("info_title");
        return info_title;
    }

    public String GetPrevDataInfoDetail()
    {
        String info_detail="";
        Bundle bd=getIntent().getExtras();
        if (bd==null) return info_detail;
        info_detail=bd.getString("info_detail");
        return info_detail;
    }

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
