/*
 * Compares the state with MEDIA_MOUNTED only, so read-only mounts and removed or shared storage
 * all give false.
 */
package com.melsator.txapp.utils;

import android.os.Environment;

/**
 * External storage checks.
 */
public class SDCardUtils {

	/**
	 * true when the external storage is mounted for reading and writing.
	 */
	public static boolean isSDCardEnable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
