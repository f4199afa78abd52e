/*
 * Reads rows from a caller-supplied database and SQL into tb_cars objects, appending them to the
 * given list and returning its new size.
 */
package com.melsator.txapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.model.tb_cars;

import java.util.ArrayList;

public class DBCars 
{
	public final String m_tableName = "tb_cars";
	public DBCars(){}
	
	public int Query( SQLiteDatabase db, String sql, ArrayList<tb_cars> rs )
	{
		Cursor c = db.rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			tb_cars obj = new tb_cars();
			// The row key _id goes to setId, while the column named id goes to setCar_id; the SQL
			// must return both, plus parentid, parentname and name.
			obj.setId( c.getInt(c.getColumnIndex("_id")) );
			obj.setCar_id( c.getString(c.getColumnIndex("id")) );
			obj.setParentid( c.getString(c.getColumnIndex("parentid")) );
			obj.setParentname( c.getString(c.getColumnIndex("parentname")) );
			obj.setName( c.getString(c.getColumnIndex("name")) );
			rs.add(obj);
		}
		c.close();
		
		return rs.size();
	}


	
}
