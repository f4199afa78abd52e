/*
 * Keeps the contact list in tb_contacts as rows identified by a pair of user_id_main and
 * user_id_contact, on the database returned by TXApplication.GetApp().GetUDBW(). Insert checks
 * IsRecordRepeat first, so a pair is written only when no row with it exists yet. Update and
 * Delete find rows by the same pair, and Query maps the rows of caller-written SQL into
 * tb_Contacts objects. Changing the details of a stored contact therefore needs Update, because
 * Insert leaves an existing row alone.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.tb_Contacts;

import java.util.List;

public class DBContacts {

	private final String m_tableName = "tb_contacts";
	
	public DBContacts(){}
	
	/**
	 * Returns 0 when the pair already exists, without touching the stored row, and also after a
	 * successful insert; -1 only when the insert reports failure.
	 */
	public int Insert(  tb_Contacts obj )
	{
		if( IsRecordRepeat( obj ) )
			return 0;

		ContentValues cv = new ContentValues();
		cv.put("user_id_main", obj.getUser_id_main()); //主用户id
		cv.put("user_id_contact", obj.getUser_id_contact()); //联系人id
		cv.put("add_date_time", obj.getAdd_date_time());
		cv.put("status", obj.getStatus());
		cv.put("real_name", obj.getReal_name());
		cv.put("comment_name", obj.getComment_name());
		cv.put("mobile", obj.getMobile());
		cv.put("sex", obj.getSex());
		cv.put("user_type", obj.getUser_type());
		cv.put("contact_group", obj.getContact_group());
		// The photo goes into head_photo_contact, the same column that Query reads and Update
		// writes.
		cv.put("head_photo_contact", obj.getHead_Photo());
		if( TXApplication.GetApp().GetUDBW().insert( m_tableName, null, cv ) < 0 )
			return -1;
		return 0;
	}
	
	
	/**
	 * Takes the pair from a tb_Contacts object; returns true when at least one row with both ids
	 * exists.
	 */
	public boolean IsRecordRepeat( tb_Contacts obj )
	{
		String sql = String.format("SELECT _id FROM %s WHERE user_id_main=? and user_id_contact=?", 
								m_tableName );
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql,
				new String[]{ String.valueOf(obj.getUser_id_main()), String.valueOf(obj.getUser_id_contact()) });
		boolean exists = true;
		if(c.isAfterLast())
		{
			exists = false;
		}
		c.close();
		return exists;
	}
	
	/**
	 * Same check as the overload above, for callers that hold only the two ids.
	 */
	public boolean IsRecordRepeat( String id_main, String id_contact )
	{
		String sql = String.format("SELECT _id FROM %s WHERE user_id_main=? and user_id_contact=?", 
								m_tableName );
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql,
				new String[]{ String.valueOf(id_main), String.valueOf(id_contact) });
		boolean exists = true;
		if(c.isAfterLast())
		{
			exists = false;
		}
		c.close();
		return exists;
	}
	
	/**
	 * The SQL must select _id and the eleven other columns read here; rows are appended to rs, and
	 * the returned size includes earlier entries.
	 */
	public int Query( String sql, List<tb_Contacts> rs )
	{
		Cursor c = TXApplication.GetApp().GetUDBW().rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			tb_Contacts obj = new tb_Contacts();
			obj.setId( c.getInt(c.getColumnIndex("_id")) );
			obj.setUser_id_main( c.getString(c.getColumnIndex("user_id_main")) );
			obj.setUser_id_contact( c.getString(c.getColumnIndex("user_id_contact")) );
			obj.setAdd_date_time( c.getString(c.getColumnIndex("add_date_time")) );
			obj.setStatus( c.getInt(c.getColumnIndex("status")) );
			obj.setReal_name( c.getString(c.getColumnIndex("real_name")) );
			obj.setComment_name( c.getString(c.getColumnIndex("comment_name")) );
			obj.setMobile( c.getString(c.getColumnIndex("mobile")) );
			obj.setSex( c.getString(c.getColumnIndex("sex")) );
			obj.setUser_type( c.getInt(c.getColumnIndex("user_type")) );
			obj.setContact_group( c.getString(c.getColumnIndex("contact_group")) );
			obj.setHead_Photo( c.getString(c.getColumnIndex("head_photo_contact")) );
			rs.add(obj);
		}
		c.close();
		
		return rs.size();
	}
	

	
	/**
	 * Rows are matched by both user_id_main and user_id_contact, so only this main user's row for
	 * that contact is rewritten. The method returns 0 even when no row matched.
	 */
	public int Update( tb_Contacts obj )
	{
		// Every column is written again, so whatever obj holds, set or not, replaces the stored
		// values.
		ContentValues cv = new ContentValues();
		cv.put("user_id_main", obj.getUser_id_main()); //主用户id
		cv.put("user_id_contact", obj.getUser_id_contact()); //联系人id
		cv.put("add_date_time", obj.getAdd_date_time());
		cv.put("status", obj.getStatus());
		cv.put("real_name", obj.getReal_name());
		cv.put("comment_name", obj.getComment_name());
		cv.put("mobile", obj.getMobile());
		cv.put("sex", obj.getSex());
		cv.put("user_type", obj.getUser_type());
		cv.put("contact_group", obj.getContact_group());
		cv.put("head_photo_contact", obj.getHead_Photo());
		
		SQLiteDatabase db =  TXApplication.GetApp().GetUDBW();
		int affected = db.update( m_tableName, cv, "user_id_main = ? and user_id_contact = ?",
				new String[]{ String.valueOf(obj.getUser_id_main()), obj.getUser_id_contact() } );
		if( affected < 0 )
			return -1;
		else
			return 0;
	}
	
	
	/**
	 * Removes only the row for this pair; when no row matches, nothing is removed and 0 is still
	 * returned.
	 */
	public int Delete( String userIdMain, String userIdContact )
	{
		String condition = "user_id_main=? and user_id_contact=?";
		if( TXApplication.GetApp().GetUDBW().delete( m_tableName, condition,
				new String[]{ String.valueOf(userIdMain), String.valueOf(userIdContact) } ) < 0 )
			return -1;

		return 0;
	}

}
