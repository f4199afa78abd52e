/*
 * Presents a small menu of three controls that share OnHomeClick, which dispatches on the clicked
 * view's id. The back image finishes the activity. The line button opens ReleaseZQCJOPActivity and
 * the partner button opens ZqcjLinesActivity. Neither launch finishes this screen, so Back returns
 * to it.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectZQCJOPFunction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_zqcj_op_function);
		
		
		home_line = (TextView) findViewById(R.id.btn_homeline);
		home_line.setOnClickListener(OnHomeClick);
		
		home_partner = (TextView) findViewById(R.id.btn_homepartner);
		home_partner.setOnClickListener(OnHomeClick);

		home_back = (ImageView) findViewById(R.id.btn_back);
		home_back.setOnClickListener(OnHomeClick);
		
	}
	private ImageView home_back;
	private TextView home_line;
	private TextView home_partner;
	
	View.OnClickListener OnHomeClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			
			 case R.id.btn_back:
				 finish();
				 break; 
			 case R.id.btn_homeline:
				 Intent intent = new Intent(SelectZQCJOPFunction.this, ReleaseZQCJOPActivity.class);
				 startActivity(intent);
				 break;
			 case R.id.btn_homepartner:
				 Intent linesIntent = new Intent(SelectZQCJOPFunction.this, ZqcjLinesActivity.class);
				 startActivity(linesIntent);
				  break;
			}
		}
		
	};
}
