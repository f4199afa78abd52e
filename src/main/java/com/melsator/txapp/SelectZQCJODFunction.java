/*
 * Presents a small menu of three controls that share OnHomeClick, which dispatches on the clicked
 * view's id. The back image finishes the activity. The line button opens ReleaseZQCJODActivity on
 * top of this screen, and the partner button only shows a short toast. The three view fields are
 * declared after onCreate but are assigned there, so they are set before any click can arrive.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectZQCJODFunction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_zqcj_od_function);
		
		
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
				 Intent intent = new Intent(SelectZQCJODFunction.this, ReleaseZQCJODActivity.class);
				 startActivity(intent);
				 break;
			 case R.id.btn_homepartner:
				  Toast.makeText(SelectZQCJODFunction.this, "Hello!", Toast.LENGTH_SHORT).show();   
				  break;
			}
		}
		
	};
}
