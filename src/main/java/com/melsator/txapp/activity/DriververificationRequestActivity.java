package com.melsator.txapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.fastjson_helper;

public class DriververificationRequestActivity extends Activity {
	private ImageView img_request_show;
	private TextView tv_request_show;
	private TextView tv_request_detail;
	private LinearLayout tv_back;
	private LinearLayout ll_apply_again;
	private TextView tv_title;
	private UserManager userManager = new UserManager();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_verification_request);
        img_request_show = (ImageView) findViewById(R.id.img_request_show);
        tv_request_show = (TextView) findViewById(R.id.tv_request_show);
        tv_request_detail = (TextView) findViewById(R.id.tv_request_detail);
        tv_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_back.setOnClickListener(OnBackClick);
        ll_apply_again = (LinearLayout) findViewById(R.id.ll_apply_again);
        tv_title = (TextView) findViewById(R.id.title);
        // Runs last in onCreate because the callback writes into every view found above.
        getuserinfo();
    }
	View.OnClickListener OnBackClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private void getuserinfo(){
		userManager.getUserInfo();
		userManager.setCallBack(new ICallBack() {
			
			@Override
			public void success(Object object) {
				// The success payload is expected to be a JSON string; any other type makes the
				// cast throw a ClassCastException.
				String str = (String)object;
				sc_user app_user = fastjson_helper.deserialize(str, sc_user.class);
				// The passenger check reads the cached application user, not the freshly parsed
				// app_user, so a cached type of 2 shows the notice whatever the server status is.
				if(TXApplication.GetApp().GetUser().getUser_type() == 2){
					tv_title.setText("消息提示");
					img_request_show.setImageResource(R.drawable.icon_info);
					tv_request_show.setText("乘客暂不支持充值及转出");
					tv_request_detail.setText("只有经过行驶证、驾驶证验证的车主才可使用余额转出功能，乘客身份暂不支持，请谅解！");
					ll_apply_again.setVisibility(View.GONE);
				}else{
					tv_title.setText("认证反馈");
					// A status outside 1 to 4 matches no case, so only the title changes and the
					// layout defaults stay. For case 1 this activity starts the submit flow but
					// stays on the back stack.
					switch(app_user.getDriver_rerification()){
					case 1:
						Intent intent = new Intent(DriververificationRequestActivity.this,DriverVerificationRealActivity.class);
						startActivity(intent);
						break;
					case 2:
						img_request_show.setImageResource(R.drawable.icon_au_pass);
						tv_request_show.setText("恭喜通过");
						tv_request_detail.setText("您已经通过车主认证，若有其他问题，请联系我们");
						ll_apply_again.setVisibility(View.GONE);
						// Only the passed status is written to the local user table; Update
						// returning -1 means the write failed, and the user is told to log in
						// again.
						SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
						DBUser tb = new DBUser();
						if(tb.Update(db, app_user) == -1){
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						img_request_show.setImageResource(R.drawable.icon_au_waiting);
						tv_request_show.setText("等待认证");
						tv_request_detail.setText("我们正在对您提交的资料进行审核，认证将在7个工作日内完成");
						ll_apply_again.setVisibility(View.GONE);
						break;
					case 4:
						img_request_show.setImageResource(R.drawable.icon_au_refuse);
						// The reapply button is shown and given its listener only in the refused
						// case; in the other cases it is hidden and has no listener.
						ll_apply_again.setVisibility(View.VISIBLE);
						tv_request_show.setText("未能通过");
						tv_request_detail.setText("很抱歉，您提交的资料未能通过审核，若有疑问，请联系我们");
						ll_apply_again.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DriververificationRequestActivity.this,DriverVerificationRealActivity.class);
								startActivity(intent);
							}
						});
						break;
					}
				}
			}
			
			@Override
			public void failure() {
				Toast.makeText(DriververificationRequestActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(DriververificationRequestActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		
		});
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
