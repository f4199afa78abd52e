/*
 * Keeps broadcast notifications in the tb_broadcast table of the database returned by
 * TXApplication.GetApp().GetUDBW() and turns its rows into tb_notify objects. notify_status works
 * as a flag: rows with 0 are counted by query_broadcast_new_count, and the two update methods
 * change it to 1, either for one notify_id or for every row still at 0. Rows are read back in
 * three ways: by caller-written SQL in Query, as the single newest row by notify_time in
 * query_broadcast_last, or as a growing window of the newest rows by _id in QueryNotifyPage.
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

public class DBBroadcast 
{
	/**
	 * Table name shared by every statement in this class.
	 */
	public final String m_tableName = "tb_broadcast";
	public DBBroadcast(){}
	
	/**
	 * Writes every field of obj as a new row with no check on notify_id, so the same id can be
	 * stored more than once; returns -1 when the insert reports failure, else 0.
	 */
	public int Insert( tb_notify obj )
	{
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
		if( TXApplication.GetApp().GetUDBW().insert( m_tableName, null, cv ) < 0 )
			return -1;

		return 0;
	}
	
	
	/**
	 * The SQL must return all thirteen columns read below; rows are appended to rs, and the
	 * returned size includes entries present before the call.
	 */
	public int Query( String sql, List<tb_notify> rs )
	{
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			tb_notify obj = new tb_notify();
			obj.setNotify_id( c.getString(c.getColumnIndex("notify_id")) );
			obj.setNotify_time( c.getLong(c.getColumnIndex("notify_time")) );
			obj.setNotify_image( c.getString(c.getColumnIndex("notify_image")) );
			obj.setNotify_text( c.getString(c.getColumnIndex("notify_text")) );
			obj.setNotify_text_image( c.getString(c.getColumnIndex("notify_text_image")) );
			obj.setNotify_title( c.getString(c.getColumnIndex("notify_title")) );
			obj.setNotify_sub_title( c.getString(c.getColumnIndex("notify_sub_title")) );
			obj.setNotify_status( c.getInt(c.getColumnIndex("notify_status")) );
			obj.setNotify_type( c.getInt(c.getColumnIndex("notify_type")) );
			obj.setNotify_action( c.getInt(c.getColumnIndex("notify_action")) );
			obj.setNotify_action_params( c.getString(c.getColumnIndex("notify_action_params")) );
			obj.setNotify_button_text( c.getString(c.getColumnIndex("notify_button_text")) );
			obj.setNotify_comment( c.getString(c.getColumnIndex("notify_comment")) );
			rs.add(obj);
		}
		c.close();
		
		return rs.size();
	}
	
	public int query_broadcast_new_count()
	{
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		// The value 0 is formatted into the SQL text, so the count covers only rows whose
		// notify_status is 0.
		String sql = String.format("select count(_id) as count_id from " + m_tableName +
				" where notify_status=%d", 0);
		Cursor c = db.rawQuery(sql, null);
		int count_id = 0;
		// A count query yields a single row, so the loop assigns count_id once; it stays 0 if the
		// cursor comes back empty.
		while ( c.moveToNext() )
		{
			count_id = c.getInt(c.getColumnIndex("count_id"));
		}
		c.close();
		
		return count_id;
	}
	
	public int query_broadcast_last( tb_notify obj )
	{
		SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
		// Sorting by notify_time descending puts the newest notification on the first row.
		String sql = "select * from "+ m_tableName +" order by notify_time desc";
		Cursor c = db.rawQuery(sql, null);
		// only the newest row is read
		if ( c.moveToNext() )
		{
			obj.setNotify_id( c.getString(c.getColumnIndex("notify_id")) );
			obj.setNotify_time( c.getLong(c.getColumnIndex("notify_time")) );
			obj.setNotify_image( c.getString(c.getColumnIndex("notify_image")) );
			obj.setNotify_text( c.getString(c.getColumnIndex("notify_text")) );
			obj.setNotify_text_image( c.getString(c.getColumnIndex("notify_text_image")) );
			obj.setNotify_title( c.getString(c.getColumnIndex("notify_title")) );
			obj.setNotify_sub_title( c.getString(c.getColumnIndex("notify_sub_title")) );
			obj.setNotify_status( c.getInt(c.getColumnIndex("notify_status")) );
			obj.setNotify_type( c.getInt(c.getColumnIndex("notify_type")) );
			obj.setNotify_action( c.getInt(c.getColumnIndex("notify_action")) );
			obj.setNotify_action_params( c.getString(c.getColumnIndex("notify_action_params")) );
			obj.setNotify_button_text( c.getString(c.getColumnIndex("notify_button_text")) );
			obj.setNotify_comment( c.getString(c.getColumnIndex("notify_comment")) );
		}
		c.close();
		// Returns 1 whether or not a row was found; on an empty table obj keeps whatever values it
		// already had.
		return 1;
	}
	
	
	public List<tb_notify> QueryNotifyPage( int page_index )
	{
		List<tb_notify> list = new ArrayList<tb_notify>();
		int pageSize = 5;
		// The limit grows with the page: page_index 0 gives 5 rows and page_index 2 gives 15, so
		// each call returns every row up to and including that page, not just the one page.
		int limit = pageSize*(page_index+1); 
		String sql = String.format("select * from "+ m_tableName +" order by _id desc limit " + limit );
		Cursor cur = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while(cur.moveToNext())
		{
			tb_notify obj = new tb_notify();
			obj.setNotify_id( cur.getString(cur.getColumnIndex("notify_id")) );
			obj.setNotify_time( cur.getLong(cur.getColumnIndex("notify_time")) );
			obj.setNotify_image( cur.getString(cur.getColumnIndex("notify_image")) );
			obj.setNotify_text( cur.getString(cur.getColumnIndex("notify_text")) );
			obj.setNotify_text_image( cur.getString(cur.getColumnIndex("notify_text_image")) );
			obj.setNotify_title( cur.getString(cur.getColumnIndex("notify_title")) );
			obj.setNotify_sub_title( cur.getString(cur.getColumnIndex("notify_sub_title")) );
			obj.setNotify_status( cur.getInt(cur.getColumnIndex("notify_status")) );
			obj.setNotify_type( cur.getInt(cur.getColumnIndex("notify_type")) );
			obj.setNotify_action( cur.getInt(cur.getColumnIndex("notify_action")) );
			obj.setNotify_action_params( cur.getString(cur.getColumnIndex("notify_action_params")) );
			obj.setNotify_button_text( cur.getString(cur.getColumnIndex("notify_button_text")) );
			obj.setNotify_comment( cur.getString(cur.getColumnIndex("notify_comment")) );
			list.add(obj);
        }
		cur.close();
		// The query returns rows newest first by _id; reversing puts the oldest of the window
		// first, so _id 15 down to 11 becomes 11 up to 15.
		Collections.reverse(list);
		return list;
	}
	
	public int updateMessageReaded( String msg_id )
	{
		// Sets status 1 on every row with this notify_id, which is bound as a parameter; returns 0
		// however many rows changed.
		String sql = String.format("update "+ m_tableName +" set notify_status=%d where notify_id=?", 
				1 );
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[]{ msg_id });
		return 0;
	}
	
	public int updateMessageReadedAll( )
	{
		// Moves every status-0 row to 1 in one statement, after which query_broadcast_new_count
		// returns 0.
		String sql = String.format("update "+ m_tableName +" set notify_status=%d where notify_status=%d", 
				1, 0 );
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql);
		return 0;
	}
	
}
