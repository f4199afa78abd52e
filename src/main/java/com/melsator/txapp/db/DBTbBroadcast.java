/*
 * Stores broadcast notifications in the tb_broadcast table and reads them back, always through the
 * writable handle that TXApplication.GetApp().GetDBW() returns. Insert copies a tx_notify object's
 * fields into columns. Query, query_broadcast_last and QueryNotifyPage copy cursor rows back into
 * tx_notify objects column by column. The notify_status column drives the new-message logic:
 * query_broadcast_new_count counts rows whose status is 0, and both update methods set status to
 * 1. Each read method closes its cursor before returning.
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

public class DBTbBroadcast
{
    /**
     * Only Insert uses this name; every other method writes tb_broadcast straight into its SQL
     * text, so both places must change together if the table is renamed.
     */
    public final String m_tableName = "tb_broadcast";

    /**
     * Returns -1 if the insert fails and 0 otherwise, so the new row id is not passed back; this
     * method does not check whether notify_id is already stored.
     */
    public int Insert(tx_notify obj)
    {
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
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        if (TXApplication.GetApp().GetDBW().insert(m_tableName, null, cv) < 0)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Runs the caller's SQL with no bound arguments and appends one tx_notify per row to rs
     * without clearing it, so the return value counts earlier entries too: a list holding 2 items
     * plus 3 matched rows gives 5. The query must return every column read below, since each one
     * is looked up by name.
     */
    public int Query(String sqlString, List<tx_notify> rs)
    {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        Cursor c = db.rawQuery(sqlString, null);
        while (c.moveToNext())
        {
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

    /**
     * Returns the number of rows still at notify_status 0; the count query yields a single row,
     * and rc stays 0 only if the cursor is empty.
     */
    public int query_broadcast_new_count()
    {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        String sql = String.format("select count(_id) as count_id from tb_broadcast where notify_status=%d", 0);
        Cursor c = db.rawQuery(sql, null);
        int rc = 0;
        while (c.moveToNext())
        {
            rc = c.getInt(c.getColumnIndex("count_id"));
        }
        c.close();
        return rc;
    }

    /**
     * Copies the row with the largest notify_time into the caller's obj and always returns 1, so
     * an empty table is not reported: obj then keeps whatever values it already had.
     */
    public int query_broadcast_last(tx_notify obj)
    {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        String sql = "select * from tb_broadcast order by notify_time desc";
        Cursor c = db.rawQuery(sql, null);
        // only the newest row is read
        if (c.moveToNext())
        {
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

    /**
     * Returns the newest PAGE_SIZE times (page_id + 1) rows, so each page also holds all rows of
     * earlier pages: page_id 0 gives up to 5 rows and page_id 2 up to 15. A page_id of -1 makes
     * the limit 0, which gives an empty list.
     */
    public List<tx_notify> QueryNotifyPage(int page_id)
    {
        int PAGE_SIZE = 5;
        int limit = PAGE_SIZE * (page_id + 1);

        List<tx_notify> thisPageRecord = new ArrayList<tx_notify>();
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        // Rows are ranked by _id, not by notify_time, so page contents follow _id order.
        String sql = String.format("select * from tb_broadcast order by _id desc limit %d", limit);
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext())
        {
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

            thisPageRecord.add(obj);
        }
        c.close();
        // The query returns newest first; reversing puts the oldest fetched row first, so _id
        // 10,9,8,7,6 becomes 6,7,8,9,10.
        Collections.reverse(thisPageRecord);
        return thisPageRecord;
    }

    /**
     * Sets status 1 on every row whose notify_id equals the bound argument, and always returns 0,
     * including when nothing matched.
     */
    public int updateMessageReaded(String notifyId)
    {
        String sql = String.format("update tb_broadcast set notify_status=%d where notify_id=?", 1);
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        db.execSQL(sql, new Object[] {notifyId});
        return 0;
    }

    public int updateMessageReadedAll()
    {
        // Only rows still at 0 are touched, so afterwards query_broadcast_new_count returns 0; the
        // method returns 0 whatever the row count.
        String sql = String.format("update tb_broadcast set notify_status=%d where notify_status=%d", 1, 0);
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        db.execSQL(sql);
        return 0;
    }
}
