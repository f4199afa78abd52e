/*
 * Keeps contact rows in tb_contacts, where a row is identified by the pair user_id_main and
 * user_id_contact. Insert asks IsRecordRepeat first and writes nothing when the pair already
 * exists. Update and Delete match on the same pair, and Query turns rows from caller-supplied SQL
 * into TXTbContacts objects. Every method works on the writable handle from
 * TXApplication.GetApp().GetDBW().
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.TXApplication;

import java.util.List;

public class DBTbContacts
{
    private final String m_tableName = "tb_contacts";

    /**
     * Returns 0 both when a row is written and when the pair is already present and the write is
     * skipped; -1 means only that SQLiteDatabase.insert failed.
     */
    public int Insert(TXTbContacts obj)
    {
        if (false == IsRecordRepeat(obj))
        {
            ContentValues cv = new ContentValues();
            cv.put("user_id_main", obj.getUser_id_main());
            cv.put("user_id_contact", obj.getUser_id_contact());
            cv.put("add_date_time", obj.getAdd_date_time());
            cv.put("status", obj.getStatus());
            cv.put("real_name", obj.getReal_name());
            cv.put("comment_name", obj.getComment_name());
            cv.put("mobile", obj.getMobile());
            cv.put("sex", obj.getSex());
            cv.put("user_type", obj.getUser_type());
            cv.put("contact_group", obj.getContact_group());
            if (TXApplication.GetApp().GetDBW().insert(m_tableName, null, cv) < 0)
            {
                return -1;
            }
        }
        return 0;
    }

    /**
     * True when at least one row has the same user_id_main and user_id_contact, and false when the
     * query finds none.
     */
    public boolean IsRecordRepeat(TXTbContacts obj)
    {
        String sqlString = String.format("SELECT _id FROM %s WHERE user_id_main=? and user_id_contact=?", m_tableName);
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        Cursor c = db.rawQuery(sqlString, new String[] {String.valueOf(obj.getUser_id_main()), String.valueOf(obj.getUser_id_contact())});
        boolean rc = true;
        // an empty cursor reports isAfterLast() before the first move
        if (c.isAfterLast())
        {
            rc = false;
        }
        c.close();
        return rc;
    }

    /**
     * Appends to rs without clearing it and returns the list's total size; the caller's query must
     * return _id and every other column read below.
     */
    public int Query(String sqlString, List<TXTbContacts> rs)
    {
        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        Cursor c = db.rawQuery(sqlString, null);
        while (c.moveToNext())
        {
            TXTbContacts obj = new TXTbContacts();
            obj.setId(c.getInt(c.getColumnIndex("_id")));
            obj.setUser_id_main(c.getString(c.getColumnIndex("user_id_main")));
            obj.setUser_id_contact(c.getString(c.getColumnIndex("user_id_contact")));
            obj.setAdd_date_time(c.getString(c.getColumnIndex("add_date_time")));
            obj.setStatus(c.getInt(c.getColumnIndex("status")));
            obj.setReal_name(c.getString(c.getColumnIndex("real_name")));
            obj.setComment_name(c.getString(c.getColumnIndex("comment_name")));
            obj.setMobile(c.getString(c.getColumnIndex("mobile")));
            obj.setSex(c.getString(c.getColumnIndex("sex")));
            obj.setUser_type(c.getInt(c.getColumnIndex("user_type")));
            obj.setContact_group(c.getString(c.getColumnIndex("contact_group")));
            rs.add(obj);
        }
        c.close();
        int rc = rs.size();
        return rc;
    }

    /**
     * user_id_main is left out of the values, and user_id_contact is rewritten with the value it
     * was matched on, so the key pair never changes. SQLiteDatabase.update returns the number of
     * changed rows, so 0 is returned even when no row matched.
     */
    public int Update(TXTbContacts obj)
    {
        ContentValues values = new ContentValues();
        values.put("user_id_contact", obj.getUser_id_contact());
        values.put("add_date_time", obj.getAdd_date_time());
        values.put("status", obj.getStatus());
        values.put("real_name", obj.getReal_name());
        values.put("comment_name", obj.getComment_name());
        values.put("mobile", obj.getMobile());
        values.put("sex", obj.getSex());
        values.put("user_type", obj.getUser_type());
        values.put("contact_group", obj.getContact_group());

        SQLiteDatabase db = TXApplication.GetApp().GetDBW();
        if (db.update(m_tableName, values, "user_id_main=? and user_id_contact=?", new String[] {String.valueOf(obj.getUser_id_main()), String.valueOf(obj.getUser_id_contact())}) < 0)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Removes every row with this pair; as with Update, 0 comes back whether or not any row was
     * removed.
     */
    public int Delete(final String user_id_main, final String user_id_contact)
    {
        String where = "user_id_main=? and user_id_contact=?";
        if (TXApplication.GetApp().GetDBW().delete(m_tableName, where, new String[] {String.valueOf(user_id_main), String.valueOf(user_id_contact)}) < 0)
        {
            return -1;
        }
        return 0;
    }

}
