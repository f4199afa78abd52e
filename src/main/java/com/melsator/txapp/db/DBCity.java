/*
 * Turns the result rows of caller-written SQL on a caller-supplied database into tb_city objects
 * and appends them to the given list.
 */
package com.melsator.txapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.model.tb_city;

import java.util.ArrayList;

public class DBCity 
{
	public final String m_tableName = "tb_city";
	public DBCity(){}
	
	public int Query( SQLiteDatabase db, String sql, ArrayList<tb_city> rs )
	{
		Cursor c = db.rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			tb_city obj = new tb_city();
			// The id column feeds setCity_id, and level is read as an integer while the rest are
			// read as strings, so the SQL has to select all seven columns.
			obj.setCity_id( c.getString(c.getColumnIndex("id")) );
			obj.setProvince( c.getString(c.getColumnIndex("province")) );
			obj.setCity( c.getString(c.getColumnIndex("city")) );
			obj.setDistrict( c.getString(c.getColumnIndex("district")) );
			obj.setFirstletter( c.getString(c.getColumnIndex("firstletter")) );
			obj.setLevel( c.getInt(c.getColumnIndex("level")) );
			obj.setComment(c.getString(c.getColumnIndex("comment")));
			rs.add(obj);
		}
		c.close();
		
		// The count includes any entries rs held before the call.
		return rs.size();
	}


	
}
