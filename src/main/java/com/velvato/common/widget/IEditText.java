/*
 * EditText that keeps one bound Button enabled only while the field holds text.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * 输入框为空时，与之绑定的按钮不可用。
 */
public class IEditText extends EditText {
	private Button mWidget;

	public IEditText(Context context) {
		super(context);
	}

	public IEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWidget(Button widget) {
		mWidget = widget;
		// Syncs the button at bind time, since onTextChanged only updates it on later edits;
		// widget must be non-null.
		mWidget.setEnabled(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (mWidget != null) {
			mWidget.setEnabled(text.length() > 0);
		}
	}
}
