/*
 * Lets the user pick a carpool identity, driver or passenger, on a screen with a custom title bar.
 * onCreate must run first: it creates the shared InitUserTypePamas and caches the application
 * object that both click listeners use. Each listener stores a user type on that shared object (1
 * for driver, 2 for passenger), then calls Submit. Submit calls InitPamas and uses the clicked
 * view's id to open the matching verification screen when the user's verification flag for that
 * role is 0.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.InitParams.InitUserTypePamas;

/**
 * 选择拼车身份
 *
 */
public class UserTypeGuideActivity extends Activity {

    private TextView m_btnDriver;
    private TextView m_btnPassenger;

    private ImageView m_btnBack = null;

    InitUserTypePamas initUserTypePamas = null;
    private TXApplication m_app = null;

    private String URL = "user/usertype.htm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_app = (TXApplication) getApplication();
        // 自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_type);
        getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
        // The title TextView comes from the custom title layout installed on the line above, so
        // this lookup depends on that order.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择拼车身份");

        // 初始化控件
        m_btnDriver = (TextView) findViewById(R.id.btn_driver);
        m_btnPassenger = (TextView) findViewById(R.id.btn_passenger);
        m_btnDriver.setOnClickListener(OnBtnDriverClick);
        m_btnPassenger.setOnClickListener(OnBtnPassengerClick);
        m_btnBack = (ImageView) findViewById(R.id.btn_back);
        m_btnBack.setOnClickListener(OnBackClick);

        // One params object is shared by both buttons, so each click overwrites the user type left
        // by the previous click.
        initUserTypePamas = new InitUserTypePamas();
        initUserTypePamas.SetApp(m_app);

        m_btnBack.setVisibility(View.GONE);
        if (TXApplication.GetMain() == null)
            m_btnBack.setVisibility(View.GONE);
    }

    // 后退按钮
    View.OnClickListener OnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UserTypeGuideActivity.this.finish();
            return;
        }
    };

    // 提交参数
    private int Submit(View v) {
        RequestParams myRequestParams = new RequestParams();
        initUserTypePamas.InitPamas();

        // The clicked view's id picks the branch, so the ids checked here must match the buttons
        // wired to the listeners in onCreate.
        switch (v.getId()) {
            case R.id.btn_driver:
                if (m_app.GetUser().getMain_line_id_driver() != 0) {
                }
                else {
                }
                // Only a flag value of 0 opens DriverVerificationActivity; with any other value
                // the click opens no screen.
                if (m_app.GetUser().getDriver_rerification() == 0) {
                    Intent intent = new Intent(this, DriverVerificationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_passenger:
                // Same rule for passengers: a flag of 0 opens PassengerVerificationActivity, and
                // any other value does nothing.
                if (m_app.GetUser().getPassenger_rerification() == 0) {
                    Intent intent = new Intent(this, PassengerVerificationActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 获取前面的数据
     */
    public String GetPrevData() {
        // Returns "" when the activity was started without extras; if extras exist but lack
        // "call_activity", Bundle.getString returns null instead.
        Bundle aBundle = this.getIntent().getExtras();
        if (aBundle == null)
            return "";

        return aBundle.getString("call_activity");
    }

    // 选择车主身份
    private View.OnClickListener OnBtnDriverClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 刷新数据
            m_app.RefreshUser();
            // Only the driver path refreshes the user before Submit reads its flags; the passenger
            // path reads the user as it stands.
            initUserTypePamas.SetUserType(1);
            if (UserTypeGuideActivity.this.Submit(v) == -1)
                return;
        }
    };

    // 选择乘客身份
    private View.OnClickListener OnBtnPassengerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initUserTypePamas.SetUserType(2);
            if (UserTypeGuideActivity.this.Submit(v) == -1)
                return;
        }
    };

}
