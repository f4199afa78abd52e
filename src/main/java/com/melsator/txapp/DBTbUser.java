/*
 * Reads and writes rows of the tb_user table for tx_app_user objects on an SQLiteDatabase that the
 * caller opens and closes. Insert checks IsRecordRepeat first, so a user_id that is already stored
 * is left unchanged and the call still reports 0. Update and Delete match rows on user_id, and
 * Query maps the rows of any caller-supplied SELECT back into objects. Each column name is written
 * out separately in Insert, Update and Query, so a column added to the table has to be added in
 * all three places.
 */
package com.melsator.txapp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 用户表
 */
public class DBTbUser
{
    /**
     * Table name used by every method; the SQL templates splice it into the statement text with
     * String.format instead of binding it as a parameter.
     */
    private final String m_tableName = "tb_user";

    public DBTbUser() {

    }

    /**
     * 插入
     *
     * @param db
     * @param obj
     * @return 成功返回0，失败返回-1
     */
    public int Insert(SQLiteDatabase db, tx_app_user obj) {
        // A duplicate user_id returns 0 here without writing anything, so a caller cannot tell a
        // real insert from a skipped one; Update is the way to change an existing row.
        if (IsRecordRepeat(db, obj)) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", obj.getId());
        cv.put("mobile", obj.getMobile());
        cv.put("token", obj.getToken());
        cv.put("token_build_time", obj.getToken_build_time());
        cv.put("user_type", obj.getUser_type());
        cv.put("driver_verification", obj.getDriver_rerification());
        cv.put("passenger_verification", obj.getPassenger_rerification());
        cv.put("comment", obj.getComment());
        cv.put("head_photo", obj.getHead_photo());
        cv.put("real_name", obj.getReal_name());
        cv.put("sex", obj.getSex());
        cv.put("bd_user_id", obj.getBd_user_id());
        cv.put("bd_channel_id", obj.getBd_channel_id());
        cv.put("main_line_id_driver", obj.getMain_line_id_driver());
        cv.put("main_line_id_passenger", obj.getMain_line_id_passenger());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails (for example
        // on a constraint violation); the check below maps that to -1.
        long rc = db.insert(m_tableName, null, cv);
        if (rc < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * 记录是否重复
     *
     * @param db
     * @param obj
     * @return 重复返回true 否则返回false
     */
    public boolean IsRecordRepeat(SQLiteDatabase db, tx_app_user obj) {
        // user_id is bound as a query argument and the table name is formatted in.
        String sql = String.format("SELECT _id FROM %s WHERE user_id=?", m_tableName);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(obj.getId())});
        boolean rc = true;
        // A fresh cursor sits before its first row, and isAfterLast() is true there only when the
        // result is empty, so any matching row keeps rc true.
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
    public int Query(SQLiteDatabase db, String sql, ArrayList<tx_app_user> rs) {
        // sql runs as given with no bound arguments, so the caller must supply a full SELECT that
        // returns every column read below. Rows are appended to rs without clearing it, so the
        // result is the total size of rs: a list already holding 2 users plus 3 fetched rows
        // returns 5.
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            // An exception anywhere in this loop is swallowed by the empty catch, and the rows
            // already added stay in rs.
            while (c.moveToNext()) {
                tx_app_user obj = new tx_app_user();
                obj.setId(c.getString(c.getColumnIndex("user_id")));
                obj.setMobile(c.getString(c.getColumnIndex("mobile")));
                obj.setToken(c.getString(c.getColumnIndex("token")));
                obj.setToken_build_time(c.getString(c.getColumnIndex("token_build_time")));
                obj.setUser_type(c.getInt(c.getColumnIndex("user_type")));
                obj.setDriver_rerification(c.getInt(c.getColumnIndex("driver_verification")));
                obj.setPassenger_rerification(c.getInt(c.getColumnIndex("passenger_verification")));
                obj.setComment(c.getString(c.getColumnIndex("comment")));
                obj.setHead_photo(c.getString(c.getColumnIndex("head_photo")));
                obj.setReal_name(c.getString(c.getColumnIndex("real_name")));
                obj.setSex(c.getString(c.getColumnIndex("sex")));
                obj.setBd_user_id(c.getString(c.getColumnIndex("bd_user_id")));
                obj.setBd_channel_id(c.getString(c.getColumnIndex("bd_channel_id")));
                obj.setMain_line_id_driver(c.getString(c.getColumnIndex("main_line_id_driver")));
                obj.setMain_line_id_passenger(c.getString(c.getColumnIndex("main_line_id_passenger")));
                rs.add(obj);
            }
            c.close();
        } catch (Exception e) {

        } finally {
            // The close in finally also covers the path where an exception skipped the close in
            // the try body.
            if (c != null)
                c.close();
        }
        return rs.size();
    }

    /**
     * 更新
     *
     * @param db
     * @param obj
     * @return
     */
    public int Update(SQLiteDatabase db, tx_app_user obj) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", obj.getId());
        cv.put("mobile", obj.getMobile());
        cv.put("token", obj.getToken());
        cv.put("token_build_time", obj.getToken_build_time());
        cv.put("user_type", obj.getUser_type());
        cv.put("driver_verification", obj.getDriver_rerification());
        cv.put("passenger_verification", obj.getPassenger_rerification());
        cv.put("comment", obj.getComment());
        cv.put("head_photo", obj.getHead_photo());
        cv.put("real_name", obj.getReal_name());
        cv.put("sex", obj.getSex());
        cv.put("bd_user_id", obj.getBd_user_id());
        cv.put("bd_channel_id", obj.getBd_channel_id());
        cv.put("main_line_id_driver", obj.getMain_line_id_driver());
        cv.put("main_line_id_passenger", obj.getMain_line_id_passenger());
        // update returns the number of rows changed, so a user_id with no matching row gives 0 and
        // this method still returns 0; a missing user is not reported as a failure.
        long rc = db.update(m_tableName, cv, "user_id = ?", new String[]{obj.getId()});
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
    public int Delete(SQLiteDatabase db, tx_app_user obj) {
        String sql = String.format("DELETE FROM %s WHERE user_id= ?", m_tableName);
        // Returns 0 whether or not a row matched; execSQL reports errors only by throwing.
        db.execSQL(sql, new Object[]{String.valueOf(obj.getId())});
        return 0;
    }

}
