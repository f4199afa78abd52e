/*
 * Shows a fixed notice chosen by the signed-in user's type, with a back image that only closes the
 * page.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;

/**
 * Tells the user that the other party has no matching line of the opposite role.
 */
public class InfoLineActivity extends Activity {
	private TextView tv_msg;
	private ImageView img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_info);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		img_back = (ImageView) findViewById(R.id.img_back);
		// Closing is the only action; nothing is returned to the caller.
		img_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// User type 1 sees the passenger-line message. Every other type sees the driver-line
		// message.
		if(TXApplication.GetApp().GetUser().getUser_type()==1){
			tv_msg.setText("对方无与您匹配的乘客线路");
		}else{
			tv_msg.setText("对方无与您匹配的车主线路");
		}
		
	}
}
