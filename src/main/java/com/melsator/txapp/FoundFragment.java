/*
 * Builds a placeholder message screen entirely in code, with no layout file: a full-size
 * FrameLayout holding one centred TextView with an 8dp margin and 12sp text.
 */
package com.melsator.txapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 消息 界面
 *
 */
public class FoundFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This single params object is shared by the frame and the text view, so the margins set
		// below also appear in the frame's params.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 8dp to pixels using the screen density; at density 2.0 this gives 16px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		TextView v = new TextView(getActivity());
		params.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(params);
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		v.setText("这里是消息界面，显示来自于其他人、系统的拼车消息或通知");                    
		// Converts 12sp to pixels using the font scale, truncates it to int and applies it as a px
		// size; at a scaled density of 3.0 this gives 36px.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));		
		fl.addView(v);
		return fl;
	}
}
