/*
 * Shows a web page whose address comes from the "url" intent extra, inside a WebView with
 * JavaScript, file access and zoom turned on. onCreate first checks the network through
 * gotoNetOffActivity, then loads the page and attaches wvcc for title and progress and wvc for
 * navigation. After each page finishes, wvc runs script that hands the page markup to
 * InJavaScriptLocalObj.showSource, registered under the name "local_obj". That object must be
 * registered before a page finishes, or the injected call finds nothing to call.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebkitActivity extends TXActivity {

	Animation animation;
	private LinearLayout m_back = null;
	private WebView m_web;
	private String m_url;
	private TextView title;
	ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoTitle(R.layout.activity_webkit);
		gotoNetOffActivity();

		title = (TextView) findViewById(R.id.title);
		m_url = GetPrevDataURL();

		m_web = (WebView) findViewById(R.id.webview);
		m_web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		m_web.getSettings().setUseWideViewPort(true);
		m_web.getSettings().setLoadWithOverviewMode(true);
		m_web.getSettings().setJavaScriptEnabled(true);
		m_web.getSettings().setAllowFileAccess(true);
		m_web.getSettings().setBuiltInZoomControls(true);
		m_web.getSettings().setSupportZoom(true);
		m_web.loadUrl(m_url);
		// This plain client is replaced by wvc below, so only wvc's callbacks take effect for
		// loads.
		m_web.setWebViewClient(new WebViewClient());

		m_back = (LinearLayout) findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_web.setWebChromeClient(wvcc);

		m_web.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		// Setting wvc last makes it the active client for link clicks and page-finished events.
		m_web.setWebViewClient(wvc);
	}

	WebViewClient wvc = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.v("weburl", url);
			return true;
		}
        @Override
		public void onPageFinished(WebView view, String url) {
			Log.v("WebView", "onPageFinished ");
			// 页面加载完后把页面HTML交给 local_obj.showSource
			view.loadUrl("javascript:window.local_obj.showSource("
					+ "'<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
        }
	};
	WebChromeClient wvcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String tit) {
			super.onReceivedTitle(view, tit);
			title.setText(tit);
		}
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	pb = (android.widget.ProgressBar) findViewById(R.id.pb);
        	pb.setMax(100);
        	if(newProgress < 100){  
        		if (pb.getVisibility()==View.GONE) {
        			pb.setVisibility(View.VISIBLE);  
				}
        		
        		pb.setProgress(newProgress);  
            }else{  
                pb.setProgress(100);
				
				animation = AnimationUtils.loadAnimation(WebkitActivity.this,
						R.anim.pd_animation);
				pb.startAnimation(animation);
				pb.setVisibility(View.INVISIBLE);
            }  
            super.onProgressChanged(view, newProgress);
        }
	};

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.v("HTML", html);
			try {
				Document document = Jsoup.parse(html);
				String title = document.head().getElementsByTag("title")
						.text();
				String meta = document.body()
						.getElementsByClass("port_con_right").text();
				String img = document.body().getElementsByClass("ppp").text();
				Log.v("html_ww", title + "--------" + meta + "------" + img);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Returns an empty string when the "url" extra is absent, so loadUrl never receives null.
	 */
	public String GetPrevDataURL() {
		Intent i = getIntent();
		String db = i.getStringExtra("url");
		if (db == null)
			db = "";
		return db;
	}

	/**
	 * Runs only when extras exist, and reads "from" from them. Callers from the login and
	 * verification screens skip the check. Any other "from", including an empty one, leads to
	 * InfoNetOffActivity when the net status is 0, and this activity finishes.
	 */
	private void gotoNetOffActivity() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (!(bd.getString("from").equalsIgnoreCase("LoginActivity"))
					&& !(bd.getString("from").equalsIgnoreCase("PassengerVerificationActivity"))
					&& !(bd.getString("from").equalsIgnoreCase("DriverVerificationActivity"))) {
				if (TXApplication.GetApp().getNetStatus() == 0) {
					Intent intent = new Intent(this,
							InfoNetOffActivity.class);
					startActivity(intent);
					finish();

				}
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so each visible period of the screen is reported.
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
