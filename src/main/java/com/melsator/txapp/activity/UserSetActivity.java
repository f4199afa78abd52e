/*
 * Runs the settings screen: about, share app, switch user and check for updates, all dispatched
 * through OnLLClick. Sharing is a chain. SetManager fetches the share settings, setCallBack stores
 * them in the share_* fields, shareMelsaTor opens the platform board, shareBoardlistener sends the
 * chosen share, and umShareListener reports the outcome. Switching user asks for confirmation,
 * resets the login status through DBLogin and reopens LoginActivity. Updates are checked through
 * the Pgyer SDK and offered to the user in a dialog.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.SetManager;
import com.melsator.txapp.model.sc_app_setting_share;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UserSetActivity extends TXActivity {
    private TXApplication m_app;
    private LinearLayout  m_llSetAbout;
    private LinearLayout m_btnBack = null;
    private LinearLayout  m_llSetExit;
    private LinearLayout  m_ll_share_app;
    private LinearLayout  m_ll_update;

    /**
     * Database handles from TXApplication, fetched only when the user confirms a user switch.
     */
    private SQLiteDatabase		m_CommDBR;
    private SQLiteDatabase		m_CommDBW;
    private DBLogin				login;
    /**
     * The activity itself used as a Context. The share code casts it back to Activity, which holds
     * because it is only ever set to this.
     */
    private Context c = this;
    private SetManager manager;
