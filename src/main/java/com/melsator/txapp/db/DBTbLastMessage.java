/*
 * Keeps one summary row per chat in tb_message_last, identified by user_id_main and user_id_chat.
 * Each row holds the peer's display details, the last message and its time, and an unread counter,
 * message_count_new. Insert writes a row with no duplicate check, and IsRecordRepeat reports
 * whether the pair already has one. Update overwrites the details and adds one to the counter,
 * UpdateResetNewMessage overwrites the same columns but sets the counter to 0, and
 * ResetNewMessageCount zeroes only the counter. delete removes the row that belongs to the user
 * returned by TXApplication.GetApp().GetUser().
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;

import java.util.List;

public class DBTbLastMessage
{
    private final String m_tableName = "tb_message_last";

    /**
     * The counter is stored exactly as obj carries it, so a new row starts at whatever count the
     * caller set.
     */
    public int Insert(TXTbLastMessage obj)
    {
        ContentValues cv = new ContentValues();
        cv.put("user_id_main", obj.getUser_id_main());
        cv.put("user_id_chat", obj.getUser_id_chat());
        cv.put("chat_user_type", obj.getChat_user_type());
        cv.put("chat_comment_name", obj.getChat_comment_name());
        cv.put("chat_sex", obj.getChat_sex());
        cv.put("chat_mobile", obj.getChat_mobile());
        cv.put("chat_head_photo", obj.getChat_head_photo());
        cv.put("message", obj.getMessage());
        cv.put("message_time", obj.getMessage_time());
        cv.put("message_count_new", obj.getMessage_count_new());

        if (TXApplication.GetApp().GetDBW().insert(m_tableName, null, cv) < 0)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Same contract as the contacts Query: rows are appended to rs, and the return value is the
     * list's total size.
     */
    public int Query(String sqlString, List<TXTbLastMessage> rs)
    {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        Cursor c = db.rawQuery(sqlString, null);
        while (c.moveToNext())
        {
            TXTbLastMessage obj = new TXTbLastMessage();
            obj.setId(c.getInt(c.getColumnIndex("_id")));
            obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
            obj.setUser_id_chat(c.getString(c.getColumnIndex("user_id_chat")));
            obj.setChat_user_type(c.getInt(c.getColumnIndex("chat_user_type")));
            obj.setChat_comment_name(c.getString(c.getColumnIndex("chat_comment_name")));
            obj.setChat_sex(c.getString(c.getColumnIndex("chat_sex")));
            obj.setChat_mobile(c.getString(c.getColumnIndex("chat_mobile")));
            obj.setChat_head_photo(c.getString(c.getColumnIndex("chat_head_photo")));
            obj.setMessage(c.getString(c.getColumnIndex("message")));
            obj.setMessage_time(c.getLong(c.getColumnIndex("message_time")));
            obj.setMessage_count_new(c.getInt(c.getColumnIndex("message_count_new")));
            rs.add(obj);
        }
        c.close();
        int rc = rs.size();
        return rc;
    }

    public int Update(TXTbLastMessage obj)
    {
        // The counter grows inside SQL from its stored value, so no prior read is needed: a row at
        // 2 becomes 3 after one call.
        String sql = "update tb_message_last set chat_sex=?, chat_mobile=?, chat_head_photo=?, chat_comment_name=?, message=?, message_time=?, message_count_new=message_count_new+1, chat_user_type=?";
        sql = sql + " where user_id_main=? and user_id_chat=?";

        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        // Arguments bind in placeholder order, the seven SET values and then the two WHERE keys;
        // execSQL reports no row count, so 0 is returned even when no row matched.
        db.execSQL(sql, new Object[] {obj.getChat_sex(), obj.getChat_mobile(), obj.getChat_head_photo(), obj.getChat_comment_name(), obj.getMessage(), obj.getMessage_time(), obj.getChat_user_type(),
                obj.getUser_id_main(), obj.getUser_id_chat()});

        return 0;
    }

    public int UpdateResetNewMessage(TXTbLastMessage obj)
    {
        // Same columns and bindings as Update, except that the counter is set to 0 instead of
        // being raised.
        String sql = "update tb_message_last set chat_sex=?, chat_mobile=?, chat_head_photo=?, chat_comment_name=?, message=?, message_time=?, message_count_new=0, chat_user_type=?";
        sql = sql + " where user_id_main=? and user_id_chat=?";

        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        db.execSQL(sql, new Object[] {obj.getChat_sex(), obj.getChat_mobile(), obj.getChat_head_photo(), obj.getChat_comment_name(), obj.getMessage(), obj.getMessage_time(), obj.getChat_user_type(),
                obj.getUser_id_main(), obj.getUser_id_chat()});

        return 0;
    }

    public boolean IsRecordRepeat(TXTbLastMessage obj)
    {
        String sqlString = String.format("SELECT _id FROM %s WHERE user_id_main=? and user_id_chat=?", m_tableName);
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        Cursor c = db.rawQuery(sqlString, new String[] {String.valueOf(obj.getUser_id_main()), String.valueOf(obj.getUser_id_chat())});
        boolean rc = true;
        // an empty cursor reports isAfterLast() before the first move
        if (c.isAfterLast())
        {
            rc = false;
        }
        c.close();
        return rc;
    }

    public int ResetNewMessageCount(String main_user_id, String chat_user_id)
    {
        // Leaves the stored details and the last message unchanged.
        String sql = "update tb_message_last set message_count_new=0 where user_id_main=? and user_id_chat=?";
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        db.execSQL(sql, new Object[] {main_user_id, chat_user_id});
        return 0;
    }

    public int delete(String user_id_chat)
    {
        // The main user id comes from the app's current user, not from a parameter, so only that
        // user's row for user_id_chat is deleted.
        Object currentUserId = TXApplication.GetApp().GetUser().getId();
        String sql = "delete from tb_message_last where user_id_main=? and user_id_chat=?";
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        db.execSQL(sql, new Object[] {currentUserId, user_id_chat});

        return 0;
    }

}
