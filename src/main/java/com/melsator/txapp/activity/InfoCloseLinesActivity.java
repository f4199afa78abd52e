package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;

public class InfoCloseLinesActivity extends TXActivity{
	
	private TextView tv_line_set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("线路已关闭",R.layout.activity_info_close_lines);

		tv_line_set = (TextView) findViewById(R.id.tv_line_set);
		tv_line_set.setOnClickListener(setListener);
	}

	View.OnClickListener setListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InfoCloseLinesActivity.this, UserLinesActivity.class);
			startActivity(intent);
			// Finishing here keeps back from UserLinesActivity from returning to the notice.
			finish();
		}
	};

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
