/*
 * Stores picked addresses in the tb_address_log table and reads them back as c_address objects,
 * always on a database handle the caller passes in. Insert first calls IsRecordRepeat, so each
 * poi_id is written at most once, and stamps the new row with the current time from TXCommon.
 * Query maps the rows of caller-written SQL onto new objects.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.model.c_address;
import com.melsator.txapp.utils.TXCommon;

import java.util.ArrayList;

public class DBAddressLog 
{
	public DBAddressLog(){}
	
	/**
	 * Returns 0 both when the row is written and when a row with the same poi_id already exists,
	 * so a skipped duplicate looks like a success; -1 only when the insert reports failure.
	 */
	public int Insert( SQLiteDatabase db, c_address obj )
	{
		if( IsRecordRepeat( db, obj ) )
			return 0;
			

		ContentValues cv = new ContentValues();
		cv.put("poi_id", obj.getPoiId());
		cv.put("province", obj.getProvinceName());
		cv.put("city", obj.getCityName());
		cv.put("title", obj.getTitle());
		cv.put("address", obj.getStreet());
		cv.put("lng", obj.getLongitude());
		cv.put("lat",  obj.getLatitude());
		cv.put("datetime",  TXCommon.GetCurrDateTime());
		if( db.insert( "tb_address_log", null, cv ) < 0 )
			return -1;

		return 0;
	}
	
	
	public boolean IsRecordRepeat( SQLiteDatabase db, c_address obj )
	{
		String id = obj.getPoiId();
		String sql = "SELECT _id FROM tb_address_log WHERE poi_id=?";
		Cursor c = db.rawQuery(sql, new String[]{ id } );
		boolean exists = true;
		// an empty result leaves the cursor after the last row
		if(c.isAfterLast())
		{
			exists = false;
		}
		c.close();
		return exists;
	}
	
	/**
	 * Appends to rs rather than replacing it, and the returned size also counts entries the list
	 * held before the call.
	 */
	public int Query( SQLiteDatabase db, String sql, ArrayList<c_address> rs )
	{
		Cursor c = db.rawQuery(sql, null);
		while ( c.moveToNext() )
		{
			c_address obj = new c_address();
			obj.setPoiId( c.getString(c.getColumnIndex("poi_id")) );
			obj.setProvinceName( c.getString(c.getColumnIndex("province")) );
			obj.setCityName( c.getString(c.getColumnIndex("city")) );
			obj.setTitle( c.getString(c.getColumnIndex("title")) );
			obj.setStreet( c.getString(c.getColumnIndex("address")) );
			obj.setLongitude( c.getDouble(c.getColumnIndex("lng")) );
			obj.setLatitude( c.getDouble(c.getColumnIndex("lat")) );
			rs.add(obj);
		}
		c.close();
		
		return rs.size();
	}

}
