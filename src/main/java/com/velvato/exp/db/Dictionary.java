/*
 * Keeps a table that maps each integer key to one text value and a timestamp. DBHelper calls the
 * static create and drop; each instance method fetches the shared helper and reads or overwrites
 * one key.
 */
package com.velvato.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Dictionary {

	public static void create(SQLiteDatabase db) {
		// key is INTEGER PRIMARY KEY, so it aliases the rowid and holds at most one row per key.
		String sql = "CREATE TABLE IF NOT EXISTS dictionary("
				+ "key INTEGER PRIMARY KEY, value TEXT, timestamp INTEGER)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS dictionary";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns null when the key has no row.
	 */
	public String getValue(Context context, int key) {
		String sql = "SELECT value FROM dictionary WHERE key=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		Cursor cursor = null;
		String value = null;
		try {
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params = { String.valueOf(key) };
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					value = cursor.getString(0);
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return value;
	}

	/**
	 * Returns 0 both for a missing key and for a stored timestamp of 0, so the two cases look the
	 * same to callers.
	 */
	public long getTimestamp(Context context, int key) {
		String sql = "SELECT timestamp FROM dictionary WHERE key=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		Cursor cursor = null;
		long value = 0;
		try {
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params = { String.valueOf(key) };
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					value = cursor.getLong(0);
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return value;
	}

	public void update(Context context, int key, String value, long timestamp) {
		// INSERT OR REPLACE removes any row with the same key before inserting, so this call also
		// serves as the first insert.
		String sql = "INSERT OR REPLACE INTO dictionary(key, value, timestamp)"
				+ "VALUES(?,?,?)";
		DBHelper dbFactory = DBHelper.getInstance(context);

		SQLiteDatabase db = dbFactory.getWritableDatabase();
		String[] params = { String.valueOf(key), value,
				String.valueOf(timestamp) };
		db.execSQL(sql, params);
	}

}
