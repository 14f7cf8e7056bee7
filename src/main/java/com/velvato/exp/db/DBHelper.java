/*
 * Opens the app's SQLite file through SQLiteOpenHelper. It builds the tables on first creation and
 * migrates older files when the version changes. getInstance hands out one shared helper, which
 * Dictionary and MessageOrder use for their reads and writes. The table SQL comes from
 * DBHelperSetting and from the create and drop methods of Dictionary, MessageOrder and Reviews.
 */
package com.velvato.exp.db;

import static com.velvato.exp.db.DBHelperSetting.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * This a flag in using the onUpgrade method
	 */

	private static final int DATABASE_VERSION = 9;
	/**
	 * Shared instance, built by the first getInstance call with that call's context; the contexts
	 * passed to later calls are ignored.
	 */
	public static DBHelper dbHelper;
	private static final String DATABASE_NAME = "gstone_exp.db";

	public static DBHelper getInstance(Context context) {
		if (null == dbHelper) {
			dbHelper = new DBHelper(context);
		}

		return dbHelper;
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MessageOrder.create(db);
		Reviews.create(db);
		Dictionary.create(db);
		db.execSQL(SQL_CREATE_TABLE_CONTACT_NOTICE);
		db.execSQL(SQL_CREATE_TABLE_CONTACT_BUDDY);
		db.execSQL(SQL_CREATE_TABLE_BUDDY_GROUP);
		db.execSQL(SQL_CREATE_TABLE_CIRCLE_NOTICE);
		db.execSQL(SQL_CREATE_TABLE_CIRCLE_FEED);
		db.execSQL(SQL_CREATE_TABLE_CHAT_GROUP);
		db.execSQL(SQL_CREATE_TABLE_CHAT_GROUP_MEMBER);
		db.execSQL(SQL_CREATE_TABLE_CHAT_MESSAGE);
	}

	/**
	 * A file at version 8 only gains the three chat tables and the order table. A file below 8
	 * first loses its listed tables and is then rebuilt by onCreate; for example, version 5
	 * matches no case and takes the second branch.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 8:
			upgrade8To9(db);
			break;
		case 9:
			upgrade9To10(db);
		default:
			break;
		}

		if (oldVersion < 8) {
			upgradeOldVersionLess8(db);
			onCreate(db);
		}

	}

	private void upgradeOldVersionLess8(SQLiteDatabase db) {
		Reviews.drop(db);
		Dictionary.drop(db);
		db.execSQL("DROP TABLE IF EXISTS t_buddy_group");
		db.execSQL("DROP TABLE IF EXISTS t_circle_notice");
		db.execSQL("DROP TABLE IF EXISTS t_contact_buddy");
		db.execSQL("DROP TABLE IF EXISTS t_contact_notice");
		db.execSQL("DROP TABLE IF EXISTS t_circle_feed");
	}

	private void upgrade8To9(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_CHAT_GROUP);
		db.execSQL(SQL_CREATE_TABLE_CHAT_GROUP_MEMBER);
		db.execSQL(SQL_CREATE_TABLE_CHAT_MESSAGE);
		// 增加orderInfo表
		MessageOrder.create(db);
	}

	private void upgrade9To10(SQLiteDatabase db) {

	}

}
