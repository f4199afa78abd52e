/*
 * Shows the carpool must-read menu under a custom title bar and opens each of its four rows as a
 * web page. onCreate binds the back button and the four row layouts. All four rows share one click
 * listener, which picks a page title and address from the clicked view's id and hands them to
 * WebkitActivity in a Bundle. The back button only finishes this activity.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserPCBDActivity extends Activity{
	private ImageView m_btnBack = null;
	LinearLayout m_ll_ls_user_fwxy;
	LinearLayout m_ll_ls_user_pcxy;
	LinearLayout m_ll_ls_user_zysx;
	LinearLayout m_ll_ls_user_cjwt;
	private TXApplication m_app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) this.getApplication();
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_pcbd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("拼车必读");
		
		m_btnBack=(ImageView)findViewById(R.id.btn_back);
		m_btnBack.setOnClickListener(OnBackClick);	
		
		m_ll_ls_user_fwxy = (LinearLayout) findViewById(R.id.ll_ls_user_fwxy);
		m_ll_ls_user_fwxy.setOnClickListener(OnLLClick);
		
		m_ll_ls_user_pcxy = (LinearLayout) findViewById(R.id.ll_ls_user_pcxy);
		m_ll_ls_user_pcxy.setOnClickListener(OnLLClick);
		
		m_ll_ls_user_zysx = (LinearLayout) findViewById(R.id.ll_ls_user_zysx);
		m_ll_ls_user_zysx.setOnClickListener(OnLLClick);
		
		m_ll_ls_user_cjwt = (LinearLayout) findViewById(R.id.ll_ls_user_cjwt);
		m_ll_ls_user_cjwt.setOnClickListener(OnLLClick);
	}
	
	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserPCBDActivity.this.finish();
		}
	};
	
	/**
	 * One listener serves every row: the view id selects the case, and an id not listed falls to
	 * default and does nothing.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bd;
			switch(v.getId()) {
			case R.id.ll_ls_user_fwxy:
				// Each case sends the same three extras: an empty from, the title the page shows
				// and the address to load. WebkitActivity has to read these exact keys.
				Intent fwxy_intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
				bd = new Bundle();
				bd.putString("from","");
				bd.putString("title", "服务协议");
				bd.putString("url", "http://carpool.example/app/tx0002.html ");
				fwxy_intent.putExtras(bd);
				startActivity(fwxy_intent);
				break;
			case R.id.ll_ls_user_pcxy:
				Intent pcxy_intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
				bd = new Bundle();
				bd.putString("from","");
				bd.putString("title", "拼车协议");
				bd.putString("url", "http://carpool.example/app/tx0003.html ");
				pcxy_intent.putExtras(bd);
				startActivity(pcxy_intent);
				break;
			case R.id.ll_ls_user_zysx:
				Intent zysx_intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
				bd = new Bundle();
				bd.putString("from","");
				bd.putString("title", "注意事项");
				bd.putString("url", "http://carpool.example/app/tx0004.html ");
				zysx_intent.putExtras(bd);
				startActivity(zysx_intent);
				break;
			case R.id.ll_ls_user_cjwt:
				Intent cjwt_intent = new Intent(UserPCBDActivity.this, WebkitActivity.class);
				bd = new Bundle();
				bd.putString("from","");
				bd.putString("title", "常见问题");
				bd.putString("url", "http://carpool.example/app/tx0005.html ");
				cjwt_intent.putExtras(bd);
				startActivity(cjwt_intent);
				break;
			default:
				break;
			}
		}
	};
}
