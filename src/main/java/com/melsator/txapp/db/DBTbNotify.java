/*
 * Stores and reads tx_notify records in the tb_notify table through TXApplication's shared
 * writable database. Insert writes every field. Query, query_notify_last and QueryNotifyPage
 * repeat the same column-to-field copy. query_notify_new_count counts rows whose notify_status is
 * 0, and both update methods set notify_status to 1. Each method runs a single statement and keeps
 * no state between calls.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.tx_notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBTbNotify {
    /**
     * Public and fixed in the constructor. Only Insert uses it; the other methods write tb_notify
     * into their SQL directly.
     */
    public final String m_tableName;

    public DBTbNotify() {
        m_tableName = "tb_notify";
    }

    /**
     * Returns -1 when insert reports a negative row id, and 0 otherwise. The assigned _id is not
     * returned.
     */
    public int Insert(tx_notify obj) {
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

        if(TXApplication.GetApp().GetDBW().insert(m_tableName, null, cv) < 0)
            return -1;

        return 0;
    }

    /**
     * Same contract as DBTbMessage.Query: the caller builds the SQL, no bind arguments are used,
     * and rows are appended to rs. The returned count includes anything rs already held. The _id
     * column is never copied into tx_notify.
     */
    public int Query(String sql, List<tx_notify> rs) {
        Cursor c = TXApplication.GetApp().GetDBW().rawQuery(sql, null );
        while(c.moveToNext()) {
            tx_notify obj = new tx_notify();

            obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
            obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
            obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
            obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
            obj.setNotify_text_image(c.getString(c.getColumnIndex("notify_text_image")));
            obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
            obj.setNotify_sub_title(c.getString(c.getColumnIndex("notify_sub_title")));
            obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
            obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
            obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
            obj.setNotify_action_params(c.getString(c.getColumnIndex("notify_action_params")));
            obj.setNotify_button_text(c.getString(c.getColumnIndex("notify_button_text")));
            obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));

            rs.add(obj);
        }
        c.close();

        return rs.size();
    }

    public int query_notify_new_count() {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        String sql;

        // count(_id) always yields exactly one row, so the loop reads that single value. rc stays
        // 0 only when no row has status 0.
        sql = String.format("select count(_id) as count_id from tb_notify where notify_status=%d",
                0);
        Cursor c = db.rawQuery(sql, null);

        int rc = 0;

        while (c.moveToNext()) {
            rc = c.getInt(c.getColumnIndex("count_id"));
        }
        c.close();

        return rc;
    }

    public int query_notify_last(tx_notify obj) {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        String sql;

        // Puts the newest row by notify_time first. The query has no limit, but only the first row
        // is read.
        sql = "select * from tb_notify order by notify_time desc";

        Cursor c = db.rawQuery(sql, null);
        // On an empty table obj is left exactly as passed in. The method returns 1 in both cases.
        if (c.moveToNext()) {
            obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
            obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
            obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
            obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
            obj.setNotify_text_image(c.getString(c.getColumnIndex("notify_text_image")));
            obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
            obj.setNotify_sub_title(c.getString(c.getColumnIndex("notify_sub_title")));
            obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
            obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
            obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
            obj.setNotify_action_params(c.getString(c.getColumnIndex("notify_action_params")));
            obj.setNotify_button_text(c.getString(c.getColumnIndex("notify_button_text")));
            obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));
        }
        c.close();

        return 1;
    }

    public List<tx_notify> QueryNotifyPage(int pageindex) {
        List<tx_notify> rs = new ArrayList<>();

        int pagesize = 5;
        // Five rows per page, counted cumulatively: pageindex 0 gives the newest 5 rows and
        // pageindex 3 gives the newest 20.
        int curindex = pagesize * (pageindex + 1);

        String sql;
        // Ordering here is by insertion _id, not by notify_time as in query_notify_last.
        sql = String.format("select * from tb_notify order by _id desc limit %d", curindex);
        Cursor c = TXApplication.GetApp().GetDBW().rawQuery(sql, null);
        while (c.moveToNext()) {
            tx_notify obj = new tx_notify();

            obj.setNotify_id(c.getString(c.getColumnIndex("notify_id")));
            obj.setNotify_time(c.getLong(c.getColumnIndex("notify_time")));
            obj.setNotify_image(c.getString(c.getColumnIndex("notify_image")));
            obj.setNotify_text(c.getString(c.getColumnIndex("notify_text")));
            obj.setNotify_text_image(c.getString(c.getColumnIndex("notify_text_image")));
            obj.setNotify_title(c.getString(c.getColumnIndex("notify_title")));
            obj.setNotify_sub_title(c.getString(c.getColumnIndex("notify_sub_title")));
            obj.setNotify_status(c.getInt(c.getColumnIndex("notify_status")));
            obj.setNotify_type(c.getInt(c.getColumnIndex("notify_type")));
            obj.setNotify_action(c.getInt(c.getColumnIndex("notify_action")));
            obj.setNotify_action_params(c.getString(c.getColumnIndex("notify_action_params")));
            obj.setNotify_button_text(c.getString(c.getColumnIndex("notify_button_text")));
            obj.setNotify_comment(c.getString(c.getColumnIndex("notify_comment")));

            rs.add(obj);
        }
        c.close();

        // Reversed to oldest-first, so the newest notification ends up last.
        Collections.reverse(rs);

        return rs;
    }

    /**
     * Sets status 1 on every row with this notify_id, whatever its current status. execSQL reports
     * no row count, so the method returns 0 even when nothing matches.
     */
    public int updateMessageReaded(String notify_id) {
        String sql;
        sql = String.format("update tb_notify set notify_status=%d where notify_id=?",
                1);

        SQLiteDatabase w_db = TXApplication.GetApp().GetDBW();
        w_db.execSQL(sql, new Object[]{String.valueOf(notify_id)});

        return 0;
    }

    /**
     * Moves every row from status 0 to status 1 in one statement and returns 0 unconditionally.
     */
    public int updateMessageReadedAll() {
        String sql;
        sql = String.format("update tb_notify set notify_status=%d where notify_status=%d",
                1, 0);

        SQLiteDatabase w_db = TXApplication.GetApp().GetDBW();
        w_db.execSQL(sql);

        return 0;
    }
}
