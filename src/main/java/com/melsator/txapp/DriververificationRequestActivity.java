/*
 * Fetches the logged-in user's record from the server and shows their driver verification status.
 * onCreate binds the views and immediately posts the user's id and token to the user-info path;
 * the handler turns the reply into two objects from the same JSON, tx_errorcode and then
 * tx_app_user. The user's verification status picks one branch: status 1 opens the upload screen,
 * status 2 shows the passed state and saves the user to the local database, status 3 shows the
 * waiting state, and status 4 shows the refused state with a re-apply button. A null tx_errorcode
 * produces a toast, parse or UI exceptions are caught with no action, and network failures are
 * ignored.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;

import org.apache.http.Header;

public class DriververificationRequestActivity extends Activity {
	private ImageView tv_back;
	private ImageView img_request_show;
	private TextView tv_request_show;
	private TextView tv_request_detail;
	private LinearLayout ll_apply_again;
	/**
	 * Relative path handed unchanged to TXAsyncHttpClient.post.
	 */
	private String userinfoUrl = "/user/getuserinfo.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_verification_request);
		
		img_request_show = (ImageView) findViewById(R.id.img_request_show);
		tv_request_show = (TextView) findViewById(R.id.tv_request_show);
		tv_request_detail = (TextView) findViewById(R.id.tv_request_detail);		

		tv_back = (ImageView) findViewById(R.id.btn_back);
		tv_back.setOnClickListener(OnBackClick);
		
		// No listener is attached here; the re-apply row only becomes clickable once a status 4
		// reply arrives.
		ll_apply_again = (LinearLayout) findViewById(R.id.ll_apply_again);
		
		getuserinfo();
	}
	
	View.OnClickListener OnBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void getuserinfo(){
		//异步通信
		RequestParams params = new RequestParams();
		// Requires a current user, because GetUser() is dereferenced for both the id and the
		// token.
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(userinfoUrl, params,
				applyResponseHandler);
	}

	AsyncHttpResponseHandler applyResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decoded with the platform default charset.
			String response = new String(responseBody);  
            try{  
                // The same body is parsed twice; only a non-null tx_errorcode lets it go on to the
                // tx_app_user parse.
                tx_errorcode error = fastjson_helper.deserialize(response, tx_errorcode.class);  
                if(null!=error){  
                	tx_app_user traveler = fastjson_helper.deserialize(response, tx_app_user.class); 
					// A status outside 1 to 4 matches no case and leaves the screen as laid out.
					switch (traveler.getDriver_rerification()) {
					case 1:// 未认证
						// This activity is not finished, so leaving the upload screen returns
						// here.
						Intent intent = new Intent(DriververificationRequestActivity.this, DriverVerificationRealActivity.class);//未认证跳转到上传页面
						startActivity(intent);
						break;

					case 2:// 认证通过
						img_request_show.setImageResource(R.drawable.icon_au_pass);
						tv_request_show.setText("恭喜通过");
						tv_request_detail.setText("您已经通过车主认证，若有其他问题，请联系我们");
						ll_apply_again.setVisibility(View.GONE);
						
						// Stores the freshly fetched user through DBTbUser.Update on the writable
						// database; a return of -1 shows a toast suggesting the user log in again.
						SQLiteDatabase db = TXApplication.GetApp().GetDBW(); 
						DBTbUser tb = new DBTbUser(); 
						long r = tb.Update(db, traveler);
						if(r == -1){
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						}
						break;

					case 3:// 认证中
						img_request_show.setImageResource(R.drawable.icon_au_waiting);
						tv_request_show.setText("等待认证");
						tv_request_detail.setText("我们正在对您提交的资料进行审核，认证将在7个工作日内完成");
						ll_apply_again.setVisibility(View.GONE);
						break;

					case 4:// 认证不通过
						img_request_show.setImageResource(R.drawable.icon_au_refuse);
						ll_apply_again.setVisibility(View.VISIBLE);
						tv_request_show.setText("未能通过");
						tv_request_detail.setText("很抱歉，您提交的资料未能通过审核，若有疑问，请联系我们");
						// A new listener is set on each status 4 reply, replacing any earlier one.
						ll_apply_again.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DriververificationRequestActivity.this, DriverVerificationRealActivity.class);//未认证跳转到上传页面
								startActivity(intent);								
							}
						});
						break;

					}
                }
                else            	
                    Toast.makeText(DriververificationRequestActivity.this, "获取认证信息失败", Toast.LENGTH_SHORT).show();  
            }  
            catch (Exception e)  
            {  
                
            } 
		}

		// Failed requests change nothing on screen and show no message.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
		}
	};

}
