/*
 * Makes a copy of a bitmap with rounded corners.
 */
package com.velvato.exp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RecfView {
    /**
     * 圆角图片，num为圆角半径(px)
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, int num) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded shape is drawn first, so it is the only opaque area of the new bitmap.
        canvas.drawRoundRect(new RectF(rect), num, num, paint);
        // SRC_IN keeps source pixels only where the rounded shape was drawn, which cuts the
        // corners off the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
