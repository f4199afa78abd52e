/*
 * Collects a passenger's real name and sex, and enables the submit button only when both are
 * filled in. On submit it writes them into the application's user record, saves that record to the
 * local database and refreshes the user. If no main passenger line is set, it then opens
 * ReleaseCPActivity and passes the form serialized as JSON. The response handler applies the same
 * update from the InitPassengerVPamas values and then finishes the screen.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.InitParams.InitPassengerVPamas;
import com.melsator.txapp.txstructs.tx_model_passenger_info;

import org.apache.http.Header;

public class PassengerVerificationActivity extends FragmentActivity
{
    /**
     * Application object that supplies the current user record, a writable database and the user
     * refresh.
     */
    private TXApplication m_app = null;

    InitPassengerVPamas initPassengerVPamas = null;

    private EditText m_edtOwnerName = null;
    private TextView m_btnSubmit = null;
    private RadioGroup m_rgSex = null;
    private ImageView m_back = null;

    private String URL = "user/passengerverification.htm";

    /**
     * Holds the form state. The name is copied from the text field only inside CheckSubmit, and
     * the sex is set only by the radio group listener.
     */
    private tx_model_passenger_info passenger_info = null;



    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_app = (TXApplication) this.getApplication();

        setContentView(R.layout.activity_passenger_verification);

        m_edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
        m_btnSubmit = (TextView) findViewById(R.id.btn_submit);
        m_rgSex = (RadioGroup) findViewById(R.id.rg_sex);

        m_rgSex.setOnCheckedChangeListener(OnRGChanged);

        m_edtOwnerName.addTextChangedListener(OnEditWatcherOwnerName);

        m_btnSubmit.setOnClickListener(OnSubmit);

        initPassengerVPamas = new InitPassengerVPamas();

        initPassengerVPamas.SetApp(m_app);

        passenger_info = new tx_model_passenger_info();

        // An empty sex matches neither accepted value, so CheckSubmit returns false until a radio
        // button is chosen.
        passenger_info.setSex("");
        passenger_info.setReal_name(passenger_info.getReal_name());

        m_back = (ImageView) findViewById(R.id.btn_back);

        m_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }



    /**
     * Maps the checked button to one of the two sex strings. Any other id leaves the sex
     * unchanged, and the button state is then recomputed either way.
     */
    RadioGroup.OnCheckedChangeListener OnRGChanged = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.rb_girl://woman
                {
                    passenger_info.setSex("女");
                } break;
                case R.id.rb_boy://man
                {
                    passenger_info.setSex("男");
                } break;
            }

            CheckSubmit();
        }
    };

    /**
     * Copies the current text into passenger_info and enables submit only when the name is
     * non-empty and the sex is one of the two accepted strings. For example, name "Li" with sex ""
     * gives false and the button is disabled.
     */
    private boolean CheckSubmit()
    {
        // Concatenating with "" turns the Editable into a String, so getReal_name never returns
        // null here.
        passenger_info.setReal_name("" + m_edtOwnerName.getText());

        boolean bSubmit = true;

        if (passenger_info.getReal_name().equals(""))
            bSubmit = false;

        if (!passenger_info.getSex().equals("男") && !passenger_info.getSex().equals("女"))
            bSubmit = false;

        m_btnSubmit.setEnabled(bSubmit);

        return bSubmit;
    }



    /**
     * Repeats the CheckSubmit rules and shows a toast for the first rule that fails. The stored
     * name reflects only the last text or radio change, since only CheckSubmit updates it.
     */
    View.OnClickListener OnSubmit = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if( passenger_info.getReal_name().length() < 1 )
            {
                Toast.makeText(PassengerVerificationActivity.this, "请输入真实有效的姓氏", Toast.LENGTH_LONG).show();
            }
            else if (!passenger_info.getSex().equals("男") && !passenger_info.getSex().equals("女"))
            {
                Toast.makeText(PassengerVerificationActivity.this, "请选择您的性别", Toast.LENGTH_LONG).show();
            }
            else
            {
                RequestParams params = new RequestParams();

                initPassengerVPamas.InitPamas();

                //初始化TXApplication的数据
                tx_app_user txp = m_app.GetUser();
                //更新数据库中的数据
                SQLiteDatabase db = m_app.GetDBW();
                DBTbUser dbTbUser = new DBTbUser();
                //1.设置用户的姓名和性别
                txp.setReal_name(passenger_info.getReal_name());
                // The name and sex must be set on the user object before Update, because Update
                // persists this object. RefreshUser then reloads it with the new values.
                txp.setSex(passenger_info.getSex());
                //2.更新数据库
                dbTbUser.Update(db,txp);
                //3.调用刷新用户数据方法
                m_app.RefreshUser();

                // Marks the result as OK before a possible jump to line setup. This activity is
                // not finished here, so it stays on the back stack.
                setResult(Activity.RESULT_OK, null);
                //免费乘客身份认证成功后，检测是否有上下班路线，如果没有，则跳转城设置路线。并将乘客保存的信息传递过去
                String passenger_info_str = fastjson_helper.serialize(passenger_info);

                String mainline = TXApplication.GetApp().GetUser().getMain_line_id_passenger();

                // A line id that is null, empty or the literal text "null" (in any case) counts as
                // not set.
                if(mainline == null || mainline.equals("") || mainline.equalsIgnoreCase(null) || mainline.equalsIgnoreCase("null"))//setting line
                {
                    Toast.makeText(PassengerVerificationActivity.this, "您还没有设置上下班线路，请设置", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PassengerVerificationActivity.this, ReleaseCPActivity.class);
                    intent.putExtra("passengerJson",passenger_info_str);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * On success it takes the name and sex from initPassengerVPamas rather than from the form. It
     * saves and refreshes the user in the same order as OnSubmit and starts line setup without any
     * extra.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
    {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            //初始化TXApplication的数据
            tx_app_user txp = m_app.GetUser();
            //更新数据库中的数据
            SQLiteDatabase db = m_app.GetDBW();
            DBTbUser dbTbUser = new DBTbUser();
            txp.setReal_name(initPassengerVPamas.getOwner_name());
            txp.setSex(initPassengerVPamas.getUser_sex());

            dbTbUser.Update(db,txp);
            //调用刷新用户数据方法
            m_app.RefreshUser();

            setResult(Activity.RESULT_OK, null);

            String mainline = TXApplication.GetApp().GetUser().getMain_line_id_passenger();
            if(mainline == null || mainline.equals("") || mainline.equalsIgnoreCase(null) || mainline.equalsIgnoreCase("null"))//setting line
            {
                Toast.makeText(PassengerVerificationActivity.this, "您还没有设置上下班线路，请设置", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PassengerVerificationActivity.this, ReleaseCPActivity.class);
                startActivity(intent);
            }

            // Runs whether or not line setup was started, so this screen always closes after a
            // successful response.
            PassengerVerificationActivity.this.finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            // On failure only a toast is shown; neither the user record nor the activity result is
            // changed.
            Toast.makeText(PassengerVerificationActivity.this, "非常抱歉，与服务器通信失败！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only afterTextChanged acts, so the button state is recomputed once for each edit.
     */
    private TextWatcher OnEditWatcherOwnerName = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            CheckSubmit();
        }
    };
}
