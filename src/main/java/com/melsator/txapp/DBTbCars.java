/*
 * Reads rows from a caller-supplied SELECT into TXTbCars objects, mapping the _id column to id and
 * the id column to car_id.
 */
package com.melsator.txapp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBTbCars 
{
	public final String m_tableName = "tb_cars";
	
    public DBTbCars()
    {
    	
    }    
    
    /**
     * Appends to rs and returns its total size, which includes any items it already held.
     */
    public int Query(SQLiteDatabase db, String strSql,ArrayList<TXTbCars> rs)
    {
    	Cursor c = db.rawQuery(strSql, null);
    	
    	while (c.moveToNext()) 
        {
    		TXTbCars obj = new TXTbCars();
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
