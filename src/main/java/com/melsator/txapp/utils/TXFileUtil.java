/*
 * Static helpers over plain files: folder creation, saving and loading PNG pictures, and a
 * read-modify-write cycle on the JSON promotion list. updateReadToFile finds the list with
 * searchFile, parses it with fastjson_helper into c_active items, changes one entry and writes the
 * list out through saveActives.
 */
package com.melsator.txapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsator.txapp.model.c_active;
import com.melsator.txapp.model.sc_active;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/**
 * Folders, cached pictures and the per-user promotion file on external storage.
 */
public class TXFileUtil {

	/**
	 * Creates the folder (and any missing parents) when it does not exist yet.
	 */
	public static void makeRootDirectory(String filePath)
	{
		File file = new File(filePath);
		if (!file.exists()) {
			// The result of mkdirs is not checked, so a folder that could not be made only shows
			// up when a file is later written into it.
			file.mkdirs();
		}
	}

	/**
	 * The decoded picture at pathString, or null when there is no such file or it is no picture.
	 */
	public static Bitmap getDiskBitmap(String pathString)
	{
		File file = new File(pathString);
		if (!file.isFile()) {
			return null;
		}
		// decodeFile gives null for bytes it cannot decode, which is the second null case above.
		return BitmapFactory.decodeFile(pathString);
	}

	/**
	 * Writes the bitmap as PNG to path + fileName, replacing an earlier file. The folder must
	 * exist (see makeRootDirectory).
	 */
	public static void saveBitmap(String path, String fileName, Bitmap bitmap)
	{
		File file = new File(path, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// 100 makes no difference here, since PNG is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The text of the first file (by name) in the folder whose name contains keyword, or "" when
	 * the folder has none.
	 */
	public static String searchFile(String keyword, String path)
	{
		// listFiles gives null when the path is not a folder or cannot be read, which leads to "".
		File[] files = new File(path).listFiles();
		if (files == null) {
			return "";
		}
		// listFiles returns no set order, so sorting by path makes the pick the same every time
		// when several names contain the keyword.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().contains(keyword)) {
				return FileUtils.readFile(file.getAbsolutePath());
			}
		}
		return "";
	}

	/**
	 * Marks the promotion at position as read in the promotion list file. The list is read as
	 * searchFile(keyword) finds it in the folder of filePath, the entry gets the given promotion
	 * and read = 1, and the list is written back to filePath. Nothing changes when there is no
	 * list or no such entry.
	 */
	public static void updateReadToFile(int position, sc_active active, String filePath, String keyword)
	{
		File file = new File(filePath);
		// The list is looked up by keyword in filePath's parent folder, so the file read need not
		// be filePath itself, while the write below always goes to filePath.
		String text = searchFile(keyword, file.getParent());
		if (text.equals("")) {
			return;
		}
		List<c_active> list = fastjson_helper.deserializeList(text, c_active.class);
		// A position out of range leaves the file untouched instead of throwing.
		if (list == null || position < 0 || position >= list.size()) {
			return;
		}
		c_active item = list.get(position);
		item.setScActive(active);
		item.setRead(1);
		// The whole list is written back, replacing the file's content, not only the changed
		// entry.
		saveActives(list, filePath);
	}

	/** Writes the promotion list to filePath as JSON in UTF-8, in place of what it held. */
	public static void saveActives(List<c_active> list, String filePath)
	{
		Writer writer = null;
		try {
			// FileOutputStream opens the file truncated, so its earlier content is gone before the
			// new JSON is written.
			writer = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
			writer.write(fastjson_helper.serialize(list));
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
