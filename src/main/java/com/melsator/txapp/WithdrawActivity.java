/*
 * Collects a real name, an account id and an amount for a withdrawal, and posts them to
 * /pay/withdraw.htm through TXAsyncHttpClient. The launching Intent supplies the available
 * balance, which is shown in the amount hint, and an existing account id, which is filled in and
 * locked. One shared TextWatcher re-runs checksubmit on every edit, so the submit button is
 * enabled only while all three fields are non-empty. submit repeats that check, turns away amounts
 * under 10 and sends the request. A response whose errormsg is "ok" opens WalletInfoActivity after
 * a short delay and closes this screen; any other outcome shows a toast and keeps the form.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;

import org.apache.http.Header;

public class WithdrawActivity extends Activity {

    private EditText edt_real_name;
    private EditText edt_acount_id;
    private EditText edt_amout;
    private TextView tv_withdraw_explain;
    private TextView tv_submit;
    private ImageView btn_back;

    /**
     * This is a path only, with no scheme or host; it is handed to TXAsyncHttpClient.post as is.
     */
    private String url = "/pay/withdraw.htm";//提现

    private String balance ="";//当前可提现余额
    private String account_id ="";//账号ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        init();
    }


    private void init(){
        edt_real_name = (EditText)findViewById(R.id.edt_real_name);
        edt_acount_id = (EditText)findViewById(R.id.edt_account_id);
        edt_amout = (EditText)findViewById(R.id.edt_amout);
        tv_withdraw_explain = (TextView)findViewById(R.id.tv_withdraw_explain);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        btn_back = (ImageView)findViewById(R.id.btn_back);


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_withdraw_explain.setOnClickListener(OnExplainClick);//点击提现规则说明

        tv_submit.setOnClickListener(OnSubmitClick);//点击提交

        //设置监听事件
        edt_real_name.addTextChangedListener( OnEditWatcherPrice );
        // All three fields share one watcher, so a change in any of them re-evaluates the whole
        // form.
        edt_acount_id.addTextChangedListener( OnEditWatcherPrice );
        edt_amout.addTextChangedListener( OnEditWatcherPrice);


        //获取上一个activity传过来的余额和账号，已有账号时不可修改
        Intent intent = getIntent();
        // The balance goes into the hint exactly as it was passed; for example, "100" gives the
        // hint 本次最多转出100元.
        balance = intent.getStringExtra("balance");//获取余额
        account_id = intent.getStringExtra("account_id");//当前账号ID

        edt_amout.setHint("本次最多转出"+balance+"元");

        // The watchers are already attached, so setText here fires afterTextChanged, which
        // re-evaluates the submit button with this prefilled id. Disabling the field keeps a saved
        // account from being changed.
        if(account_id != null && !account_id.equals("")){
            edt_acount_id.setText(account_id);
            edt_acount_id.setEnabled(false);
        }

    }

    //点击提现规则说明
    View.OnClickListener OnExplainClick = new View.OnClickListener() {
        public void onClick(View v) {
            Bundle bd = new Bundle();
            Intent intent = new Intent();
            // The bundle's "from" is empty, not "LoginActivity", so WebkitActivity runs its
            // network-status check before it shows the rules page.
            intent = new Intent(WithdrawActivity.this, WebkitActivity.class);
            bd.putString("from", "");
            bd.putString("title", "提现说明");
            bd.putString("url", "http://carpool.example/app/tx0007.html ");
            intent.putExtras(bd);
            startActivity(intent);
        }
    };

    //点击提交
    View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        public void onClick(View v) {
            submit();
        }
    };

    //提交
    private void submit(){
        if(checksubmit()){
            // checksubmit only guarantees that the amount is non-empty; Integer.parseInt then
            // needs whole-number text. For example, "9" gives 9 < 10 and only shows a toast, while
            // "50" goes on to the request.
            if( Integer.parseInt(""+edt_amout.getText().toString()) < 10){
                Toast.makeText(this, "抱歉，10元以下提现，请联系畅行客服处理", Toast.LENGTH_SHORT).show();
            }else {
                RequestParams params = new RequestParams();
                params.put("userid", TXApplication.GetApp().GetUser().getId());  //账号ID
                params.put("token", TXApplication.GetApp().GetUser().getToken());  //登入凭证
                params.put("account_id", "" + edt_acount_id.getText().toString());  //提现账号
                params.put("real_name", "" + edt_real_name.getText().toString()); //账号的真实名称
                params.put("mobile", TXApplication.GetApp().GetUser().getMobile());  //手机号
                params.put("bank_name", ""); //银行名称
                params.put("bank_detail", ""); //银行地址
                params.put("amount", ""+edt_amout.getText().toString());//提现金额
                params.put("account_type", 0);//提现账号类型 0、支付宝

                TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset and then parsed as
                        // tx_errorcode.
                        String content = new String(responseBody);
                        try {
                            tx_errorcode result = fastjson_helper.deserialize(content, tx_errorcode.class);
                            // Success depends only on errormsg equalling "ok", case ignored. Any
                            // other message, even on an HTTP success, is shown and the form stays
                            // open. A parse failure or a null errormsg lands in the catch, which
                            // shows the generic failure toast.
                            if (result.getErrormsg().equalsIgnoreCase("ok") != true) {
                                Toast.makeText(WithdrawActivity.this, result.getErrormsg(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(WithdrawActivity.this, result.getErrormsg(), Toast.LENGTH_SHORT).show();
                            // gotoWalletInfoActivity only schedules the next screen, so finish()
                            // runs first and the notice appears about 200 ms later.
                            gotoWalletInfoActivity();
                            finish();
                        } catch (Exception e) {
                            Toast.makeText(WithdrawActivity.this, "提现失败，请稍后重试", Toast.LENGTH_SHORT).show();

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // HTTP error statuses and network failures end here; the entered values
                        // stay in the form, so the user can submit again.
                        Toast.makeText(WithdrawActivity.this, "网络异常，提现失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    //检查提交内容
    private Boolean checksubmit(){
        // Returns false if any of the three fields is empty. It gates the button and also guards
        // submit itself, because the button state is only refreshed after an edit.
        Boolean Result = true;
        String str_real_name = edt_real_name.getText().toString();
        String str_account_id = edt_acount_id.getText().toString();
        String str_amount = edt_amout.getText().toString();
        if( str_real_name == null ||str_real_name.equals(null) || str_real_name.equals("") ){
            Result = false;
        }
        if( str_account_id == null ||str_account_id.equals(null) || str_account_id.equals("") ){
            Result = false;
        }
        if( str_amount == null ||str_amount.equals(null) || str_amount.equals("") ){
            Result = false;
        }
        return Result;
    }


    private TextWatcher OnEditWatcherPrice = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if( checksubmit() ){
                tv_submit.setEnabled(true);
            }else{
                tv_submit.setEnabled(false);
            }
        }
    };


    private void gotoWalletInfoActivity(){
        // The Handler binds to the calling thread's looper. After 200 ms it opens
        // WalletInfoActivity with the title "申请成功", which matches none of that screen's title
        // branches, so only its texts are set.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent(WithdrawActivity.this, WalletInfoActivity.class);
                Bundle bd = new Bundle();
                bd.putString("title", "申请成功");
                bd.putString("info_title", "7个工作日内，现金会转到您的支付宝");
                bd.putString("info_detail", "");
                intent.putExtras(bd);
                startActivity(intent);
            }
        }, 200);
    }
}
