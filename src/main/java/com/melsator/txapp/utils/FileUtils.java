/*
 * Reads a whole file into memory in 4 KB chunks and decodes the gathered bytes as UTF-8 at the
 * end.
 */
package com.melsator.txapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain file reading.
 */
public class FileUtils {

	/**
	 * The whole text of the file (UTF-8), or "" when it does not exist or cannot be read.
	 */
	public static String readFile(String filePath)
	{
		File file = new File(filePath);
		// isFile is false both for a missing path and for a folder, so both give "".
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding once, after all the bytes are gathered, keeps a multi-byte UTF-8 character
			// that straddles a 4096-byte chunk boundary intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
