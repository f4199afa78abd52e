/*
 * Keeps login records in tb_login, each with a status and a user_id. UpdateByStatus sets status 0
 * on every row, so running it before an Insert with status 1 leaves that inserted row as the only
 * one QueryStatus can return.
 */
package com.melsator.txapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTbLogin {

	private final String m_tableName = "tb_login";

	public DBTbLogin() 
	{
	
	}

	public int Insert(SQLiteDatabase db, TXTbLogin obj) 
	{
		int rc = 0;
		 
		ContentValues cv = new ContentValues();
		cv.put("status", obj.getStatus());
		cv.put("user_id", obj.getUser_id());

		// status is written into the SQL text, while user_id is bound through the ? placeholder.
		String sql = String.format(
				"insert into %s(status,user_id) values ( %s,?)",
				m_tableName, obj.getStatus());

		db.execSQL(sql, new Object[] { obj.getUser_id() });
		return rc;
	}

	public int UpdateByStatus(SQLiteDatabase db) {
		int rc = 0;

		String sql = String.format("update %s set status = 0 ", m_tableName);
		db.execSQL(sql);
		return rc;
	}

	/**
	 * Appends to list and returns its total size, including earlier items.
	 */
	public int Query(SQLiteDatabase db, String strSql,
			ArrayList<TXTbLogin> list) 
	{

		Cursor c = db.rawQuery(strSql, null);
		while (c.moveToNext()) {
			TXTbLogin obj = new TXTbLogin();
			obj.setStatus(c.getInt(c.getColumnIndex("status")));
			obj.setUser_id(c.getString(c.getColumnIndex("user_id")));
			list.add(obj);
		}
		c.close();
		return list.size();
	}

	/**
	 * Returns the user_id of the last status-1 row the cursor visits, or null when no such row
	 * exists.
	 */
	public String QueryStatus(SQLiteDatabase db) 
	{
		String user_id = null;

		String sql = String.format("select * from %s where status = 1",
				m_tableName);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) 
		{
			user_id = c.getString(c.getColumnIndex("user_id"));
		}
		c.close();

		return user_id;
	}

}
