/*
 * Opens the named preferences file once, at construction, and reads values from it; the file name
 * decides which stored set is seen.
 */
package com.melsator.txapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over one SharedPreferences file.
 */
public class SharePreferenceUtil {

	private static final String FACE_EFFECT = "face_effect";

	private SharedPreferences m_sp;

	public SharePreferenceUtil(Context context, String file)
	{
		// MODE_PRIVATE keeps the file readable by this app only.
		m_sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Page transition of the emoji pager, an index into the chat screen's effect list. 0 (the
	 * plain effect) until one is stored.
	 */
	public int getFaceEffect()
	{
		return m_sp.getInt(FACE_EFFECT, 0);
	}
}
