/*
 * EditText that forwards a tap on its right compound drawable to the public call field and
 * consumes that event.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 点击右侧图标时回调call。
 */
public class MEditText extends EditText {
	public ICallBack call;

	public MEditText(Context context) {
		super(context);
	}

	public MEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an ACTION_UP inside the right total padding counts, and returning true keeps the
		// superclass from handling it; without call or a right drawable, normal handling applies.
		if (event.getAction() == MotionEvent.ACTION_UP && call != null && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			call.call();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface ICallBack {
		void call();
	}
}
