/*
 * Tracks which user is logged in through the status column of tb_login, on a database the caller
 * passes in. QueryStatus returns the user_id of a row with status 1. UpdateByStatus sets status to
 * 0 on every row, so calling it before Insert with status 1 leaves the new row as the only active
 * one.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.model.tb_Login;

import java.util.ArrayList;

public class DBLogin {

	private final String m_tableName = "tb_login";

	public DBLogin()
	{
		
	}
	
	public int Insert(SQLiteDatabase db, tb_Login obj )
	{
		ContentValues cv = new ContentValues();
		cv.put("status", obj.getStatus());
		cv.put("user_id", obj.getUser_id());
		
		String format = " insert into %s(status,user_id) values ( %s,?)";
		// status is formatted into the SQL text through %s, while user_id is bound to the
		// placeholder.
		String sql = String.format(format, m_tableName, obj.getStatus());
		db.execSQL(sql, new Object[]{ obj.getUser_id() });
		return 0;
	}
	
	
	
	
	public int UpdateByStatus(SQLiteDatabase db )
	{
		
		// No WHERE clause, so every row in the table gets status 0.
		String format = " update %s set status = 0 ";
		String str = String.format(format, m_tableName);
		db.execSQL(str);
		return 0;
	}
	
	public int Query( SQLiteDatabase db, String sql, ArrayList<tb_Login> rs )
	{
		Cursor cursor = db.rawQuery(sql, null );
		while ( cursor.moveToNext() )
		{
			tb_Login obj = new tb_Login();
			obj.setStatus( cursor.getInt(cursor.getColumnIndex("status")) );
			obj.setUser_id( cursor.getString(cursor.getColumnIndex("user_id")) );
			rs.add(obj);
		}
		cursor.close();
		
		return rs.size();
	}
	
	public String QueryStatus( SQLiteDatabase db )
	{
		String user_id = null;
		
		String format = "select * from %s where status = 1";
		String sql = String.format(format, m_tableName);
		Cursor cursor = db.rawQuery(sql, null );
		// When several rows have status 1, the loop keeps the user_id of the last row the cursor
		// returns; with none, the result is null.
		while ( cursor.moveToNext() )
		{
			user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		}
		cursor.close();
		
		if(user_id != null)
		{
			return user_id;
		}
		else
		{
			return null;
		}
	}
	
}
