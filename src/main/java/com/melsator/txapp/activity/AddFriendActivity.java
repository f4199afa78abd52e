/*
 * Lets the user find another user by mobile number. A text watcher enables the search button only
 * while TXCommon.IsMobileNum accepts the input. Searching your own number opens UserInfoActivity;
 * any other number goes to ContactsManager, whose callback opens OtherUserInfoActivity on success,
 * shows a busy toast on failure, or offers an invite dialog on error. Accepting the invite opens a
 * share panel whose outcome is reported by toasts. When the profile screen returns, this activity
 * sets RESULT_OK so its own caller also receives a result.
 */
package com.melsator.txapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ContactsManager;
import com.melsator.txapp.model.c_view_contacts;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.TXCommon;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class AddFriendActivity  extends TXActivity{
    /**
     * Keeps a reference to this activity so the anonymous listeners can build intents and toasts
     * with it.
     */
    private Context c = this;
    private LinearLayout m_view;
    private EditText m_edit_mobile;
    private TextView tv_search_friend;
    private ContactsManager contactsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("添加好友", R.layout.activity_add_friend);
        m_edit_mobile =  (EditText)findViewById(R.id.edt_mobile);
        m_edit_mobile.addTextChangedListener(EditTextWatcherMobile);
        contactsManager = new ContactsManager();
        tv_search_friend = (TextView)findViewById(R.id.tv_search_friend);
        tv_search_friend.setOnClickListener(onSearchClick);
        m_view = (LinearLayout)findViewById(R.id.view);


    }

    View.OnClickListener onSearchClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Appending "" turns the Editable into a String for the comparisons below.
            String mobile = m_edit_mobile.getText()+"";
            // The == test only matches when both are the same String object, so the equals test is
            // what compares the actual digits.
            if(mobile == TXApplication.GetApp().GetUser().getMobile() || mobile.equals(TXApplication.GetApp().GetUser().getMobile())){
                Intent i = new Intent(c, UserInfoActivity.class);
                startActivity(i);
            }else{
                // The lookup result is delivered through the ICallBack registered as callback 3.
                // Success hands back a c_view_contacts.
                contactsManager.getUserInfoByMobile(mobile);
                contactsManager.setCallBack3(new ICallBack() {
                    @Override
                    public void success(Object object) {
                        c_view_contacts view_contacts = (c_view_contacts)object;
                        Intent intent = new Intent(c,OtherUserInfoActivity.class);
                        // The target user's id travels under the key "userid_target".
                        intent.putExtra("userid_target", view_contacts.getId());
                        // Request code 0 is the case onActivityResult handles.
                        startActivityForResult(intent,0);
                    }
                    @Override
                    public void failure() {
                        Toast.makeText(c,"服务器繁忙，请稍后再试!",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void error(sc_errorcode errorcode) {
                        searchConfirm();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow (m_view.getWindowToken(), 0); //隐藏输入法
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 0, including a cancel, is passed on as RESULT_OK.
        switch (requestCode){
            case 0:
                setResult(RESULT_OK);
                break;
        }
    }

    /**
     * Asks whether to invite the unregistered number. Confirm opens the share panel; cancel just
     * dismisses the dialog.
     */
    private void searchConfirm(){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该手机号未注册，是否立即邀请好友？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareMelsaTor();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
                .show();
    }

    /**
     * Only afterTextChanged acts. It re-checks the whole field on every edit, so a partial number
     * such as "138" keeps search disabled until IsMobileNum accepts it.
     */
    private TextWatcher EditTextWatcherMobile = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            String strMobile = m_edit_mobile.getText().toString();
            boolean bMobile = TXCommon.IsMobileNum(strMobile);
            if(bMobile){
                tv_search_friend.setEnabled(true);
            }else{
                tv_search_friend.setEnabled(false);
            }
        }
    };


    /**
     * Reports the share outcome with a toast. The error and cancel messages are prefixed with the
     * platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AddFriendActivity.this," 分享成功啦", Toast.LENGTH_SHORT).show();

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AddFriendActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AddFriendActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the share image from the melsator_share drawable and offers five platforms with fixed
     * text, title and target page. The same listener is registered twice in setListenerList.
     */
    public void shareMelsaTor(){
        UMImage img = new UMImage(AddFriendActivity.this, BitmapFactory.decodeResource(AddFriendActivity.this.getResources(), R.drawable.melsator_share));
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE
                };
        new ShareAction(this).setDisplayList( displaylist )
                .withText( "长期,稳定,平价拼车" )
                .withTitle( "我正在使用同行拼车,每天上下班拼车毫无压力,快快加入吧" )
                .withTargetUrl( "http://a.app.qq.com/o/simple.jsp?pkgname=com.melsator.txapp&amp;g_f=991653" )
                .withMedia( img )
                .setListenerList(umShareListener, umShareListener)
                .open();

    }

    /**
     * StatService.onResume here and StatService.onPause below are paired so each visible period of
     * this screen is recorded.
     */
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
