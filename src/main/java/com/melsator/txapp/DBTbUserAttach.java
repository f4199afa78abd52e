/*
 * Keeps one tb_user_attach row per user_id for TXTbUserAttach objects on a caller-owned
 * SQLiteDatabase. Insert works as an upsert: it asks IsRecordRepeat whether user_id is already
 * stored, then either inserts a new row or passes the object to Update. Query turns the rows of a
 * caller-supplied SELECT back into objects.
 */
package com.melsator.txapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 用户附加信息表
 */
public class DBTbUserAttach
{
    private final String m_tableName = "tb_user_attach";

    public DBTbUserAttach() {

    }

    /**
     * 插入，记录已存在时更新
     *
     * @param db
     * @param obj
     * @return 成功返回0，失败返回-1
     */
    public int Insert(SQLiteDatabase db, TXTbUserAttach obj) {
        int rc = -1;
        // When user_id already exists, the object goes to Update, and Update's result becomes this
        // method's result; that result is 0 even when no row changed.
        if (!IsRecordRepeat(db, obj)) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", obj.getUser_id());
            cv.put("car_oil", obj.getCar_oil());
            cv.put("car_oil_type", obj.getCar_oil_type());
            cv.put("car_oil_price", obj.getCar_oil_price());
            cv.put("car_attach_price", obj.getCar_attach_price());

            long rcLocal = db.insert(m_tableName, null, cv);
            if (rcLocal < 0) {
                rc = -1;
            } else {
                rc = 0;
            }
        } else {
            rc = Update(db, obj);
        }
        return rc;
    }


    /**
     * 记录是否重复
     *
     * @param db
     * @param obj
     * @return 重复返回true 否则返回false
     */
    public boolean IsRecordRepeat(SQLiteDatabase db, TXTbUserAttach obj) {
        String sql = String.format("SELECT _id FROM %s WHERE user_id=?", m_tableName);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(obj.getUser_id())});
        boolean rc = true;
        // On an unmoved cursor, isAfterLast() is true only for an empty result, so any match
        // counts as a repeat.
        if (c.isAfterLast()) {
            rc = false;
        }
        c.close();
        return rc;
    }

    /**
     * 查询
     *
     * @param db
     */
    public int Query(SQLiteDatabase db, String sql, ArrayList<TXTbUserAttach> rs) {
        // Unlike DBTbUser.Query, there is no try block here: an exception from rawQuery or a
        // getter reaches the caller and skips the close below. Rows are appended to rs, so the
        // returned size includes entries rs already held.
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            TXTbUserAttach obj = new TXTbUserAttach();
            obj.setUser_id(c.getString(c.getColumnIndex("user_id")));
            obj.setCar_oil(c.getInt(c.getColumnIndex("car_oil")));
            obj.setCar_oil_type(c.getInt(c.getColumnIndex("car_oil_type")));
            obj.setCar_oil_price(c.getDouble(c.getColumnIndex("car_oil_price")));
            obj.setCar_attach_price(c.getDouble(c.getColumnIndex("car_attach_price")));
            rs.add(obj);
        }
        c.close();
        return rs.size();
    }

    /**
     * 更新
     *
     * @param db
     * @param obj
     * @return
     */
    public int Update(SQLiteDatabase db, TXTbUserAttach obj) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", obj.getUser_id());
        cv.put("car_oil", obj.getCar_oil());
        cv.put("car_oil_type", obj.getCar_oil_type());
        cv.put("car_oil_price", obj.getCar_oil_price());
        cv.put("car_attach_price", obj.getCar_attach_price());

        // The user_id column is rewritten with the same value the row is matched on, and a match
        // count of 0 still returns 0.
        long rc = db.update(m_tableName, cv, "user_id = ?", new String[]{obj.getUser_id()});
        if (rc < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * 删除
     *
     * @param db
     * @param obj
     * @return
     */
    public int Delete(SQLiteDatabase db, TXTbUserAttach obj) {
        String sql = String.format("DELETE FROM %s WHERE user_id= ?", m_tableName);
        // Always returns 0; a failure shows up only as an exception from execSQL.
        db.execSQL(sql, new Object[]{String.valueOf(obj.getUser_id())});
        return 0;
    }

}
