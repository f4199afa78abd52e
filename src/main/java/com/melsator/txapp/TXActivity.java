/*
 * Base activity giving subclasses a shared custom title bar whose back area finishes the activity,
 * plus a helper that opens a URL in WebkitActivity. Subclasses call setTitleName or setNoTitle
 * from onCreate in place of setContentView.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.activity.WebkitActivity;

public class TXActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private TextView m_title;
	private LinearLayout m_btn_back;

	public void setTitleName(String title, int layout) {
		// Android requires the window feature to be requested before setContentView and the title
		// layout to be set after it, so this order must be kept.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tx_title_bar);
		m_title = (TextView) findViewById(R.id.title);

		m_btn_back = (LinearLayout) findViewById(R.id.ll_back);

		m_title.setText(title);

		m_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TXActivity.this.finish();
			}
		});
	}

	public void setNoTitle(int layout) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tx_title_bar);
		m_btn_back = (LinearLayout) findViewById(R.id.ll_back);
		m_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TXActivity.this.finish();
			}
		});
	}

	public void Skip2Web(Context context, String url) {
		Bundle bd = new Bundle();
		Intent intent = new Intent(context, WebkitActivity.class);
		// WebkitActivity receives a fixed "from" tag and the target url in the extras bundle.
		bd.putString("from", "LoginActivity");
		bd.putString("url", url);
		intent.putExtras(bd);
		startActivity(intent);
	}
}
