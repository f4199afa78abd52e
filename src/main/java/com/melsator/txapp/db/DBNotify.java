/*
 * Persists notifications in tb_notify through the shared database from
 * TXApplication.GetApp().GetUDBW(). Insert stores one tb_notify row. Query, query_notify_last and
 * QueryNotifyPage each rebuild tb_notify objects with the same column-by-column copy, so a new
 * column has to be added to all three readers and to Insert. query_notify_new_count counts rows at
 * notify_status 0, and the two update methods set notify_status to 1.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.tb_notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBNotify {

	public final String m_tableName = "tb_notify";

	public DBNotify() {
	}

	/**
	 * Writes every notify field and leaves _id to the table. Returns -1 when insert yields a
	 * negative row id, and 0 otherwise.
	 */
	public int Insert(tb_notify obj) {

		ContentValues cv = new ContentValues();
		cv.put("notify_id", obj.getNotify_id());
		cv.put("notify_image", obj.getNotify_image());
		cv.put("notify_text", obj.getNotify_text());
		cv.put("notify_text_image", obj.getNotify_text_image());
		cv.put("notify_title", obj.getNotify_title());
		cv.put("notify_sub_title", obj.getNotify_sub_title());
		cv.put("notify_time", obj.getNotify_time());
		cv.put("notify_type", obj.getNotify_type());
		cv.put("notify_button_text", obj.getNotify_button_text());
		cv.put("notify_action", obj.getNotify_action());
		cv.put("notify_action_params", obj.getNotify_action_params());
		cv.put("notify_status", obj.getNotify_status());
		cv.put("notify_comment", obj.getNotify_comment());

		return TXApplication
				.GetApp()
				.GetUDBW()
				.insert(m_tableName, null, cv) < 0 ? -1 : 0;
	}

	/**
	 * Executes the caller's SQL without bind arguments, so the result set must contain every
	 * column read below. _id is not copied into the objects. Returns rs.size(), which includes
	 * items already in the list before the call.
	 */
	public int Query(String sql, List<tb_notify> rs) {

		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while (c.moveToNext()) {

			tb_notify obj = new tb_notify();
			obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
			obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
			obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
			obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
			obj.setNotify_text_image(c.getString(c
					.getColumnIndex("notify_text_image")));
			obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
			obj.setNotify_sub_title(c.getString(c
					.getColumnIndex("notify_sub_title")));
			obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
			obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
			obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
			obj.setNotify_action_params(c.getString(c
					.getColumnIndex("notify_action_params")));
			obj.setNotify_button_text(c.getString(c
					.getColumnIndex("notify_button_text")));
			obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));

			rs.add(obj);

		}

		c.close();
		return rs.size();

	}

	/**
	 * count(_id) always produces exactly one row, so the loop runs once. An empty table, or one
	 * with no status 0 rows, gives 0.
	 */
	public int query_notify_new_count() {
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		String sql = String
				.format("select count(_id) as count_id from tb_notify where notify_status=%d",
						0);

		int rc = 0;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			rc = c.getInt(c.getColumnIndex("count_id"));
		}
		c.close();
		return rc;
	}

	/**
	 * Fills the caller's object from the first row of a descending notify_time sort, which is the
	 * latest notification. On an empty table obj is left untouched. The method returns 1 whether
	 * or not a row was found, so the result cannot show emptiness.
	 */
	public int query_notify_last(tb_notify obj) {
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		String sql = "select * from tb_notify order by notify_time desc";

		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
			obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
			obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
			obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
			obj.setNotify_text_image(c.getString(c
					.getColumnIndex("notify_text_image")));
			obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
			obj.setNotify_sub_title(c.getString(c
					.getColumnIndex("notify_sub_title")));
			obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
			obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
			obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
			obj.setNotify_action_params(c.getString(c
					.getColumnIndex("notify_action_params")));
			obj.setNotify_button_text(c.getString(c
					.getColumnIndex("notify_button_text")));
			obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));

		}

		c.close();

		return 1;
	}

	/**
	 * Five notifications per page. Page index 1 gives a limit of 5 * 2 = 10, the ten newest rows
	 * by _id, which covers pages 0 and 1 together rather than page 1 alone.
	 */
	public List<tb_notify> QueryNotifyPage(int parPageIndex) {

		int page_count = 5;// 每页的消息条数
		List<tb_notify> list = new ArrayList<tb_notify>();
		int _limit = page_count * (parPageIndex + 1);

		String sql = String.format(
				"select * from tb_notify order by _id desc limit %d", _limit);
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while (c.moveToNext()) {
			tb_notify obj = new tb_notify();
			obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
			obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
			obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
			obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
			obj.setNotify_text_image(c.getString(c
					.getColumnIndex("notify_text_image")));
			obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
			obj.setNotify_sub_title(c.getString(c
					.getColumnIndex("notify_sub_title")));
			obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
			obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
			obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
			obj.setNotify_action_params(c.getString(c
					.getColumnIndex("notify_action_params")));
			obj.setNotify_button_text(c.getString(c
					.getColumnIndex("notify_button_text")));
			obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));

			list.add(obj);

		}

		c.close();

		// After reversal the oldest of the loaded rows comes first and the newest comes last.
		Collections.reverse(list);

		return list;
	}

	/**
	 * Sets status 1 on each row whose notify_id matches the bound argument. execSQL gives no row
	 * count, so this returns 0 however many rows matched, including none.
	 */
	public int updateMessageReaded(String notify_id) {
		String sql = String
				.format("update tb_notify set notify_status=%d where notify_id=?",
						1);
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[] { String.valueOf(notify_id) });

		return 0;
	}

	/**
	 * Moves every status 0 row to status 1 in one statement and returns 0.
	 */
	public int updateMessageReadedAll() {
		String sql = String
				.format("update tb_notify set notify_status=%d where notify_status=%d",
						1,
						0);
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		db.execSQL(sql);

		return 0;
	}

}
