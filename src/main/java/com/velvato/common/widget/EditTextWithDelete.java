/*
 * EditText that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and clears the text when that icon is tapped. The icon is taken once from the
 * layout's right drawable, or from a default resource if there is none. Visibility is toggled by
 * swapping the icon in and out of the right slot while keeping the other three drawables.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvato.common.R;

/**
 * 有内容且获得焦点时右侧显示删除图标，点击图标清空内容。
 */
public class EditTextWithDelete extends EditText {
	private Drawable mDeleteDrawable;

	public EditTextWithDelete(Context context) {
		this(context, null);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDeleteDrawable = getCompoundDrawables()[2];
		if (mDeleteDrawable == null) {
			mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
		}
		mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getIntrinsicWidth(), mDeleteDrawable.getIntrinsicHeight());
		setDeleteIconVisible(false);
	}

	private void setDeleteIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mDeleteDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDeleteIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the horizontal span between the start of the right drawable region and
		// the right padding edge; the event still goes on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// The superclass constructor can set text, and so reach this method, before
		// mDeleteDrawable is assigned, hence the null check.
		if (mDeleteDrawable != null) {
			setDeleteIconVisible(hasFocus() && text.length() > 0);
		}
	}
}
