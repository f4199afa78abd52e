/*
 * Feedback entry screen. It takes the category params from the launching intent, shows their
 * title, and posts the typed text together with the stored user's id and token to the suggestion
 * endpoint. The submit listener sends the request and finishes at once. The response handler then
 * shows either a thank-you or a busy message, depending on whether errormsg is ok.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;

import org.apache.http.Header;

public class UserSuggestSubmitActivity extends FragmentActivity {

	private LinearLayout m_ll_back;
	private TextView m_btn_submit;
	private EditText m_edt_text;
	private TextView m_tv_title;

	private TextView m_tv_msg;

	private TXSerialParams m_params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_suggest_submit);
		// initPrevData has to run first, because Init reads the title from m_params, which needs
		// the params extra to be present.
		initPrevData();
		Init();
	}

	private void Init() {
		m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSuggestSubmitActivity.this.finish();
			}
		});
		
		m_btn_submit = (TextView) findViewById(R.id.btn_submit);
		m_btn_submit.setOnClickListener(OnSubmitClick);
		m_edt_text = (EditText) findViewById(R.id.edt_text);
		
		m_tv_title = (TextView) findViewById(R.id.title);
		m_tv_title.setText(m_params.getTitle());
	}

	private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String str = m_edt_text.getText().toString();
			// Blank input stops here with a prompt, so no request is sent for an empty suggestion.
			if(str == null || str.equals("")){
				Toast.makeText(UserSuggestSubmitActivity.this, "请输入您的建议", 1).show();
				return;
			}
			String strURL = "user/usersuggest.htm";
			RequestParams post_params = new RequestParams();
			post_params.add("userid", TXApplication.GetApp().GetUser().getId());
			post_params.add("token", TXApplication.GetApp().GetUser().getToken());
			post_params.add("suggest", str);
			// The post is asynchronous, so finish runs before any reply arrives. The handler's
			// later toasts and finish then act on an activity that is already finishing.
			TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerSubmit);
			UserSuggestSubmitActivity.this.finish();
		}	
	};
	
	AsyncHttpResponseHandler OnResponseHandlerSubmit = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String rc = new String(responseBody);
			try {
				tx_errorcode errorcode = fastjson_helper.deserialize(rc,
						tx_errorcode.class);
				// Any errormsg other than ok counts as a server failure; parse errors fall to the
				// catch and are only printed.
				if (!errorcode.getErrormsg().equals("ok")) {
					Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", 1)
							.show();
				} else { //提交成功
					Toast.makeText(UserSuggestSubmitActivity.this, "感谢您的反馈！", 1).show();
					UserSuggestSubmitActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", 1)
					.show();
		}
	};
	
	public void initPrevData() {
		Intent intent = getIntent();
		// Without an intent, m_params stays null.
		if(intent != null) {
			m_params = (TXSerialParams) intent.getSerializableExtra("params");
		}
	}
}
