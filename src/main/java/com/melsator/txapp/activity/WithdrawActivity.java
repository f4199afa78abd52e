/*
 * Withdrawal form with real name, account id and amount fields. A shared TextWatcher enables the
 * submit button only while all three fields hold text. On submit, amounts under 10 are refused
 * with a toast; otherwise WithDrawManager.withDraw sends the values, and an ICallBack shows the
 * server message. On success it opens WalletInfoActivity after 200 ms and closes this screen. The
 * intent extras "balance" and "account_id" fill the amount hint and pre-fill the name field.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.WithDrawManager;
import com.melsator.txapp.model.sc_errorcode;

//提现界面
public class WithdrawActivity extends Activity {

	private LinearLayout btn_back;
	private EditText edt_real_name;
	private EditText edt_acount_id;
	private EditText edt_amout;
	private TextView tv_withdraw_explain;
	private TextView tv_submit;
	private String balance="";
	private String account_id="";
	/**
	 * Used as the Toast context inside the anonymous callbacks, where this would refer to the
	 * callback.
	 */
	private Context c = this;
	private WithDrawManager withDrawManager = new WithDrawManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		init();
	}

	private void init() {
		edt_real_name = (EditText) findViewById(R.id.edt_real_name);
		edt_acount_id = (EditText) findViewById(R.id.edt_account_id);
		edt_amout = (EditText) findViewById(R.id.edt_amout);
		tv_withdraw_explain = (TextView) findViewById(R.id.tv_withdraw_explain);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		btn_back = (LinearLayout) findViewById(R.id.ll_back);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_withdraw_explain.setOnClickListener(OnExplainClick);
		tv_submit.setOnClickListener(OnSubmitClick);
		// The same watcher on all three fields re-runs checksubmit after any edit, so the button
		// follows the latest state.
		edt_real_name.addTextChangedListener(OnEditWatcherPrice);
		edt_acount_id.addTextChangedListener(OnEditWatcherPrice);
		edt_amout.addTextChangedListener(OnEditWatcherPrice);

		Intent intent = this.getIntent();
		balance = intent.getStringExtra("balance");
		account_id = intent.getStringExtra("account_id");
		// If the "balance" extra is missing, string concatenation puts the text null into the
		// hint.
		edt_amout.setHint("本次最多转出" + balance + "元");
		// A non-empty account_id extra is written into the real-name field, which is then disabled
		// so it cannot be edited.
		if (account_id != null && !account_id.equals("")) {
			edt_real_name.setText(account_id);
			edt_real_name.setEnabled(false);
		}

	}

	View.OnClickListener OnExplainClick = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Intent intent = new Intent();
			// Opens the explanation page in WebkitActivity with an empty "from", so WebkitActivity
			// runs its offline check. WebkitActivity shows the page's own title rather than the
			// "title" extra.
			intent = new Intent(WithdrawActivity.this, WebkitActivity.class);
			bd.putString("from", "");
			bd.putString("title", "提现说明");
			bd.putString("url", "http://carpool.example/app/tx0007.html ");
			intent.putExtras(bd);
			startActivity(intent);
		};
	};

	View.OnClickListener OnSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			submit();
		};
	};
	private TextWatcher OnEditWatcherPrice = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (checksubmit()) {
				tv_submit.setEnabled(true);
			} else {
				tv_submit.setEnabled(false);
			}
		}
	};

	// 获取编辑框里的金额，并提交
	private void submit() {
		// 检测各项是否填写完整
		if (checksubmit()) {
			// 10元以下不能直接提现
			if (Integer.parseInt(edt_amout.getText().toString() + "") < 10) {
				Toast.makeText(c, "抱歉，10元以下提现，请联系同行客服处理", Toast.LENGTH_SHORT)
						.show();
			} else {
				String account_id = edt_acount_id.getText().toString() + "";
				String real_name = edt_real_name.getText().toString() + "";
				String amount = edt_amout.getText().toString() + "";

				// The request is issued first, and then a fresh ICallBack is set on the shared
				// withDrawManager on each submit.
				withDrawManager.withDraw(account_id, real_name, amount);
				withDrawManager.setCallBack(new ICallBack() {

					@Override
					public void success(Object object) {
						// Even on success the server reply is an sc_errorcode; its message is what
						// the user sees.
						sc_errorcode sc_error = (sc_errorcode) object;
						Toast.makeText(c, sc_error.getErrormsg(), Toast.LENGTH_SHORT)
								.show();
						gotoWalletInfoActivity();
						finish();
					}

					@Override
					public void failure() {
						Toast.makeText(c, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void error(sc_errorcode errorcode) {
						Toast.makeText(c, errorcode.getErrormsg(),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	/**
	 * 检测各项是否填写完整
	 */
	private Boolean checksubmit() {

		// Only emptiness is checked, so a field holding just spaces counts as filled.
		Boolean is_submit = true;
		String str_real_name=edt_real_name.getText().toString();
		String str_account_id=edt_acount_id.getText().toString();
		String str_amount=edt_amout.getText().toString();

		if (str_real_name == null || str_real_name.equals(null) || str_real_name.equals("") ) {
			is_submit = false;
		}

		if (str_account_id == null || str_account_id.equals(null) || str_account_id.equals("") ) {
			is_submit = false;
		}

		if (str_amount == null || str_amount.equals(null) || str_amount.equals("") ) {
			is_submit = false;
		}

		return is_submit;
	}

	// 跳转到申请成功的
	private void gotoWalletInfoActivity() {
		// The Handler is created on the main thread, so run() executes there 200 ms later. The
		// runnable still starts WalletInfoActivity after finish() has been called in the success
		// callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(WithdrawActivity.this, WalletInfoActivity.class);
				Bundle bd = new Bundle();
				bd.putString("title", "申请成功");
				bd.putString("info_title", "7个工作日内，现金会转到您的支付宝");
				bd.putString("info_detail", "");
				intent.putExtras(bd);
		 		WithdrawActivity.this.startActivity(intent);
			}
		}, 200);
	}

	/**
	 * Paired with StatService.onPause, as in WebkitActivity, for page-visit reporting.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
