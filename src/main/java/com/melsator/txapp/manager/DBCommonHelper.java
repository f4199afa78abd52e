/*
 * SQLiteOpenHelper for the common database. On first open, onCreate creates the three tables and
 * fills tb_cars and tb_city from CSV assets through loadTable, while tb_login starts empty.
 * onCreate runs only when the database file does not exist yet, so changes to the CSV files reach
 * existing installs only through onUpgrade.
 */
package com.melsator.txapp.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The common database, shared by every user on the device: the login state (tb_login) and the
 * picker data for cars (tb_cars) and cities (tb_city).
 */
public class DBCommonHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tx_common.db";
	/**
	 * Raising this runs onUpgrade on existing databases, so each new version needs a matching step
	 * there.
	 */
	private static final int DATABASE_VERSION = 1;

	private Context m_context;

	public DBCommonHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_login(_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, user_id VARCHAR)");
		// tb_cars is a tree: brands have parentid 0, models have the brand's id as parentid and its
		// name as parentname, and body colours hang under parentid -1 (parentname 车身颜色).
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_cars(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, parentid VARCHAR, parentname VARCHAR, name VARCHAR)");
		// One row per district with its city and province. A municipality uses its own name as
		// both province and city.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_city(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, province VARCHAR, city VARCHAR, district VARCHAR, firstletter VARCHAR, level INTEGER, comment VARCHAR)");

		loadTable(db, "tb_cars", "tb_cars.csv");
		loadTable(db, "tb_city", "tb_city.csv");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the first schema; there is nothing to upgrade yet.
	}

	/**
	 * Fills a table from a UTF-8 CSV file in the assets. The first line names the columns; every
	 * further line is one row, values separated by commas (no quoting).
	 */
	private void loadTable(SQLiteDatabase db, String table, String assetName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(m_context.getAssets().open(assetName), "UTF-8"));
			// A header id,parentid,parentname,name would give four columns and the statement
			// INSERT INTO tb_cars(id,parentid,parentname,name) VALUES (?,?,?,?).
			String[] columns = reader.readLine().trim().split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			String sql = String.format("INSERT INTO %s(%s) VALUES (%s)", table, TextUtils.join(",", columns), marks);
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines, such as a trailing newline at the end of the file, are skipped.
				if (line.trim().equals("")) {
					continue;
				}
				// The -1 limit keeps trailing empty fields, so 5,0,, still gives four values.
				// Short lines are padded with empty strings, and extra values are dropped.
				String[] values = line.split(",", -1);
				Object[] args = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					args[i] = i < values.length ? values[i].trim() : "";
				}
				// Values are bound as statement arguments, so quotes in them need no escaping.
				// Columns with INTEGER affinity convert numeric text.
				db.execSQL(sql, args);
			}
		} catch (IOException e) {
			// A read error is logged, and the rows inserted before it stay in the table.
			Log.e("DBCommonHelper", "cannot load " + assetName, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
