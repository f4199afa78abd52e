/*
 * Phone-number login screen: the user enters a mobile number, requests an SMS code, types the code
 * and submits both to a login request. Two text watchers keep the SMS button enabled only while
 * the number passes TXCommon.IsMobileNum, and the login button only while the code passes
 * TXCommon.IsSmsCode as well. After a successful SMS request a 60-second countdown keeps the SMS
 * button disabled. On successful login the push SDK is initialised and Skip picks the next screen
 * from the user type and driver verification state held by the application object, then finishes
 * this activity.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LoginManager;
import com.melsator.txapp.manager.datamanager.SMSManager;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_login;
import com.melsator.txapp.utils.TXCommon;

/**
 * 登录
 */
public class LoginActivity extends TXActivity
{
    private EditText m_edtMobile;
    private EditText m_edtSMS;
    private TextView m_btnSMS;
    private TextView m_btnLogin;
    private TextView m_tv_ls_user_fwxy;
    private ImageView m_btnBack = null;

    /**
     * Progress dialog for the login request; a new one is shown on each submit and is hidden by
     * whichever callback answers.
     */
    private ProgressDialog pd;
    /**
     * Context used for toasts inside the callbacks; it is assigned in init, so it is null before
     * onCreate runs.
     */
    private Context c;

    /**
     * Application singleton, taken when the activity is constructed; Skip reads the logged-in user
     * from it.
     */
    private TXApplication m_app = TXApplication.GetApp();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Title and layout are set through the base class before init, because init looks up views
        // in this layout.
        setTitleName("手机验证", R.layout.activity_login);

        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        c = this;

        m_edtMobile = (EditText) findViewById(R.id.edt_mobile);
        m_edtSMS = (EditText) findViewById(R.id.edt_sms);
        m_btnSMS = (TextView) findViewById(R.id.btn_sms);
        m_btnLogin = (TextView) findViewById(R.id.btn_login);

        // Each watcher runs after every edit, so the enabled state of the buttons follows the
        // current text.
        m_edtMobile.addTextChangedListener(EditTextWatcherMobile);
        m_edtSMS.addTextChangedListener(EditTextWatcherSMS);

        m_btnBack = (ImageView) findViewById(R.id.btn_back);
        // The back button is hidden, so the title bar offers no back navigation from this screen.
        m_btnBack.setVisibility(View.GONE);

        m_btnSMS.setOnClickListener(OnSmsClick);
        m_btnLogin.setOnClickListener(OnSubmit);
        
        m_tv_ls_user_fwxy = (TextView) findViewById(R.id.tv_ls_user_fwxy);
        m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);
    }

    /**
     * 登录
     */
    View.OnClickListener OnSubmit = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pd = ProgressDialog.show(LoginActivity.this, null, "拼命加载中...");
            // Cancelable, so the user can dismiss the dialog with back; this does not stop the
            // request.
            pd.setCancelable(true);

            LoginManager loginManager = new LoginManager();
            // The login request sends the raw text of both fields with no trimming; the watchers
            // are what gate the button.
            loginManager.downloadLogin(m_edtMobile.getText().toString(),
                    m_edtSMS.getText().toString());

            loginManager.setCallBack(new ICallBack()
            {
                public void success(Object object)
                {
                    // Only a non-null result proceeds. loginResult is not read further here; Skip
                    // reads the user from the application object instead.
                    if (object != null)
                    {
                        sc_login loginResult = (sc_login) object;

                        try
                        {
                            // Push registration starts only after login succeeds. An exception
                            // here is printed, and it also skips hiding the dialog and navigating.
                            PushManager.getInstance().initialize(getApplicationContext());

                            pd.hide();
                            Skip();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                public void failure()
                {
                    pd.hide();
                    // failure shows a fixed string resource, while error shows the message text
                    // supplied in the error code.
                    Toast.makeText(c, R.string.res_failure, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(sc_errorcode errorcode)
                {
                    pd.hide();
                    Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * 获取短信
     */
    View.OnClickListener OnSmsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SMSManager smsManager = new SMSManager();
            // The request uses the current number, which the mobile watcher has already checked
            // before enabling this button.
            smsManager.getSMS(m_edtMobile.getText().toString());
            smsManager.setCallBack(new ICallBack()
            {
                public void success(Object object)
                {
                    if (object != null)
                    {
                        // The button stays disabled until the countdown's onFinish re-enables it,
                        // so no new code can be requested within 60 seconds.
                        m_btnSMS.setEnabled(false);
                        CuntDown60s.start();
                    }
                }

                public void failure()
                {
                    Toast.makeText(c, "与服务器通讯失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(sc_errorcode errorcode)
                {
                    Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    
    View.OnClickListener OnfwxyClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens the service agreement page through the base class helper Skip2Web.
            Skip2Web(c, "http://carpool.example/app/tx0002.html ");
        }
    };

    /**
     * 输入手机号码监听器
     */
    private TextWatcher EditTextWatcherMobile = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Reads the field directly; it holds the same text as s.
            String strMobile = m_edtMobile.getText().toString();
            boolean bMobile = TXCommon.IsMobileNum(strMobile);
            if (bMobile)
            {
                m_btnSMS.setEnabled(true);
            }
            else
            {
                m_btnSMS.setEnabled(false);
            }
        }
    };

    /**
     * 输入验证码监听器
     */
    private TextWatcher EditTextWatcherSMS = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String strMobile = m_edtMobile.getText().toString();
            // The login button needs both a valid number and a valid code. This check is re-run
            // only when the code field changes.
            boolean bMobile = TXCommon.IsMobileNum(strMobile);

            String strSms = m_edtSMS.getText().toString();
            if (TXCommon.IsSmsCode(strSms) && bMobile)
            {
                m_btnLogin.setEnabled(true);
            }
            else
            {
                m_btnLogin.setEnabled(false);
            }
        }
    };

    /**
     * 启动计时器
     */
    private CountDownTimer CuntDown60s = new CountDownTimer(60000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division gives the whole seconds left; for example, 59500 ms shows "59秒".
            m_btnSMS.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish()
        {
            // Restores the label and re-enables the button so a new code can be requested.
            m_btnSMS.setText("验证");
            m_btnSMS.setEnabled(true);
        }
    };

    /**
     * 跳转
     */
    private void Skip()
    {
        Intent intent = null;

        // user_type 0 goes to identity choice and 2 goes to the main screen. Type 1 goes to the
        // main screen when driver verification is 1 to 4, and to driver verification otherwise.
        switch (m_app.GetUser().getUser_type())
        {
            case 0:
                intent = new Intent(LoginActivity.this, IdentityChoiceActivity.class);
                break;
            case 1:
                switch (m_app.GetUser().getDriver_rerification())
                {
                    case 1:
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        break;
                    case 2:
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        break;
                    case 3:
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        break;
                    case 4:
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        break;
                    default:
                        intent = new Intent(LoginActivity.this, DriverVerificationActivity.class);
                        break;
                }
                break;
            case 2:
                intent = new Intent(LoginActivity.this, MainActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from the next screen
        // does not return here.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the call in onPause so the analytics service can measure time spent on the
        // page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
}
