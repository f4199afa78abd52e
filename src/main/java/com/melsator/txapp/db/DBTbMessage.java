/*
 * Reads and writes rows of the tb_message table through the shared writable SQLiteDatabase that
 * TXApplication hands out. Each column maps to a TXTbMessage field. Insert stores every field
 * except the id. Query and QueryMessagePage read rows back with the same column-to-field copy, and
 * QueryMessagePage also turns each row into a tx_message by parsing the stored params text. No
 * method opens a transaction or keeps state between calls, so each call is one self-contained
 * database operation.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.fastjson_helper;
import com.melsator.txapp.txstructs.tx_message;
import com.melsator.txapp.txstructs.tx_message_params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DBTbMessage {
    /**
     * Fixed to tb_message in the constructor. Only Insert reads it; the other methods name the
     * table in their own SQL text.
     */
    private final String m_tableName;

    public DBTbMessage() {
        m_tableName = "tb_message";
    }

    /**
     * Returns -1 when SQLiteDatabase.insert reports a negative row id, and 0 otherwise. The new
     * row's _id is not passed back to the caller.
     */
    public int Insert(TXTbMessage obj) {
        ContentValues cv = new ContentValues();

        cv.put("user_id_main", obj.getUser_id_main());
        cv.put("user_id_chat", obj.getUser_id_chat());
        cv.put("message", obj.getMessage());
        cv.put("message_time", obj.getMessage_time());
        cv.put("message_read_time", obj.getMessage_read_time());
        cv.put("message_type", obj.getMessage_type());
        cv.put("message_status", obj.getMessage_status());
        cv.put("message_direction", obj.getMessage_direction());
        cv.put("message_params_id", obj.getMessage_params_id());
        cv.put("message_params", obj.getMessage_params());

        if(TXApplication.GetApp().GetDBW().insert(m_tableName, null, cv) < 0)
            return -1;

        return 0;
    }

    /**
     * Runs SQL that the caller builds, with no bind arguments, so all values must already be in
     * the string. The result set must contain every column the loop reads. The returned rs.size()
     * also counts any entries rs held before the call.
     */
    public int Query(String sql, ArrayList<TXTbMessage> rs) {
        TXTbMessage obj;

        Cursor c = TXApplication.GetApp().GetDBW().rawQuery(sql, null );
        while(c.moveToNext()) {
            obj = new TXTbMessage();

            obj.setId(c.getInt(c.getColumnIndex("_id")));
            obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
            obj.setUser_id_chat(c.getString(c.getColumnIndex("user_id_chat")));
            obj.setMessage(c.getString(c.getColumnIndex("message")));
            obj.setMessage_time(c.getLong(c.getColumnIndex("message_time")));
            obj.setMessage_read_time(c.getLong(c.getColumnIndex("message_read_time")));
            obj.setMessage_type(c.getInt(c.getColumnIndex("message_type")));
            obj.setMessage_status(c.getInt(c.getColumnIndex("message_status")));
            obj.setMessage_direction(c.getInt(c.getColumnIndex("message_direction")));
            obj.setMessage_params_id(c.getString(c.getColumnIndex("message_params_id")));
            obj.setMessage_params(c.getString(c.getColumnIndex("message_params")));

            rs.add(obj);
        }
        c.close();

        return rs.size();
    }

    public int UpdateReadMessageRecv(String user_id_main, String user_id_chat) {
        ContentValues cv = new ContentValues();

        String sql;

        // Matched rows get status 1, and their read time becomes the current wall-clock time in
        // milliseconds.
        cv.put("message_status", 1);
        cv.put("message_read_time", System.currentTimeMillis());

        SQLiteDatabase db = TXApplication.GetApp().GetDBW();

        // Only the two user ids are bound as arguments. The numeric status and direction are
        // formatted straight into the clause, and direction 0 marks the received side according to
        // TXTbMessage.
        sql = String.format("message_status=%d and user_id_main=? and user_id_chat=? and message_direction=%d",
                1, 0);

        // update returns a count of changed rows. When no row matches, the count is zero and the
        // method still returns 0.
        if(db.update("tb_message", cv, sql,
                new String[]{String.valueOf(user_id_main), String.valueOf(user_id_chat)}) < 0)
            return -1;

        return 0;
    }

    public List<tx_message> QueryMessagePage(String user_id_main, String user_id_chat, int pageindex) {
        List<tx_message> rs;
        rs = new LinkedList<tx_message>();

        String sql;
        int pagesize = 20;
        // The limit is cumulative, not a single page: pageindex 0 gives 20 rows and pageindex 2
        // gives 60. Each call returns everything from the newest message back through that page.
        int curindex = pagesize * (pageindex+1);

        TXTbMessage obj;
        // Sorting by _id descending makes the limit keep the newest rows of this conversation.
        sql = String.format("select * from tb_message where user_id_main=? and user_id_chat=? order by _id desc limit %d", curindex);
        Cursor c = TXApplication.GetApp().GetDBW().rawQuery(sql,
                new String[]{String.valueOf(user_id_main), String.valueOf(user_id_chat)});
        while(c.moveToNext()) {
            obj = new TXTbMessage();

            obj.setId(c.getInt(c.getColumnIndex("_id")));
            obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
            obj.setUser_id_chat(c.getString(c.getColumnIndex("user_id_chat")));
            obj.setMessage(c.getString(c.getColumnIndex("message")));
            obj.setMessage_time(c.getLong(c.getColumnIndex("message_time")));
            obj.setMessage_read_time(c.getLong(c.getColumnIndex("message_read_time")));
            obj.setMessage_type(c.getInt(c.getColumnIndex("message_type")));
            obj.setMessage_status(c.getInt(c.getColumnIndex("message_status")));
            obj.setMessage_direction(c.getInt(c.getColumnIndex("message_direction")));
            obj.setMessage_params_id(c.getString(c.getColumnIndex("message_params_id")));
            obj.setMessage_params(c.getString(c.getColumnIndex("message_params")));

            // Only type, direction, text, time and the params fields carry over into tx_message.
            // The id, status and read time are dropped.
            tx_message chat;
            chat = new tx_message();
            chat.setMessage_type(obj.getMessage_type());
            chat.setMessage_direction(obj.getMessage_direction());
            chat.setMessage_text(obj.getMessage());
            chat.setMessage_time(obj.getMessage_time());
            chat.setMessage_params_id(obj.getMessage_params_id());

            tx_message_params message_params;
            message_params = fastjson_helper.deserialize(obj.getMessage_params(), tx_message_params.class);
            chat.setMessage_params(message_params);

            rs.add(chat);
        }
        c.close();

        // The cursor yields newest-first, and reversing makes the list oldest-first with the
        // newest message last. For example, ids 9, 8, 7 come back as 7, 8, 9.
        Collections.reverse(rs);

        return rs;
    }
}
