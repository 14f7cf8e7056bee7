/*
 * TextView that centres its left compound drawable and its text as one block, by shifting the
 * canvas before the normal draw.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标与文字作为一个整体水平居中的TextView。
 */
public class DrawableCenterTv extends TextView {

	public DrawableCenterTv(Context context) {
		super(context);
	}

	public DrawableCenterTv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Example: a 300 px content width, 120 px of text, a 24 px icon and 6 px padding give
			// a body of 150, so the canvas shifts (300 - 150) / 2 = 75 px from the left gravity
			// set above.
			float bodyWidth = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth()
					+ getCompoundDrawablePadding();
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
