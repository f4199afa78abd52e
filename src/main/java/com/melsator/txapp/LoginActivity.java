/*
 * Runs phone-number sign-in with an SMS code. Text watchers enable the two buttons based on input
 * format. One POST requests a code and starts a 60-second lockout; another POST sends the number
 * and the code. On a successful reply, the code stores a login row in the common database, opens
 * the per-user database for the returned id, stores the user and their contacts there, and starts
 * push. Skip then picks the next screen from the stored user type. Both requests answer through
 * the response handlers held as fields, which use the views and m_app set in onCreate.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.db.DBTbContacts;
import com.melsator.txapp.db.TXTbContacts;
import com.melsator.txapp.txbase.TXAsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private ImageView m_btnBack = null;
    private TextView title;
    private EditText m_edtMobile;
    private EditText m_edtSMS;
    private TextView m_btnSMS;
    private TextView m_btnLogin;
    private TextView m_tv_ls_user_fwxy;
    /**
     * Application object cast in onCreate; the handlers reach the databases, the current user and
     * the main screen through it.
     */
    private TXApplication m_app = null;
    /**
     * Created on each login tap and hidden at only one place, after a successful login whose user
     * insert returns 0; setCancelable(true) lets the back key dismiss it.
     */
    private ProgressDialog pd;

    /**
     * Opens the agreement page in WebkitActivity, passing the caller name, a title and the page
     * address in a Bundle.
     */
    private View.OnClickListener OnfwxyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bd = new Bundle();
            Intent intent = new Intent(LoginActivity.this, WebkitActivity.class);
            bd.putString("from", "LoginActivity");
            bd.putString("title", "服务协议");
            bd.putString("url", "http://carpool.example/app/tx0002.html ");
            intent.putExtras(bd);
            LoginActivity.this.startActivity(intent);
        }
    };

    /**
     * Posts the typed number and code as form fields "mobile" and "sms"; the SMS watcher enables
     * this button only when both pass the TXCommon format checks.
     */
    private View.OnClickListener OnSubmit = new View.OnClickListener() {
        public void onClick(View view) {
            String mobile = m_edtMobile.getText().toString();
            String password = m_edtSMS.getText().toString();
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            params.put("sms", password);

            String URL = "user/login.htm";
            // Kept in pd so responseHandler can hide it when the reply arrives.
            pd = ProgressDialog.show(LoginActivity.this, null, "拼命加载中...");
            pd.setCancelable(true);
            TXAsyncHttpClient.post(URL, params, responseHandler);
        }
    };

    /**
     * Handles the login reply. The body is first read as tx_errorcode: a null error code means
     * success, and any present code has its message shown in a toast.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            DBTbLogin tblog = new DBTbLogin();
            tx_app_user obj = new tx_app_user();
            DBTbUser tb = new DBTbUser();
            TXTbLogin log = new TXTbLogin();
            fastjson_helper json = new fastjson_helper();

            String rc = new String(bytes);
            // Writable common database, which takes the login record before the per-user database
            // for this id is set up.
            SQLiteDatabase dbcommw = m_app.GetApp().GetCommDBW();
            try {
                tx_errorcode errorcode = json.deserialize(rc, tx_errorcode.class);
                if (errorcode.getErrorcode() == null) {
                    sc_login sc_log = json.deserialize(rc, sc_login.class);
                    obj = sc_log.getUser();
                    String user_id = sc_log.getUser().getId();
                    log.setUser_id(user_id);
                    // The login row is written with status 1 and the returned user id.
                    log.setStatus(1);
                    tblog.Insert(dbcommw, log);
                    // initUserDB runs before GetDBW is read, so the handle used for the user
                    // insert is taken after the setup for this user id.
                    m_app.GetApp().initUserDB(user_id);
                    SQLiteDatabase db = m_app.GetApp().GetDBW();
                    // Contacts, push setup, hiding the dialog and navigation happen only when
                    // tb.Insert returns 0; any other value leaves the activity as it is.
                    if (tb.Insert(db, obj) == 0) {
                        // BuildContacts parses the same body again. A JSONException from it goes
                        // to the catch below and skips the rest of this block.
                        BuildContacts(rc);
                        PushManager.getInstance().initialize(getApplicationContext());
                        pd.hide();
                        Skip();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }

            // Runs after both accepted and rejected replies, so the main screen refreshes whenever
            // it exists.
            if (m_app.GetMain() != null) {
                m_app.GetMain().RefreshFragment();
            }

        }

        // Failure at the connection level: a long toast is shown and nothing else changes.
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "与服务器连接失败", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Requests an SMS code for the typed number; the reply is handled by smsResponseHandler.
     */
    private View.OnClickListener OnSmsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = "/user/smsnew.htm";
            String mobile = m_edtMobile.getText().toString();
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            TXAsyncHttpClient.post(url, params, smsResponseHandler);
        }
    };

    AsyncHttpResponseHandler smsResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String sc = new String(bytes);

            try {
                tx_errorcode errorcode = fastjson_helper.deserialize(sc, tx_errorcode.class);
                // Success here needs the code to equal the string "0", a stricter test than the
                // null check in the login handler. If the field is absent, the call throws inside
                // the try, and the button stays as it was.
                if (errorcode.getErrorcode().equals("0")) {
                    // Disabled before the timer starts, so the button can't be pressed again
                    // through its own state until onFinish enables it.
                    m_btnSMS.setEnabled(false);
                    CuntDown60s.start();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };
    /**
     * Runs after each edit of the code field and checks both fields. Login is enabled only when
     * the code passes IsSmsCode and the number passes IsMobileNum.
     */
    private TextWatcher EditTextWatcherSMS = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            String strMobile = m_edtMobile.getText().toString();
            boolean bMobile = TXCommon.IsMobileNum(strMobile);
            String strSms = m_edtSMS.getText().toString();
            if (TXCommon.IsSmsCode(strSms) && bMobile)
                m_btnLogin.setEnabled(true);
            else
                m_btnLogin.setEnabled(false);
        }
    };
    /**
     * Enables the SMS button only while the typed number passes TXCommon.IsMobileNum.
     */
    private TextWatcher EditTextWatcherMobile = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            String strMobile = m_edtMobile.getText().toString();
            boolean bMobile = TXCommon.IsMobileNum(strMobile);
            if (bMobile)
                m_btnSMS.setEnabled(true);
            else
                m_btnSMS.setEnabled(false);
        }
    };
    /**
     * Counts 60000 ms in steps of 1000 ms. Whole seconds come from integer division, so 59400 ms
     * remaining shows as 59 followed by the seconds suffix.
     */
    private CountDownTimer CuntDown60s = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            m_btnSMS.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the button label and enables it for another request.
            m_btnSMS.setText("验证");
            m_btnSMS.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_app = (TXApplication) getApplication();

        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title bar to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
        title = (TextView) findViewById(R.id.title);
        title.setText("手机验证");

        m_edtMobile = (EditText) findViewById(R.id.edt_mobile);
        m_edtSMS = (EditText) findViewById(R.id.edt_sms);

        m_btnSMS = (TextView) findViewById(R.id.btn_sms);
        m_btnLogin = (TextView) findViewById(R.id.btn_login);

        // The watchers are attached before any input, so the button states follow every edit.
        m_edtMobile.addTextChangedListener(EditTextWatcherMobile);
        m_edtSMS.addTextChangedListener(EditTextWatcherSMS);

        m_btnBack = (ImageView) findViewById(R.id.btn_back);
        m_btnSMS.setOnClickListener(OnSmsClick);
        m_btnLogin.setOnClickListener(OnSubmit);
        m_tv_ls_user_fwxy = (TextView) findViewById(R.id.tv_ls_user_fwxy);
        m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);
        // Hides the back arrow of the shared title bar, so this screen shows none.
        m_btnBack.setVisibility(View.GONE);


    }

    /**
     * Chooses the next screen from the refreshed user. Type 0 goes to UserTypeGuideActivity and
     * type 2 to MainActivity. Type 1 goes to MainActivity when driver verification is 1, 2 or 3,
     * and to DriverVerificationActivity otherwise. Paths that start a screen also finish this
     * activity.
     */
    private void Skip() {
        Intent intent = null;
        // The user is read through GetUser only after RefreshUser, which follows the user insert
        // in responseHandler.
        m_app.RefreshUser();
        switch (m_app.GetUser().getUser_type()) {
            case 0:                   //未定义身份
                intent = new Intent(this, UserTypeGuideActivity.class);
                break;
            case 1:
                switch (m_app.GetUser().getDriver_rerification()) {
                    case 1:
                        intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 2:
                        intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 3:
                        intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        intent = new Intent(this, DriverVerificationActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
                // Type 1 starts its screen and finishes inside the inner switch, so it returns
                // here instead of reaching the shared start below.
                return;
            case 2:
                intent = new Intent(this, MainActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
        finish();
    }

    //创建联系人数据
    private void BuildContacts(String src) throws JSONException {
        // Reads the "contacts" array from the login reply and inserts one TXTbContacts per
        // element, copying eight fields. An empty array inserts nothing. A missing key makes
        // getJSONArray, getString or getInt throw JSONException, which leaves the rows inserted so
        // far in place.
        JSONObject jsonParam = new JSONObject(src);
        JSONArray jsonArr = jsonParam.getJSONArray("contacts");
        List<TXTbContacts> list = new ArrayList<TXTbContacts>();
        DBTbContacts dbTbContacts = new DBTbContacts();

        for (int index = 0; index < jsonArr.length(); index++) {
            TXTbContacts tbContacts = new TXTbContacts();
            tbContacts.setUser_id_main(jsonArr.getJSONObject(index).getString("user_id"));
            tbContacts.setUser_id_contact(jsonArr.getJSONObject(index).getString("contact_user_id"));
            tbContacts.setAdd_date_time(jsonArr.getJSONObject(index).getString("add_date_time"));
            tbContacts.setStatus(jsonArr.getJSONObject(index).getInt("contact_status"));
            tbContacts.setReal_name(jsonArr.getJSONObject(index).getString("real_name"));
            tbContacts.setMobile(jsonArr.getJSONObject(index).getString("mobile"));
            tbContacts.setSex(jsonArr.getJSONObject(index).getString("sex"));
            tbContacts.setUser_type(jsonArr.getJSONObject(index).getInt("user_type"));
            dbTbContacts.Insert(tbContacts);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
