/*
 * Records visited addresses in tb_address_log. Insert asks IsRecordRepeat first and writes a row
 * stamped with the current time only when the poi_id is not yet stored. Query turns the results of
 * any SELECT back into TXAddress objects.
 */
package com.melsator.txapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTbAddressLog 
{    
    public int Insert(SQLiteDatabase dbRead,TXAddress obj)
    {  
    	// Returns 0 both when the poi_id already exists, in which case nothing is written, and
    	// when the insert succeeds. It returns -1 only when SQLiteDatabase.insert reports a
    	// negative row id.
    	if ( !IsRecordRepeat(dbRead, obj) )
	  	 {
		    ContentValues cv = new ContentValues();
		    cv.put("poi_id", obj.getPoiId() );
		    cv.put("province", obj.getProvinceName() );
		    cv.put("city", obj.getCityName() );
		    cv.put("title", obj.getTitle() );
		    cv.put("address", obj.getStreet() );
		    cv.put("lng", obj.getLongitude() );
		    cv.put("lat", obj.getLatitude() );
		    cv.put("datetime", TXCommon.GetCurrDateTime() );

		    long row = dbRead.insert("tb_address_log", null, cv);
		    if (row < 0)
		    	return -1;
	  	 }
    	
    	return 0;
    }
        
    /**
     * True when at least one row already has the same poi_id.
     */
    public boolean IsRecordRepeat(SQLiteDatabase dbRead,TXAddress obj)
    {
    	String sql = "SELECT _id FROM tb_address_log WHERE poi_id=?";
    			
    	Cursor c = dbRead.rawQuery(sql,new String[] {obj.getPoiId()});
		
		// 空结果集时 isAfterLast 为 true
		boolean rc = true;
		if ( c.isAfterLast() )
			rc = false;

		c.close();
		return rc;
    }
        
    
    /**
     * Appends to rs without clearing it and returns rs.size(), so a list already holding 2 items
     * plus 3 matched rows returns 5. strSql must select the poi_id, province, city, title,
     * address, lng and lat columns.
     */
    public int Query(SQLiteDatabase dbRead,String strSql,ArrayList<TXAddress> rs)
    {
    	Cursor c = dbRead.rawQuery(strSql, null);
    	
    	while (c.moveToNext()) 
        {
    		TXAddress obj = new TXAddress();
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
