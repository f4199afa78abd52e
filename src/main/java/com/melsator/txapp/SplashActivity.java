/*
 * Shows a splash screen whose look and length depend on whether a user is already logged in, then
 * replaces itself with the next screen. onCreate first installs StrictMode policies. A logged-in
 * user sees the static bg3 panel with a 4000 ms delay; otherwise an animated sequence runs over
 * bg, bg_white and bg2 for the default 10000 ms. A Runnable posted at the end of onCreate checks
 * the login state again and routes to login, identity choice or the main screen.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.melsator.txapp.activity.IdentityChoiceActivity;
import com.melsator.txapp.activity.LoginActivity;
import com.melsator.txapp.activity.MainActivity;

public class SplashActivity extends Activity {
	private LinearLayout bg;
	private LinearLayout bg2;
	private LinearLayout bg3;
	private LinearLayout bg_white;
	/**
	 * Milliseconds to wait before leaving; lowered to 4000 for logged-in users. It must be set
	 * before postDelayed reads it at the end of onCreate.
	 */
	private int SPLASH_DISPLAY_LENGTH = 10000;// 停留时间
	private TXApplication m_app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectAll()
				.penaltyLog().build());
		// Leaked SQLite objects or unclosed Closeables are logged and then kill the process
		// (penaltyDeath). Thread-policy violations above are only logged.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
				.build());
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_splash);
		m_app = (TXApplication) getApplication();

		bg = (LinearLayout) findViewById(R.id.ll_bg);
		bg2 = (LinearLayout) findViewById(R.id.ll_bg2);
		bg3 = (LinearLayout) findViewById(R.id.ll_bg3);
		bg_white = (LinearLayout) findViewById(R.id.ll_bg_white);
		if (TXApplication.GetApp().CheckLogin() == true) {
			SPLASH_DISPLAY_LENGTH = 4000;
			bg.setVisibility(View.GONE);
			bg3.setVisibility(View.VISIBLE);
		} else {
			    bg.setVisibility(View.VISIBLE);
				bg3.setVisibility(View.GONE);
		    	
				AnimationSet animationSet = new AnimationSet(true);
				// Shrinks bg from 1.8x to its normal size over 5000 ms, pivoting at 80% of its
				// width and 40% of its height. Fill-after keeps the final frame in place.
				ScaleAnimation sa = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.8f,
						Animation.RELATIVE_TO_SELF, 0.4f);
				sa.setDuration(5000);

				AlphaAnimation am = new AlphaAnimation(1.0f, 0.05f);
				am.setDuration(5000);

				animationSet.addAnimation(sa);
				animationSet.setFillAfter(true);
				// 为背景绑定动画特效
				bg.setAnimation(animationSet);
				animationSet.setAnimationListener(

				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// bg_white fades in over the same 5000 ms as the scale.
						bg_white.setVisibility(View.VISIBLE);
						AlphaAnimation am1 = new AlphaAnimation(0f, 1.0f);
						am1.setDuration(5000);
						bg_white.setAnimation(am1);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the scale ends, bg is swapped for bg2, which fades in over another
						// 5000 ms. The two phases add up to 5000 + 5000 = 10000 ms, matching the
						// delay before navigation.
						bg.setVisibility(View.GONE);
						bg2.setVisibility(View.VISIBLE);
						AlphaAnimation am2 = new AlphaAnimation(0f, 1.0f);
						am2.setDuration(5000);
						bg2.setAnimation(am2);

					}
				}

				);
        }
		// Uses the delay chosen above: 10000 ms when logged out and 4000 ms when logged in.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				if (m_app.CheckLogin() == false) {					
				    intent = new Intent(SplashActivity.this,
							LoginActivity.class);
				} 
				else {
					// User type 0 goes to the identity choice first; types 1 and 2 both land on
					// MainActivity.
					switch (m_app.GetUser().getUser_type()) {
					case 0:
						intent = new Intent(SplashActivity.this,
								IdentityChoiceActivity.class);
						break;

					case 1:
						intent = new Intent(SplashActivity.this,
								MainActivity.class);
						break;

					case 2:
						intent = new Intent(SplashActivity.this,
								MainActivity.class);
						break;
					
					}
				}
				startActivity(intent);
				// Finishing right after starting the next screen keeps Back from returning to the
				// splash.
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
