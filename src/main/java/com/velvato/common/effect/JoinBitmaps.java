/*
 * Draws up to nine bitmaps into a dimension-sized square on the canvas, scaling each into an equal
 * square cell. A short last row is centered on its own.
 */
package com.velvato.common.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * 把多张头像拼成一张：1张占满，2到4张排两列，5张以上排三列，整体居中
 */
public class JoinBitmaps {

	public static void join(Canvas canvas, int dimension, List<Bitmap> bitmaps) {
		// Bitmaps beyond the ninth are ignored, and an empty list draws nothing.
		int count = Math.min(bitmaps.size(), 9);
		int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
		int rows = (count + columns - 1) / columns;
		int cell = dimension / columns;
		int top = (dimension - rows * cell) / 2;
		for (int i = 0; i < count; i++) {
			int row = i / columns;
			int inRow = Math.min(columns, count - row * columns);
			// Take dimension 300 with five bitmaps: three columns of 100, two rows, and top 50.
			// Row one starts at left 0; row two holds two cells starting at left 50 and 150.
			int left = (dimension - inRow * cell) / 2 + (i % columns) * cell;
			int y = top + row * cell;
			canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, y, left + cell, y + cell), null);
		}
	}
}