//    分享
    private String share_title;
    private String share_text;
    private String share_img;
    private String share_url;
    /**
     * Built in shareMelsaTor from share_img and reused by shareBoardlistener for the actual share.
     */
    private UMImage img;

    View.OnClickListener OnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        m_app = (TXApplication)getApplication();

        setTitleName( "设置", R.layout.activity_user_set );
        m_btnBack = (LinearLayout)findViewById(R.id.ll_back);
        m_btnBack.setOnClickListener( OnBackClick );

        m_ll_share_app = (LinearLayout)findViewById(R.id.ll_share_app);
        m_ll_share_app.setOnClickListener( OnLLClick );

        m_llSetAbout = (LinearLayout)findViewById(R.id.ll_ls_set_about);
        m_llSetAbout.setOnClickListener(OnLLClick);

        m_llSetExit = (LinearLayout)findViewById(R.id.ll_ls_set_exit);
        m_llSetExit.setOnClickListener(OnLLClick);

        m_ll_update = (LinearLayout)findViewById(R.id.ll_update);
        m_ll_update.setOnClickListener(OnLLClick);

        // One SetManager serves the whole screen, and a callback is attached to it on each share
        // click.
        manager = new SetManager();
        Log.LOG = true;
    }

    /**
     * 修改登录表状态 status = 0
     * @param db 数据库
     * @return 始终为 0
     */
    public int update(SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        String del =  String.format("update tb_login set status = 0 ");
        db.execSQL(del);
        return 0;
    }


    /**
     * 重新启动登录界面
     *
     */
    private void restartApplication() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dispatches by view id. Ids that are not listed reach default and do nothing.
     */
    View.OnClickListener OnLLClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.ll_ls_set_about://关于界面
                    Intent about = new Intent(UserSetActivity.this,TXAboutActivity.class);
                    startActivity(about);
                    break;

                case R.id.ll_share_app://分享
                    // The request is issued before the callback is attached. This relies on
                    // SetManager delivering its result after getSetting returns.
                    manager.getSetting(0);
                    manager.setCallBack(setCallBack);
                    break;

                case R.id.ll_ls_set_exit://切换用户
                    reboot();
                    break;

                case R.id.ll_update://检查更新
                    updateApp();
                    break;

                default:break;
            }
        }
    };

    UmengUpdateListener UpdateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 0:
                    UmengUpdateAgent.showUpdateDialog(c, updateInfo);
                    break;
                case 1:
                    Toast.makeText(c,"已是最新版本，无需更新！",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(c,"没有wifi连接， 只在wifi下更新",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(c,"超时",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    /**
     * 切换用户
     */
    public void reboot() {
        // Nothing changes until the user confirms. Cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确认切换用户么？")
                .setPositiveButton("确定", new	android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_CommDBR = m_app.GetCDBR();
                        m_CommDBW = m_app.GetCDBW();//获取数据库
                        login = new DBLogin();//获取登录实体
                        // Only a 0 result from UpdateByStatus counts as success. Any other value
                        // skips the restart and leaves this screen open. LoginActivity is started
                        // before the main activity and this one are finished.
                        if(login.UpdateByStatus(m_CommDBW)==0){//修改当前用户状态
                            restartApplication();//启动登录界面
                            // TXApplication.GetMain() supplies the main activity so it is finished
                            // as well, and pressing back from the login screen no longer leads to
                            // it.
                            TXApplication.GetMain().finish();
                            UserSetActivity.this.finish();
                        }
                    }
                })
                .setNegativeButton("取消", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * success expects object to be a JSON String of sc_app_setting_share. The four share fields
     * must be set before shareMelsaTor reads them. failure shows a fixed message, while error
     * shows the server's message.
     */
    ICallBack setCallBack = new ICallBack() {
        @Override
        public void success(Object object) {
            // The cast throws ClassCastException if the manager passes anything other than a
            // String.
            String str = (String) object;
            sc_app_setting_share setting_share = fastjson_helper.deserialize(str, sc_app_setting_share.class);

            share_title = setting_share.getShare_title();
            share_text = setting_share.getShare_text();
            share_img = setting_share.getShare_image();
            share_url = setting_share.getShare_url();

            // Called only after all four fields are set, because shareMelsaTor builds the image
            // from share_img right away.
            shareMelsaTor();
        }

        @Override
        public void failure() {
            Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a new ShareAction for the platform picked on the board, using the values loaded in
     * setCallBack and img from shareMelsaTor. The text, title and url given to the board itself
     * are not what gets sent.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Each pick creates a new ShareAction bound to umShareListener, so the toasts report
            // the result for that platform.
            if (share_media == SHARE_MEDIA.SINA || share_media.equals(SHARE_MEDIA.SINA)){
                new ShareAction((Activity) c).setPlatform(share_media).setCallback(umShareListener)
                        .withText(share_text)
                        .withMedia(img)
                        .withTitle(share_title)
                        .withTargetUrl(share_url)
                        .share();
            }else {
                new ShareAction((Activity) c).setPlatform(share_media).setCallback(umShareListener)
                        .withText(share_text)
                        .withMedia(img)
                        .withTitle(share_title)
                        .withTargetUrl(share_url)
                        .share();
            }

        }
    };
    /**
     * Reports the outcome of a share as a short toast. The error and cancel messages are prefixed
     * with the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(c, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(c, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(c, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    public void shareMelsaTor(){
        // UMImage is built from the share image value loaded by setCallBack, so this must not run
        // before that callback has set share_img.
        img = new UMImage(c,share_img);
        // The board lists these five platforms in this order. Any platform added here is passed to
        // shareBoardlistener like the others.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };

        // setShareboardclickCallback routes the user's pick to shareBoardlistener, which sends the
        // share. The same umShareListener is registered in both listener slots.
        new ShareAction((Activity) c).setDisplayList(displaylist)
                .withText("呵呵")
                .withTitle("title")
                .withTargetUrl("http://")
                .withMedia(img)
                .setListenerList(umShareListener,umShareListener )
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that shares which go through another app's activity
        // can finish and report back to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void updateApp(){
        // Registers a Pgyer listener for this activity. The SDK calls back with whether a newer
        // build exists.
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            public void onUpdateAvailable(final String result) {
                // getAppBeanFromString, inherited from UpdateManagerListener, parses the SDK's
                // result string into the release note and download URL used below.
                final AppBean appBean = getAppBeanFromString(result);
                new AlertDialog.Builder(c)
                        .setTitle("更新")
                        .setMessage("更新内容:\n"+appBean.getReleaseNote())
                        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // startDownloadTask, also inherited from UpdateManagerListener,
                                // downloads the build from the URL in appBean. It runs only when
                                // the user confirms.
                                startDownloadTask(
                                        UserSetActivity.this,
                                        appBean.getDownloadURL());
                            }
                        })
                        .setNegativeButton("取消", new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            // Called when the check finds no newer build.
            public void onNoUpdateAvailable() {
                Toast.makeText(c,"已是最新版本",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onResume() {
        // Paired with StatService.onPause below so Baidu statistics can time this screen.
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
