/*
 * Stores and reads chat messages in the tb_message table of the SQLiteDatabase returned by
 * TXApplication.GetApp().GetUDBW(), which each method fetches on every call instead of holding it.
 * Insert writes one row from a tb_message, Query and QueryMessagePage map cursor rows back into
 * tb_message objects, and UpdateReadMessageRecv moves the unread incoming rows of one conversation
 * to read. QueryMessagePage also converts each row into a c_message for display. A conversation is
 * keyed by the pair user_id_main and user_id_chat.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_message_params;
import com.melsator.txapp.model.tb_message;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DBMessage {

	private final String m_tableName = "tb_message";

	public DBMessage() {
	}

	/**
	 * Copies every field except the id, so the table assigns _id. Returns -1 when
	 * SQLiteDatabase.insert reports failure with a negative row id, and 0 otherwise.
	 */
	public int Insert(tb_message obj) {

		ContentValues cv = new ContentValues();
		cv.put("user_id_main", obj.getUser_id_main());
		cv.put("user_id_chat", obj.getUser_id_chat());
		cv.put("message", obj.getMessage());
		cv.put("message_time", obj.getMessage_time());
		cv.put("message_read_time", obj.getMessage_read_time());
		cv.put("message_type", obj.getMessage_type());
		cv.put("message_status", obj.getMessage_status());
		cv.put("message_direction", obj.getMessage_direction());
		cv.put("message_params_id", obj.getMessage_params_id());
		cv.put("message_params", obj.getMessage_params());

		return TXApplication
				.GetApp()
				.GetUDBW()
				.insert(m_tableName, null, cv) < 0 ? -1 : 0;
	}

	/**
	 * Runs the caller's SQL with no bind arguments and appends one tb_message per row, so the
	 * select must return every column read below. The return value is rs.size(), which also counts
	 * entries that were already in rs before the call.
	 */
	public int Query(String sql, ArrayList<tb_message> rs) {

		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while (c.moveToNext()) {

			tb_message obj = new tb_message();
			obj.setId(c.getInt(c.getColumnIndex("_id")));
			obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
			obj.setUser_id_chat(c.getString(c.getColumnIndex("user_id_chat")));
			obj.setMessage(c.getString(c.getColumnIndex("message")));
			obj.setMessage_time(c.getLong(c.getColumnIndex("message_time")));
			obj.setMessage_read_time(c.getLong(c
					.getColumnIndex("message_read_time")));
			obj.setMessage_type(c.getInt(c.getColumnIndex("message_type")));
			obj.setMessage_status(c.getInt(c.getColumnIndex("message_status")));
			obj.setMessage_direction(c.getInt(c
					.getColumnIndex("message_direction")));
			obj.setMessage_params_id(c.getString(c
					.getColumnIndex("message_params_id")));
			obj.setMessage_params(c.getString(c
					.getColumnIndex("message_params")));

			rs.add(obj);

		}

		c.close();
		return rs.size();

	}

	/**
	 * Only rows still at status 0 with direction 0 for the given pair get status 1 and the current
	 * time as read time. The two ids are bound as arguments, while the two constants are formatted
	 * into the where clause. The result is -1 only for a negative update count and 0 otherwise, so
	 * the number of changed rows is not reported.
	 */
	public int UpdateReadMessageRecv(String parUserIDMain, String parUserIDChat) {

		ContentValues cv = new ContentValues();
		cv.put("message_status", 1);
		cv.put("message_read_time", System.currentTimeMillis());

		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		String sql = String
				.format(
						"message_status=%d and user_id_main=? and user_id_chat=? and message_direction=%d",
						0, 0);
		return db.update(m_tableName, cv, sql, new String[] {
				String.valueOf(parUserIDMain), String.valueOf(parUserIDChat) }) < 0 ? -1 : 0;
	}

	public List<c_message> QueryMessagePage(String parUserIDMain,
			String parUserIDChat, int parPageIndex) {
		int page_count = 20;// 每页的消息条数
		List<c_message> list = new LinkedList<c_message>();
		// loads every message from the newest up to the end of the given page
		int _limit = page_count * (parPageIndex + 1);

		// Rows come newest first by _id. For page index 2 the limit is 20 * 3 = 60, so the last 60
		// messages of the conversation are read.
		String sql = String
				.format("select * from tb_message where user_id_main=? and user_id_chat=? order by _id desc limit %d",
						_limit);
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql,
				new String[] { String.valueOf(parUserIDMain), String.valueOf(parUserIDChat) });
		while (c.moveToNext()) {
			tb_message obj = new tb_message();
			obj.setId(c.getInt(c.getColumnIndex("_id")));
			obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
			obj.setUser_id_chat(c.getString(c.getColumnIndex("user_id_chat")));
			obj.setMessage(c.getString(c.getColumnIndex("message")));
			obj.setMessage_time(c.getLong(c.getColumnIndex("message_time")));
			obj.setMessage_read_time(c.getLong(c
					.getColumnIndex("message_read_time")));
			obj.setMessage_type(c.getInt(c.getColumnIndex("message_type")));
			obj.setMessage_status(c.getInt(c.getColumnIndex("message_status")));
			obj.setMessage_direction(c.getInt(c
					.getColumnIndex("message_direction")));
			obj.setMessage_params_id(c.getString(c
					.getColumnIndex("message_params_id")));
			obj.setMessage_params(c.getString(c
					.getColumnIndex("message_params")));

			c_message chat = new c_message();
			chat.setMessage_type(obj.getMessage_type());
			chat.setMessage_direction(obj.getMessage_direction());
			chat.setMessage_text(obj.getMessage());
			chat.setMessage_time(obj.getMessage_time());
			chat.setMessage_params_id(obj.getMessage_params_id());
			// The stored message_params text is parsed as JSON back into a c_message_params
			// object, while message_params_id is copied across separately.
			c_message_params message_params = fastjson_helper.deserialize(
					obj.getMessage_params(), c_message_params.class);
			chat.setMessage_params(message_params);
			list.add(chat);

		}

		c.close();

		// Reversing the newest-first cursor order yields oldest-first, so the list reads
		// chronologically with the newest message last.
		Collections.reverse(list);

		return list;

	}

}
