/*
 * Shows a title and a block of detail text passed in through the "title" and "info_detail" extras,
 * under a custom title bar. The back image closes the screen. Tapping the line-set text opens
 * UserLinesActivity and closes this screen.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoActivity extends Activity {
	private TextView m_tvTitle;
	private ImageView m_back = null;
	private TextView m_tvLineSet;
	private TextView m_tvInfoDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and the title bar
		// layout is installed with setFeatureInt afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tx_title_bar);

		m_tvTitle = (TextView) this.findViewById(R.id.title);
		m_tvLineSet = (TextView) this.findViewById(R.id.tv_line_set);
		m_tvInfoDetail = (TextView) this.findViewById(R.id.tv_info_detail);
		m_tvTitle.setText(GetPrevDataTitle());
		
		m_tvLineSet.setOnClickListener(OnlinesetClick);
		m_tvInfoDetail.setText(GetPrevDataInfoDetail());
		
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InfoActivity.this.finish();
			}
		});

		this.getIntent();
		
	}

	/**
	 * Returns "" when the intent has no extras at all, but null when extras exist without the
	 * "title" key; TextView.setText shows null as empty text.
	 */
	public String GetPrevDataTitle() {
		Bundle bd = this.getIntent().getExtras();
		if (bd == null)
			return "";

		return bd.getString("title");
	}
	/**
	 * Follows the same rules as GetPrevDataTitle, reading the "info_detail" key.
	 */
	public String GetPrevDataInfoDetail() {
		Bundle bd = this.getIntent().getExtras();
		if (bd == null)
			return "";

		return bd.getString("info_detail");
	}  
	
	View.OnClickListener OnlinesetClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing after the start means that pressing back in UserLinesActivity skips this
			// screen.
			Intent intent = new Intent(InfoActivity.this, UserLinesActivity.class);
			startActivity(intent);
			finish();
		}
	};

}
