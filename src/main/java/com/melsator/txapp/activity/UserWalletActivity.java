/*
 * Shows the user's wallet: a balance text, a withdraw link and a grid of actions whose entries
 * depend on the current user's type. Creation builds the views and, when the app reports network
 * status 0, swaps the content for an offline message; otherwise it fills the grid. Each onResume
 * fetches wallet info through WalletManager and writes the balance as a whole number into
 * m_tvBalance, which the withdraw path later parses back. Grid taps and the withdraw link either
 * open other activities directly or, for coupons, fill the shared m_info object and open
 * WalletInfoActivity after a short delay.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.manager.datamanager.WalletManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_user_wallet;
import com.melsator.txapp.model.c_wallet_view;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWalletActivity extends FragmentActivity {



    private LinearLayout m_back = null;
    private GridView m_gvAction = null;
    /**
     * Rows for the action grid; each map holds an icon resource under "image" and a label under
     * "text", the keys the adapter binds to R.id.image and R.id.text.
     */
    private List<Map<String, Object>> m_list;
    private SimpleAdapter m_adapter;
    private TextView m_tvDeposit = null;
    private TextView m_tvBalance = null;
    private TextView m_tv_msg;
    /**
     * Request code used when launching order selection for payment.
     */
    public final int AC_SELECT_ORDER=17;
    private ImageView m_img_radar;
    private LinearLayout m_ll_line_detail;
    private RelativeLayout m_ll_main;


    private WalletManager walletManager=new WalletManager();
    private UserManager userManager=new UserManager();
    private ProgressDialog pd;
    /**
     * Holds title, info and detail for WalletInfoActivity; a grid tap sets it just before
     * gotoWalletInfoActivity reads it. It is created only in initData, so it stays null on the
     * offline path.
     */
    c_wallet_view m_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet);
        initUI();
        // The loading dialog stays up until the balance request started in onResume answers, or
        // until the offline branch hides it; the user may also cancel it.
        pd = ProgressDialog.show(this, null, "拼命加载中...");
        pd.setCancelable(true);

        // Status 0 is treated as offline: the message and radar image replace the detail and main
        // panels, and initData is skipped, so the grid gets no adapter. onResume still runs
        // getDataNet either way.
        if (TXApplication.GetApp().getNetStatus() == 0) {
            pd.hide();
            m_tv_msg.setVisibility(View.VISIBLE);
            m_img_radar.setVisibility(View.VISIBLE);
            m_ll_line_detail.setVisibility(View.GONE);
            m_ll_main.setVisibility(View.GONE);
        } else {
            initData();
        }
    }

    private void initUI(){
        m_back=(LinearLayout)findViewById(R.id.btn_back);
        m_gvAction=(GridView)findViewById(R.id.gv_action);
        m_tvBalance=(TextView)findViewById(R.id.tv_balance);
        m_tvDeposit=(TextView)findViewById(R.id.tv_deposit);
        m_tv_msg = (TextView) findViewById(R.id.tv_msg);
        m_img_radar= (ImageView) findViewById(R.id.img_radar);
        m_ll_line_detail = (LinearLayout) findViewById(R.id.ll_line_detail);
        m_ll_main= (RelativeLayout) findViewById(R.id.ll_main);

        // The deposit text acts as the withdraw link; see OnWalletOut.
        m_tvDeposit.setOnClickListener(OnWalletOut);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initData(){
        m_info=new c_wallet_view();
        //初始化GridView数据
        initGridData();
    }

    private void initGridData(){
        int[] icon;
        String[] iconName;
        // Type 1 users get two actions without the pay entry; all others get three. Positions
        // therefore shift: coupon is index 0 for type 1 but index 1 otherwise, which
        // OnGridItemClick must mirror.
        if(TXApplication.GetApp().GetUser().getUser_type()==1){
            icon = new int[]{ R.drawable.icon_coupon, R.drawable.icon_record};
            iconName = new String[]{"优惠券", "交易流水"};
        }else{
            icon = new int[]{R.drawable.icon_pay, R.drawable.icon_coupon, R.drawable.icon_record};
            iconName = new String[]{"支付车费", "优惠券", "交易流水"};
        }

        m_list = new ArrayList<Map<String, Object>>();
        // icon and iconName are parallel arrays of equal length, paired by index.
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            m_list.add(map);
        }
        String[] from = { "image", "text" };
        int[] to = { R.id.image, R.id.text };
        m_adapter = new SimpleAdapter(this, m_list,
                R.layout.tx_gridview_item, from, to);
        m_gvAction.setAdapter(m_adapter);
        m_gvAction.setOnItemClickListener(OnGridItemClick);

    }

    AdapterView.OnItemClickListener OnGridItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Branches on the same user type as initGridData so index i matches the tapped label;
            // for type 1, i = 1 opens the transaction record, while for other types i = 1 is the
            // coupon page.
            if(TXApplication.GetApp().GetUser().getUser_type()==1){
                switch (i){
                    case 0:
                        m_info.setTitle("优惠券");
                        m_info.setInfo("这里不会空的太久");
                        m_info.setDetail("我们将通过微信、活动、奖励等多种方式发放优惠券，祝您好运！");
                        gotoWalletInfoActivity();
                        break;
                    case 1:
                        Intent intent = new Intent(UserWalletActivity.this, WalletDetailActivity.class);
                        UserWalletActivity.this.startActivity(intent);
                        break;
                }
            }else{
                switch (i) {
                    case 0:
                        // Network status is checked again at tap time: when offline, it shows the
                        // network-off screen and closes this wallet.
                        if (TXApplication.GetApp().getNetStatus() == 0) {
                            Intent intent = new Intent(UserWalletActivity.this, InfoNetOffActivity.class);
                            UserWalletActivity.this.startActivity(intent);
                            UserWalletActivity.this.finish();
                        } else {
                            Intent intent = new Intent(UserWalletActivity.this, SelectOrdersActivity.class);
                            // The params tell SelectOrdersActivity where the choice came from,
                            // where it should lead next, its title, a command code and the current
                            // user's id.
                            TXSerialParams params = new TXSerialParams();
                            params.setTarget_from("UserWalletActivity");
                            params.setTarget_to("PayActivity");
                            params.setTitle("选择支付对象");
                            params.setCommand(7);
                            params.setTarget_user_id(TXApplication.GetApp().GetUser().getId());
                            intent.putExtra("params", params);
                            UserWalletActivity.this.startActivityForResult(intent, AC_SELECT_ORDER);
                        }
                        break;
                    case 1:
                        m_info.setTitle("优惠券");
                        m_info.setInfo("这里不会空的太久");
                        m_info.setDetail("我们将通过微信、活动、奖励等多种方式发放优惠券，祝您好运！");
                        gotoWalletInfoActivity();
                        break;
                    case 2:
                        Intent intent = new Intent(UserWalletActivity.this, WalletDetailActivity.class);
                        UserWalletActivity.this.startActivity(intent);
                        break;
                }
            }
        }
    };

    /**
     * The withdraw decision needs the latest verification status, so the click first fetches user
     * info from the server.
     */
    View.OnClickListener OnWalletOut=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //判断 未认证状态userInfo.getDriver_rerification
            getUserInfo();


        }
    };

    /**
     * Starts the user-info request and attaches the callback that routes the withdraw tap. On
     * success, status 2 for a user whose type is not 2 goes to the balance check. Status 2 for a
     * type 2 user fails the first test and is not 1, so it lands on the verification request
     * screen. Status 1 opens the real-name verification screen.
     */
    private void getUserInfo(){
        userManager.getUserInfo();
        userManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String response=(String)object;
                sc_user userInfo= fastjson_helper.deserialize(response, sc_user.class);
                int status=userInfo.getDriver_rerification();

                if(status==2&&TXApplication.GetApp().GetUser().getUser_type()!=2){
                    //提现触发时，验证余额，如果用户余额小于10元，则不能提现
                    if (Integer.parseInt(m_tvBalance.getText()+"")<10){
                        Toast.makeText(UserWalletActivity.this,"抱歉，10元以下提现，请联系同行客服处理",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent i = new Intent(UserWalletActivity.this, WithdrawActivity.class);
                        // The account_id extra carries the user's real name, and balance is passed
                        // as the displayed text.
                        i.putExtra("account_id",userInfo.getReal_name());
                        i.putExtra("balance", m_tvBalance.getText() + "");
                        UserWalletActivity.this.startActivity(i);
                    }
                }else if(userInfo.getDriver_rerification()==1){
                    Intent intent=new Intent(UserWalletActivity.this,DriverVerificationRealActivity.class);
                    UserWalletActivity.this.startActivity(intent);
                }else{
                    gotoDriverVerRequestActivity();
                }


            }

            @Override
            public void failure() {
                Toast.makeText(UserWalletActivity.this,"服务器请求失败，请稍后重试！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(UserWalletActivity.this,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens WalletInfoActivity 200 ms later via a Handler bound to the calling thread's looper.
     * m_info is read when the runnable runs, so callers must fill it first. The extras use the
     * keys title, info_title and info_detail that WalletInfoActivity reads.
     */
    private void gotoWalletInfoActivity() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UserWalletActivity.this, WalletInfoActivity.class);
                Bundle bd = new Bundle();
                bd.putString("title", m_info.getTitle());
                bd.putString("info_title", m_info.getInfo());
                bd.putString("info_detail", m_info.getDetail());
                intent.putExtras(bd);
                UserWalletActivity.this.startActivity(intent);
            }
        };
        handler.postDelayed(runnable, 200);
    }


    private void gotoDriverVerRequestActivity(){
        Intent intent=new Intent(this,DriververificationRequestActivity.class);
        this.startActivity(intent);

    }

    /**
     * Requests wallet info and shows the balance; every outcome hides the loading dialog. It is
     * called from onResume, so the balance refreshes whenever this screen returns to the
     * foreground, for example after WithdrawActivity closes.
     */
    private void getDataNet() {
        walletManager.getWalletInfo();
        walletManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                pd.hide();
                String response=(String)object;
                c_user_wallet wallet= fastjson_helper.deserialize(response,c_user_wallet.class);
                // Formats the balance as a decimal integer, so 25 becomes "25", the form the
                // withdraw check parses.
                String str = String.format(("%d"),wallet.getBalance());
                m_tvBalance.setText(str);
            }

            @Override
            public void failure() {
                pd.hide();
                Toast.makeText(UserWalletActivity.this.getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                pd.hide();
                Toast.makeText(UserWalletActivity.this.getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDataNet();
        // StatService.onResume is paired with StatService.onPause in onPause for page tracking.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
