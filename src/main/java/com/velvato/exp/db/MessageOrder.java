/*
 * Stores a status for each message under an eid in t_message_order and reads it back as OrderInfo
 * objects. DBHelper calls the static create when the file is built or upgraded from version 8.
 * Each instance method fetches the shared helper and runs one query or write. add goes through
 * exists: it updates the row if the (eid, msgid) pair is stored already and inserts a new one
 * otherwise.
 */
package com.velvato.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.gstonechat.data.OrderInfo;

import java.util.Date;
import java.util.HashMap;

public class MessageOrder {

	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS t_message_order "
				+ "(id INTEGER PRIMARY KEY autoincrement, eid INTEGER, msgid TEXT,"
				+ " status INTEGER, updatetime INTEGER, expiredtime INTEGER)";
		db.execSQL(sql);

		// The unique index allows one row per (eid, msgid) pair. add depends on this when it picks
		// update over insert, and getOrders depends on it when it keys its map by msgid.
		sql = "CREATE UNIQUE INDEX t_message_order_eid_msgid ON t_message_order (eid ASC,msgid ASC)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS t_message_order";
		db.execSQL(sql);
	}

	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reads columns by position, so the SELECTs below must list id, msgId, status, updatetime and
	 * expiredtime in exactly that order; eid is not read.
	 */
	private static OrderInfo prepareForOrderInfo(Cursor c) {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setId(c.getInt(0));
		orderInfo.setMsgId(c.getString(1));
		orderInfo.setStatus(c.getInt(2));
		orderInfo.setUpdatetime(c.getLong(3));
		orderInfo.setExpiredtime(c.getLong(4));
		return orderInfo;
	}

	/**
	 * Returns null, not an empty map, when the eid has no rows; otherwise it maps each msgid to
	 * its order.
	 */
	public HashMap<String, OrderInfo> getOrders(Context context, int eid) {
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM t_message_order WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		Cursor cursor = null;
		HashMap<String, OrderInfo> orderInfoMap = null;
		try {
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params = { String.valueOf(eid) };
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				orderInfoMap = new HashMap<String, OrderInfo>();
				while (!cursor.isAfterLast()) {

					OrderInfo orderInfo = prepareForOrderInfo(cursor);
					orderInfoMap.put(orderInfo.getMsgId(), orderInfo);
					cursor.moveToNext();
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return orderInfoMap;
	}

	public boolean exists(Context context, int eid, String msgId) {
		String sql = "SELECT eid FROM t_message_order WHERE eid=? and msgId=? limit 1";
		DBHelper dbFactory = DBHelper.getInstance(context);
		Cursor cursor = null;
		boolean result = false;
		try {
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params = { String.valueOf(eid), msgId };
			cursor = db.rawQuery(sql, params);
			// One row is enough: the loop sets the flag and breaks on its first pass.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					result = true;
					break;
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return result;
	}

	public OrderInfo get(Context context, int eid, String msgId) {
		String sql = "SELECT id,msgId,status,updatetime,expiredtime FROM t_message_order WHERE eid=? and msgId=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		Cursor cursor = null;
		OrderInfo orderInfo = null;
		try {
			SQLiteDatabase db = dbFactory.getReadableDatabase();
			String[] params = { String.valueOf(eid), msgId };
			cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					orderInfo = prepareForOrderInfo(cursor);
					break;
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return orderInfo;
	}

	/**
	 * Example: eid 7 with msgId m1 already stored gets the new status and updatetime set to the
	 * current time in milliseconds, while expiredtime keeps its old value. A pair not yet stored
	 * is inserted with the current time and the order's own expiredtime.
	 */
	public void add(Context context, int eid, OrderInfo orderInfo) {

		DBHelper dbFactory = DBHelper.getInstance(context);
		String sql = "";
		SQLiteDatabase db = null;
		if (exists(context, eid, orderInfo.getMsgId())) {
			sql = "UPDATE t_message_order SET status=?,updatetime=? WHERE eid=? and msgId=?";
			db = dbFactory.getWritableDatabase();
			String[] params = {
					String.valueOf(orderInfo.getStatus()),
					String.valueOf(new Date().getTime()), String.valueOf(eid),
					orderInfo.getMsgId() };
			db.execSQL(sql, params);
		} else {
			sql = "INSERT INTO t_message_order (eid,msgId,status,updatetime,expiredtime) VALUES (?,?,?,?,?)";
			db = dbFactory.getWritableDatabase();
			String[] params = { String.valueOf(eid), orderInfo.getMsgId(),
					String.valueOf(orderInfo.getStatus()),
					String.valueOf(new Date().getTime()),
					String.valueOf(orderInfo.getExpiredtime()) };
			db.execSQL(sql, params);
		}
	}

	/**
	 * Removes each order stored for the eid in one statement.
	 */
	public void delete(Context context, int eid) {
		String sql = "DELETE FROM t_message_order WHERE eid=?";
		DBHelper dbFactory = DBHelper.getInstance(context);
		SQLiteDatabase db = dbFactory.getWritableDatabase();
		String[] params = { String.valueOf(eid) };
		db.execSQL(sql, params);
	}

}
