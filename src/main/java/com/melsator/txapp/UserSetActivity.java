/*
 * Settings screen with an about entry and a confirmed switch-user action. Both rows share
 * OnLLClick, which either opens TXAboutActivity or calls reboot. reboot asks for confirmation. On
 * yes it takes the application's shared write database and resets the login state through
 * DBTbLogin. Only if that returns 0 does it open the login screen and close both the main screen
 * and this one.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//“我的-设置”
public class UserSetActivity extends Activity {
	private ImageView m_btnBack;
	private LinearLayout m_llSetAbout;
	private LinearLayout m_llSetExit;
	
	/**
	 * The database handles and the login helper are filled in only when the user confirms
	 * switching, not in onCreate.
	 */
	private DBTbLogin login;
	private SQLiteDatabase m_CommDBR;
	private SQLiteDatabase m_CommDBW;
	private TXApplication m_app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) this.getApplication();
		m_btnBack = null;
		
		// 自定义Title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_set);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("设置");
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(OnBackClick);
		m_llSetAbout = (LinearLayout) findViewById(R.id.ll_ls_set_about);
		m_llSetAbout.setOnClickListener(OnLLClick);
		
		m_llSetExit = (LinearLayout) findViewById(R.id.ll_ls_set_exit);
		m_llSetExit.setOnClickListener(OnLLClick);
	}

	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserSetActivity.this.finish();
		}
	};
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ll_ls_set_about:
				Intent passenger_car_list_intent = new Intent(UserSetActivity.this, TXAboutActivity.class);
				UserSetActivity.this.startActivity(passenger_car_list_intent);
				break;
			case R.id.ll_ls_set_exit:
				//退出登录
				reboot();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 把登陆表状态更新为0
	 */
	public int update(SQLiteDatabase db){
		ContentValues values = new ContentValues();
		
		String str = String.format("update tb_login set status = 0 ");
        db.execSQL(str);
		return 0;
	}
	
    //关闭再重启
    private void restartApplication() {
        // Starts the login screen first, then finishes this activity so the login screen takes its
        // place.
        final Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    public void reboot() {
    	new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("确认切换用户么？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //更新登陆表，把登陆状态还原登录前状态
                m_CommDBR = m_app.GetCommDBR();
                m_CommDBW = m_app.GetCommDBW();
				login = new DBTbLogin();
                // Only a 0 result moves on; any other value leaves the user on this screen with
                // the dialog closed.
                if(login.UpdateByStatus(m_CommDBW) == 0){
                    //切换回登录页
                    restartApplication();
                    // The main screen held by the application is closed as well as this one, so
                    // the login screen opened above is what remains.
                    TXApplication.GetMain().finish();
                    UserSetActivity.this.finish();
                }
                
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        })
        .show();
    }

}
