/*
 * Keeps one summary row per conversation in tb_message_last, identified by user_id_main and
 * user_id_chat. Each row holds the other party's display details, the latest message with its
 * time, and a counter of new messages. Insert adds a row without checking for the pair;
 * IsRecordRepeat can test for it beforehand. Update raises the counter by one,
 * UpdateResetNewMessage sets it to 0, and ResetNewMessageCount clears it without changing anything
 * else. All methods use the database from TXApplication.GetApp().GetUDBW().
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.model.tb_LastMessage;

import java.util.List;

public class DBLastMessage {
	
	private final String m_tableName = "tb_message_last";
	
	public DBLastMessage(){}
	
	/**
	 * message_count_new is written as obj holds it, so the counter of a new row starts at whatever
	 * value the caller set.
	 */
	public int Insert(  tb_LastMessage obj )
	{
		ContentValues cv = new ContentValues();
		cv.put("user_id_main", obj.getUser_id_main()); 
		cv.put("user_id_chat", obj.getUser_id_chat());  
		cv.put("chat_user_type", obj.getChat_user_type());
		cv.put("chat_comment_name", obj.getChat_comment_name());
		cv.put("chat_sex", obj.getChat_sex());
		cv.put("chat_mobile", obj.getChat_mobile());
		cv.put("chat_head_photo", obj.getChat_head_photo());
		cv.put("message", obj.getMessage());
		cv.put("message_time", obj.getMessage_time());
		cv.put("message_count_new", obj.getMessage_count_new());
		if( TXApplication.GetApp().GetUDBW().insert( m_tableName, null, cv ) < 0 )
			return -1;

		return 0;
	}
	
	
	
	/**
	 * The SQL must return _id and the ten columns read here; rows are appended to rs, and the
	 * returned size counts earlier entries too.
	 */
	public int Query( String sql, List<tb_LastMessage> rs )
	{
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			tb_LastMessage obj = new tb_LastMessage();
			obj.setId( c.getInt(c.getColumnIndex("_id")) );
			obj.setUser_id_main( c.getString(c.getColumnIndex("user_id_main")) );
			obj.setUser_id_chat( c.getString(c.getColumnIndex("user_id_chat")) );
			obj.setChat_user_type( c.getInt(c.getColumnIndex("chat_user_type")) );
			obj.setChat_comment_name( c.getString(c.getColumnIndex("chat_comment_name")) );
			obj.setChat_sex( c.getString(c.getColumnIndex("chat_sex")) );
			obj.setChat_mobile( c.getString(c.getColumnIndex("chat_mobile")) );
			obj.setChat_head_photo( c.getString(c.getColumnIndex("chat_head_photo")) );
			obj.setMessage( c.getString(c.getColumnIndex("message")) );
			obj.setMessage_time( c.getLong(c.getColumnIndex("message_time")) );
			obj.setMessage_count_new( c.getInt(c.getColumnIndex("message_count_new")) );
			rs.add(obj);
		}
		c.close();
		
		return rs.size();
	}
	
	public int UpdatePhotoNameSex(String user_id, sc_user_detail user_model)
	{
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		// Matches on user_id_chat alone, so the new photo, sex and name reach that user's rows
		// under every main user; returns 1 in all cases.
		String format = "update '%s' set chat_head_photo=?, chat_sex=?, chat_comment_name=? where user_id_chat=? ";
		String sql = String.format( format, 
							tb_LastMessage.tablename );
		
		db.execSQL(sql, new Object[]{ user_model.getHead_photo(),
							user_model.getUser_sex(),
							user_model.getUser_name(),
							user_id });
		return 1;
	}
	
	
	public int Update(  tb_LastMessage obj )
	{
		// message_time and chat_user_type are formatted into the SQL text while the other values
		// are bound; message_count_new adds one to the stored value, so 3 becomes 4 on each call.
		String sql = String.format("update tb_message_last set chat_sex=?, chat_mobile=?, chat_head_photo=?, chat_comment_name=?, message=?, message_time='%s', message_count_new=message_count_new+1, chat_user_type=%d", 
				obj.getMessage_time(), obj.getChat_user_type());
		// The WHERE clause is appended after formatting, so its two placeholders follow the five
		// in the SET list, and the bind array must keep that order: five fields, then the main id,
		// then the chat id.
		sql = String.format( "%s where user_id_main=? and user_id_chat=?", sql );
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[]{ obj.getChat_sex(), obj.getChat_mobile(), obj.getChat_head_photo(), obj.getChat_comment_name(), obj.getMessage(),
				obj.getUser_id_main(), obj.getUser_id_chat() });
		return 0;

	}
	
	public int UpdateResetNewMessage(  tb_LastMessage obj )
	{
		// Same statement as Update except that message_count_new is set to 0, so the row ends with
		// no new messages.
		String sql = String.format("update tb_message_last set chat_sex=?, chat_mobile=?, chat_head_photo=?, chat_comment_name=?, message=?, message_time='%s', message_count_new=0, chat_user_type=%d", 
				obj.getMessage_time(), obj.getChat_user_type());
		sql = String.format( "%s where user_id_main=? and user_id_chat=?", sql );
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[]{ obj.getChat_sex(), obj.getChat_mobile(), obj.getChat_head_photo(), obj.getChat_comment_name(), obj.getMessage(),
				obj.getUser_id_main(), obj.getUser_id_chat() });
		return 0;
	}
	
	/**
	 * True when a summary row for this pair of main and chat user already exists.
	 */
	public boolean IsRecordRepeat( tb_LastMessage obj )
	{
		String sql = "SELECT _id FROM tb_message_last WHERE user_id_main=? and user_id_chat=?";
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql,
				new String[]{ String.valueOf(obj.getUser_id_main()), String.valueOf(obj.getUser_id_chat()) });
		boolean exists = true;
		if(c.isAfterLast())
		{
			exists = false;
		}
		c.close();
		return exists;
	}
	
	public int ResetNewMessageCount(String main_user_id, String chat_user_id)
	{
		// Touches only the counter and leaves the message text and time as they are.
		String sql = "update tb_message_last set message_count_new=0 where user_id_main=? and user_id_chat=?";
		
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[]{ main_user_id, chat_user_id });
		return 0;
	}
	
	public int delete(String id)
	{
		// The main user id comes from TXApplication.GetApp().GetUser(), so only the current user's
		// conversation with the chat user id is removed.
		String sql = "delete from tb_message_last where user_id_main=? and user_id_chat=?";
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		db.execSQL(sql, new Object[]{ TXApplication.GetApp().GetUser().getId(), id });
		return 0;
	}

}
