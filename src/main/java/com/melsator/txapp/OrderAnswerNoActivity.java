/*
 * Collects a typed answer and returns it to the calling screen. The TXSerialParams received under
 * "paramsposition" gets its title set from the edit box and goes back as the RESULT_OK extra
 * "params". initPrevData runs before Init, so m_params is read from the starting intent before the
 * submit listener is attached.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.txstructs.TXSerialParams;

public class OrderAnswerNoActivity extends FragmentActivity {

    private TextView m_tv_msg;
    private TextView m_btn_submit;
    private LinearLayout m_ll_back;
    private EditText m_edt_text;

    private TXSerialParams m_params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_answer_no);
        initPrevData();
        Init();
    }

    private void Init() {
        m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // Finishing without setResult gives the caller the default canceled result, with no
        // params.
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAnswerNoActivity.this.finish();
            }
        });

        m_btn_submit = (TextView) findViewById(R.id.btn_submit);
        m_btn_submit.setOnClickListener(OnSubmitClick);
        m_edt_text = (EditText) findViewById(R.id.edt_text);
    }

    public void initPrevData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // The submit handler relies on this extra, so callers must start the screen with a
            // TXSerialParams under "paramsposition".
            m_params = (TXSerialParams)intent.getSerializableExtra("paramsposition");
        }
    }

    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Overwrites the title of the received params with the typed text, which may be empty,
            // before returning the params to the caller.
            m_params.setTitle(m_edt_text.getText().toString());
            intent.putExtra("params", m_params);
            OrderAnswerNoActivity.this.setResult(Activity.RESULT_OK, intent);
            OrderAnswerNoActivity.this.finish();
        }
    };
}
