/*
 * Collects free-text feedback for the category chosen in UserSuggestActivity and submits it
 * through UserSuggestManager. initPrevData reads the TXSerialParams extra, and Init shows its
 * title and wires the buttons. OnSubmitClick sends the text and reports the result in a toast.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserSuggestManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;

public class UserSuggestSubmitActivity extends FragmentActivity {

    private LinearLayout m_ll_back;

    private TextView m_tv_title;
    private TextView m_btn_submit;

    private EditText m_edt_text;

    private TXSerialParams m_params;

    private UserSuggestManager suggestManager = new UserSuggestManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_user_suggest_submit );

        //接收前面页面传递过来的数据
        initPrevData();

        // Init reads m_params.getTitle(), so it must run after initPrevData, and the intent must
        // carry a "params" extra.
        Init();

    }

    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = m_edt_text.getText().toString();
            // Empty input stops here with a prompt and sends nothing. Text made only of spaces is
            // not empty, so it is sent.
            if (text == null || text.equals("")){
                Toast.makeText( UserSuggestSubmitActivity.this, "请输入您的建议", Toast.LENGTH_LONG ).show();
                return;
            }

            //调用接口提交数据
            suggestManager.submitSuggest(text);
            // The callback is attached after submitSuggest is called, so this relies on the
            // manager reporting back after that call returns. Each tap attaches a new callback.
            suggestManager.setCallBack(new ICallBack() {
                @Override
                public void success(Object object) {
                    //提示用户提交成功
                    Toast.makeText( UserSuggestSubmitActivity.this, "感谢您的反馈！", Toast.LENGTH_LONG ).show();
                    // Finishing after the toast returns the user to the activity that opened this
                    // one.
                    finish();
                }

                @Override
                public void failure() {
                    //提示用户提交失败
                    Toast.makeText( getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG ).show();
                }

                @Override
                public void error(sc_errorcode errorcode) {
                    // The server's error message is not shown here. Error and failure both produce
                    // the same busy toast.
                    Toast.makeText( getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG ).show();
                }
            });

        }
    };

    private void Init(){

        m_ll_back = (LinearLayout)findViewById( R.id.ll_back );
        m_ll_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        m_btn_submit = (TextView)findViewById( R.id.btn_submit );
        m_btn_submit.setOnClickListener( OnSubmitClick );

        m_edt_text = (EditText)findViewById( R.id.edt_text );

        m_tv_title = (TextView)findViewById( R.id.title );
        m_tv_title.setText( m_params.getTitle() );
    }
    public void initPrevData(){
        Intent intent = getIntent();
        if (intent != null){
            // m_params stays null when the intent has no "params" extra.
            m_params = (TXSerialParams) intent.getSerializableExtra("params");
        }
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
