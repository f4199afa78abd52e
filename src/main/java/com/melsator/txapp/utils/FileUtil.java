/*
 * Picks a target folder, preferring the app's external storage, writes one PNG into it and hands
 * back the file's path.
 */
package com.melsator.txapp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures taken for upload in the app's own files folder.
 */
public class FileUtil {

	/**
	 * Writes the bitmap as PNG under fileName in the app's external files folder (the internal
	 * one when there is no external storage), replacing any earlier file, and returns its
	 * absolute path. A null bitmap writes an empty file.
	 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap)
	{
		File dir = null;
		if (SDCardUtils.isSDCardEnable()) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when the state check passes, so the internal
		// folder is the fallback in both cases.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap != null) {
				// PNG is lossless, so the encoder ignores the quality value of 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.flush();
		} catch (IOException e) {
			// On an IOException the stack trace is logged, and the path below is still returned.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getAbsolutePath();
	}
}
