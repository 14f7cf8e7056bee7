/*
 * Keeps cached reviews in one SQLite table keyed by eid. The static create and drop manage the
 * table on a database passed in, while the instance methods reach the shared database through
 * DBHelper.getInstance. getLatestReviewTime gives the newest stored timestamp, add stores a batch
 * of reviews, getReviews reads them back, and delete clears one eid.
 */
package com.velvato.exp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.exp.data.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the reviews of each expert (eid), newest first.
 */
public class Reviews {

	public static void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS reviews("
				+ "id INTEGER PRIMARY KEY autoincrement, eid INTEGER, name TEXT, stars INTEGER,"
				+ " content TEXT, timestamp INTEGER)";
		db.execSQL(sql);
	}

	public static void drop(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS reviews";
		db.execSQL(sql);
	}

	public List<ReviewInfo> getReviews(Context context, int eid) {
		// Column positions 0 to 3 in the loop below follow this SELECT list, so reordering the
		// columns means changing the getters too.
		String sql = "SELECT name,stars,content,timestamp FROM reviews WHERE eid=? ORDER BY timestamp DESC";
		List<ReviewInfo> reviews = new ArrayList<ReviewInfo>();
		Cursor cursor = DBHelper.getInstance(context).getReadableDatabase()
				.rawQuery(sql, new String[] { String.valueOf(eid) });
		try {
			while (cursor.moveToNext()) {
				ReviewInfo review = new ReviewInfo();
				review.setName(cursor.getString(0));
				review.setStars(cursor.getInt(1));
				review.setContent(cursor.getString(2));
				review.setTimestamp(cursor.getLong(3));
				reviews.add(review);
			}
		} finally {
			cursor.close();
		}
		return reviews;
	}

	/**
	 * Returns 0 when the eid has no cached review.
	 */
	public long getLatestReviewTime(Context context, int eid) {
		// MAX returns one row even when no review matches, and its NULL value reads as 0 through
		// getLong, which is how the empty case yields 0.
		String sql = "SELECT MAX(timestamp) FROM reviews WHERE eid=?";
		Cursor cursor = DBHelper.getInstance(context).getReadableDatabase()
				.rawQuery(sql, new String[] { String.valueOf(eid) });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void add(Context context, int eid, ArrayList<ReviewInfo> reviews) {
		String sql = "INSERT INTO reviews (eid,name,stars,content,timestamp) VALUES (?,?,?,?,?)";
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		// All rows go in one transaction, so a failure part way leaves none of the batch stored.
		// Rows are not checked for duplicates, so adding the same review twice stores it twice.
		db.beginTransaction();
		try {
			for (ReviewInfo review : reviews) {
				db.execSQL(sql, new Object[] { eid, review.getName(), review.getStars(),
						review.getContent(), review.getTimestamp() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(Context context, int eid) {
		String sql = "DELETE FROM reviews WHERE eid=?";
		DBHelper.getInstance(context).getWritableDatabase()
				.execSQL(sql, new String[] { String.valueOf(eid) });
	}
}
