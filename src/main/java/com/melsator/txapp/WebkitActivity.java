/*
 * Hosts a WebView page whose address comes from the Intent's "url" extra, and sets the title bar
 * text from each page's own title as the WebChromeClient reports it. Before any view is built,
 * gotoNetOffActivity may hand off to Net_Off_Activity, depending on the "from" extra and the app's
 * network status. The chrome client also drives the progress bar: it shows the bar while a page
 * loads and animates it out at 100. The back button only calls finish().
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

//webkit
public class WebkitActivity extends Activity  {

	private WebView m_web;
	private TextView title;
	private ImageView m_back = null;
	private String m_title;
	private String m_url;
	ProgressBar pb;
	Animation animation;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gotoNetOffActivity();

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webkit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tx_title_bar); 
		
		m_title = this.GetPrevDataTitle();
		m_url = this.GetPrevDataURL();
		m_web = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.title);
		
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				Log.d("ANDROID_LAB", "TITLE=" + pageTitle);
				title.setText(pageTitle);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			    // Progress arrives as 0 to 100. Below 100 the bar is made visible and updated; at
			    // 100 it is filled, given the R.anim.animation effect and set INVISIBLE, so it
			    // keeps its layout space.
			    pb = (ProgressBar) findViewById(R.id.pb);
				pb.setMax(100);
				if (newProgress < 100) {
					if (pb.getVisibility() == View.GONE)
						pb.setVisibility(View.VISIBLE);
					pb.setProgress(newProgress);
				} else {
					pb.setProgress(100);
					animation = AnimationUtils.loadAnimation(WebkitActivity.this,R.anim.animation);
					pb.startAnimation(animation);
					pb.setVisibility(View.INVISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		m_web.setWebChromeClient(wvcc);
		
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				m_web.loadUrl(url);
				return true;
			}
		};
		m_web.setWebViewClient(wvc);
		
		// These settings are applied before loadUrl, so the first page already uses single-column
		// layout, overview mode, JavaScript and zoom controls.
		m_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		m_web.getSettings().setLoadWithOverviewMode(true);
		m_web.getSettings().setJavaScriptEnabled(true);
		m_web.getSettings().setAllowFileAccess(false); //设置不可访问文件
		m_web.getSettings().setBuiltInZoomControls(true); //设置支持缩放
		m_web.loadUrl(m_url);

		m_web.setWebViewClient(new WebViewClient());
		m_back = (ImageView) findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
	}
	

	public String GetPrevDataTitle() {
		Bundle bd = getIntent().getExtras();
		String keystr = (bd == null) ? "" : bd.getString("title");
		return keystr;
	}

	public String GetPrevDataURL() {
		Bundle bd = getIntent().getExtras();
		String keystr = (bd == null) ? "" : bd.getString("url");
		return keystr;
	}

	private void gotoNetOffActivity()
	{
      	Bundle bd = getIntent().getExtras();
    	// This only acts when extras exist. A launch whose "from" is "LoginActivity" (case
    	// ignored) skips the check. Any other value sends the user to Net_Off_Activity when
    	// getNetStatus() returns 0, and closes this screen.
    	if(bd != null)
    	{
    		String strcomfrom = bd.getString("from");
    		if(strcomfrom.equalsIgnoreCase("LoginActivity")){
    			return;
    		}
    		else if(TXApplication.GetApp().getNetStatus() == 0)
    		{
    			Intent intent = new Intent(WebkitActivity.this, Net_Off_Activity.class);				
				startActivity(intent);
				finish();
				return;
    		}
    	}
    	
	}

}
