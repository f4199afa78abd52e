/*
 * Collects a free-text answer and returns it to the caller. The incoming TXSerialParams is read
 * from the "paramsposition" extra. On submit the typed text is written into its title, and the
 * params are returned under "params" with RESULT_OK. The back and cancel controls both finish
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.model.TXSerialParams;

public class OrderAnswerNoActivity extends FragmentActivity
{
    private TXSerialParams m_params;
    private EditText m_edt_text;
    private TextView m_btn_submit,m_tv_msg;
    private LinearLayout m_ll_back,m_ll_bac_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_answer_no);

        // The parameters are read before the views are wired, so the submit handler already has
        // m_params.
        initPrevData();
        Init();
    }


    /**
     * 初始化控件
     */
    private void Init()
    {
    	m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
    	m_ll_back.setOnClickListener(new View.OnClickListener()
    	{    		
    		@Override
    		public void onClick(View view)
    		{
    			finish();				
    		}
    	});
    	m_btn_submit = (TextView) findViewById(R.id.btn_submit);
    	m_btn_submit.setOnClickListener(OnSubmitClick);
    	
    	m_edt_text = (EditText) findViewById(R.id.edt_text);

    	
    	m_ll_bac_cancel = (LinearLayout) findViewById(R.id.ll_bac_cancel);
    	m_ll_bac_cancel.setOnClickListener(new View.OnClickListener()
    	{    		
    		@Override
    		public void onClick(View view)
    		{
    			finish();				
    		}
    	});
    }
    
    /**
     * 提交
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	Intent intent = new Intent();
        	// The answer travels in the title field; an empty box sends an empty string.
        	m_params.setTitle(m_edt_text.getText().toString());
        	intent.putExtra("params", m_params);
        	setResult(RESULT_OK, intent);
        	
        	finish();
        }
    };
    
    /**
     * 接收所有的前台传数
     */
    public void initPrevData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
        	// The incoming key "paramsposition" differs from the result key "params". If the extra
        	// is absent, m_params is null.
        	m_params = (TXSerialParams) intent.getSerializableExtra("paramsposition");
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
}
