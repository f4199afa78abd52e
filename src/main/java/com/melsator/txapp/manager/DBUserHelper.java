/*
 * Creates and upgrades the app's local SQLite database of user, contacts, chat messages,
 * last-message summaries, notifications, broadcasts and an address log. onCreate builds all eight
 * tables at the current version, and onUpgrade brings an older database's contacts table to the
 * same schema. The open helper picks which of the two runs from the version stored in the file.
 */
package com.melsator.txapp.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUserHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * it is higher; onUpgrade has a step only for old version 1.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * name is the database file name; the null argument selects the default cursor factory.
	 */
	public DBUserHelper(Context context, String name) {
		super(context, name,  null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so a table that already exists keeps its rows and
		// columns. Time columns are VARCHAR here but INTEGER in tb_notify and tb_broadcast.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_address_log(_id INTEGER PRIMARY KEY AUTOINCREMENT, poi_id VARCHAR, province VARCHAR, city VARCHAR, title VARCHAR,  address VARCHAR, lat DOUBLE, lng DOUBLE, datetime VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_user(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, mobile VARCHAR, token VARCHAR, token_build_time VARCHAR, user_type VARCHAR, driver_verification VARCHAR, passenger_verification VARCHAR, comment VARCHAR, head_photo VARCHAR, real_name VARCHAR,sex VARCHAR, bd_user_id VARCHAR, main_line_id_driver VARCHAR, main_line_id_passenger VARCHAR, bd_channel_id VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_user_attach(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, car_oil INTEGER, car_oil_type INTEGER, car_oil_price REAL,car_attach_price REAL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_message(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id_main VARCHAR, user_id_chat VARCHAR, message VARCHAR, message_time VARCHAR, message_read_time VARCHAR, message_type INTEGER, message_direction INTEGER, message_status INTEGER, message_params_id VARCHAR, message_params VARCHAR )");

		// head_photo_contact is already in this statement, so a fresh install at version 2 never
		// needs the ALTER in onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id_main VARCHAR, user_id_contact VARCHAR, add_date_time VARCHAR, status INTEGER, real_name VARCHAR, comment_name VARCHAR, sex VARCHAR, mobile VARCHAR, user_type INTEGER, contact_group VARCHAR, head_photo_contact VARCHAR )");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_message_last(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id_main VARCHAR, user_id_chat VARCHAR, chat_user_type INTEGER, chat_comment_name VARCHAR, chat_sex VARCHAR, chat_mobile VARCHAR, chat_head_photo VARCHAR, message VARCHAR, message_time VARCHAR, message_count_new INTEGER )");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_notify(_id INTEGER PRIMARY KEY AUTOINCREMENT, notify_id VARCHAR, notify_title VARCHAR, notify_sub_title VARCHAR, notify_image VARCHAR, notify_text VARCHAR, notify_text_image VARCHAR, notify_button_text VARCHAR, notify_action_params VARCHAR, notify_comment VARCHAR, notify_type INTEGER, notify_action INTEGER, notify_time INTEGER,notify_status INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_broadcast(_id INTEGER PRIMARY KEY AUTOINCREMENT, notify_id VARCHAR, notify_title VARCHAR, notify_sub_title VARCHAR, notify_image VARCHAR, notify_text VARCHAR, notify_text_image VARCHAR, notify_button_text VARCHAR, notify_action_params VARCHAR, notify_comment VARCHAR, notify_type INTEGER, notify_action INTEGER, notify_time INTEGER,notify_status INTEGER )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are keyed by the old version and fall through: from version 1 the contacts column
		// is added and control drops into default, while any other old version changes nothing.
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE tb_contacts ADD head_photo_contact VARCHAR");
		default:break;
		}
	}

}
