/*
 * Keeps user records in tb_user on a SQLiteDatabase that the caller passes in, unlike the other
 * table helpers, which fetch the application database themselves. Insert first asks IsRecordRepeat
 * and skips writing when a row with that user_id already exists. Update rewrites the row matching
 * user_id, and Query maps the results of caller-written SQL into sc_user objects.
 */
package com.melsator.txapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.model.sc_user;

import java.util.ArrayList;

public class DBUser {
	
	private final String m_tableName = "tb_user";

	public DBUser() {
	}

	/**
	 * Returns 0 both when a new row is written and when the user_id already exists, and -1 only
	 * when the insert itself fails. An existing row is never changed here; Update does that.
	 */
	public int Insert(SQLiteDatabase db, sc_user obj) {

		if ( !this.IsRecordRepeat(db, obj) ) {
			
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

			return db
					.insert(m_tableName, null, cv) < 0 ? -1 : 0;
		}
		
		return 0;
	}

	/**
	 * Looks up _id for obj.getId(), passed as a bound argument. True means at least one matching
	 * row exists.
	 */
	public boolean IsRecordRepeat(SQLiteDatabase db, sc_user obj) {

		String sql = String.format("SELECT _id FROM %s WHERE user_id=?", m_tableName);
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(obj.getId()) });
		boolean rc = true;
		// a fresh cursor reports after-last only when it has no rows
		if ( c.isAfterLast() ) {
			rc = false;
		}
		c.close();
		
		return rc;
	}

	/**
	 * Any exception from the query or the column reads is caught and dropped. A bad SQL string or
	 * a missing column therefore leaves only the rows added before the failure, and the finally
	 * block closes the cursor. Returns rs.size(), which counts earlier entries too.
	 */
	public int Query(SQLiteDatabase db, String sql, ArrayList<sc_user> rs) {

		Cursor c = null;
		
		try {

			
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {

				sc_user obj = new sc_user();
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
			if (c != null) 
				c.close();
		}

		return rs.size();



	}

	/**
	 * Overwrites every column, including user_id with its own value, on rows whose user_id
	 * matches. rc never changes, so the result is 0 for any non-negative update count, even when
	 * no row matched.
	 */
	public int Update(SQLiteDatabase db, sc_user obj) {

		int rc = 0;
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
		return db
				.update(m_tableName, cv, "user_id = ?",new String[] { obj.getId() }) < 0 ? -1 : rc;
	}



}
