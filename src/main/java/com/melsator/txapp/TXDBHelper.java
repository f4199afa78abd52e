/*
 * Opens the app's SQLite database under a caller-given file name and creates its schema. The
 * schema has eight tables: address history, user, user extras, messages, contacts, latest message
 * per chat, notifications and broadcasts. SQLiteOpenHelper calls onCreate only when the database
 * file has no schema yet, and calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Each table has an autoincrement _id. Other columns are declared VARCHAR,
 * INTEGER, REAL or DOUBLE, so SQLite gives them text, integer or real affinity.
 */
package com.melsator.txapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TXDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number is what makes SQLiteOpenHelper call onUpgrade on existing installs; at
     * 1, onUpgrade never runs.
     */
    private static final int DATABASE_VERSION = 1;  // 数据库版本

    /* 构造函数
     * @param Context     - 上下文
     * @param dbName      - 存放数据库的文件名
     */
    public TXDBHelper(Context context, String dbName) {
        // Passing null uses the default cursor factory. The database file is opened or created
        // only on the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, dbName, null,DATABASE_VERSION);
    }

    /* 创建表
     * @param db          - 数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement a no-op when the table is already present.
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement rolls back
        // every table created before it.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_address_log" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                   "poi_id VARCHAR, " +
                   "province VARCHAR, " +
                   "city VARCHAR, " +
                   "title VARCHAR, " +
                   " address VARCHAR, " +
                   "lat DOUBLE, " +
                   "lng DOUBLE, " +
                   "datetime VARCHAR)");
        
        // This column list is repeated in onUpgrade, so adding or renaming a column here needs the
        // same change there.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                   "user_id VARCHAR, " +
                   "mobile VARCHAR, " +
                   "token VARCHAR, " +
                   "token_build_time VARCHAR, " +
                   "user_type VARCHAR, " +
                   "driver_verification VARCHAR, " +
                   "passenger_verification VARCHAR, " +
                   "comment VARCHAR, " +
                   "head_photo VARCHAR, " +
                   "real_name VARCHAR," +
                   "sex VARCHAR, " +
                   "bd_user_id VARCHAR, " +
                   "main_line_id_driver VARCHAR, " +
                   "main_line_id_passenger VARCHAR, " +
                   "bd_channel_id VARCHAR)");
        
        // Keyed by user_id text rather than a foreign key. Nothing here ties its rows to tb_user,
        // so they survive when tb_user is dropped.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user_attach" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                   "user_id VARCHAR, " +
                   "car_oil INTEGER, " +
                   "car_oil_type INTEGER, " +
                   "car_oil_price REAL," +
                   "car_attach_price REAL)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_message" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "user_id_main VARCHAR, " +
                "user_id_chat VARCHAR, " +
                "message VARCHAR, " +
                "message_time VARCHAR, " +
                "message_read_time VARCHAR, " +
                "message_type INTEGER, " +
                "message_direction INTEGER, " +
                "message_status INTEGER, " +
                "message_params_id VARCHAR, " +
                "message_params VARCHAR )");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_contacts" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "user_id_main VARCHAR, " +
                "user_id_contact VARCHAR, " +
                "add_date_time VARCHAR, " +
                "status INTEGER, " +
                "real_name VARCHAR, " +
                "comment_name VARCHAR, " +
                "sex VARCHAR, " +
                "mobile VARCHAR, " +
                "user_type INTEGER, " +
                "contact_group VARCHAR )");        
        
        // Holds one summary row per chat, with a copy of the contact's display data and the count
        // of new messages, so a chat list can be read without joining tb_message and tb_contacts.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_message_last" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "user_id_main VARCHAR, " +
                "user_id_chat VARCHAR, " +
                "chat_user_type INTEGER, " +
                "chat_comment_name VARCHAR, " +
                "chat_sex VARCHAR, " +
                "chat_mobile VARCHAR, " +
                "chat_head_photo VARCHAR, " +
                "message VARCHAR, " +
                "message_time VARCHAR, " +
                "message_count_new INTEGER )");
        // tb_notify and tb_broadcast declare identical columns, so code that maps a row for one
        // can read the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_notify" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "notify_id VARCHAR, " +
                "notify_title VARCHAR, " +
                "notify_sub_title VARCHAR, " +
                "notify_image VARCHAR, " +
                "notify_text VARCHAR, " +
                "notify_text_image VARCHAR, " +
                "notify_button_text VARCHAR, " +
                "notify_action_params VARCHAR, " +
                "notify_comment VARCHAR, " +
                "notify_type INTEGER, " +
                "notify_action INTEGER, " +
                "notify_time INTEGER,"+
                "notify_status INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_broadcast" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                "notify_id VARCHAR, " +
                "notify_title VARCHAR, " +
                "notify_sub_title VARCHAR, " +
                "notify_image VARCHAR, " +
                "notify_text VARCHAR, " +
                "notify_text_image VARCHAR, " +
                "notify_button_text VARCHAR, " +
                "notify_action_params VARCHAR, " +
                "notify_comment VARCHAR, " +
                "notify_type INTEGER, " +
                "notify_action INTEGER, " +
                "notify_time INTEGER,"+
                "notify_status INTEGER )");
    }

    /* 更新表
     * @param db          - 数据库
     * @param oldVersion  - 旧版本号
     * @param newVersion  - 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only tb_address_log and tb_user are dropped and rebuilt, which discards their rows. The
    	// other six tables keep their data and their existing columns.
    	db.execSQL("DROP TABLE IF EXISTS tb_address_log");
    	db.execSQL("DROP TABLE IF EXISTS tb_user");

    	db.execSQL("CREATE TABLE IF NOT EXISTS tb_address_log" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                   "poi_id VARCHAR, " +
                   "province VARCHAR, " +
                   "city VARCHAR, " +
                   "title VARCHAR, " +
                   " address VARCHAR, " +
                   "lat DOUBLE, " +
                   "lng DOUBLE, " +
                   "datetime VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user" +
                   "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
                   "user_id VARCHAR, " +
                   "mobile VARCHAR, " +
                   "token VARCHAR, " +
                   "token_build_time VARCHAR, " +
                   "user_type VARCHAR, " +
                   "driver_verification VARCHAR, " +
                   "passenger_verification VARCHAR, " +
                   "comment VARCHAR, " +
                   "head_photo VARCHAR, " +
                   "real_name VARCHAR," +
                   "sex VARCHAR, " +
                   "bd_user_id VARCHAR, " +
                   "main_line_id_driver VARCHAR, " +
                   "main_line_id_passenger VARCHAR, " +
                   "bd_channel_id VARCHAR)");
    }
}
