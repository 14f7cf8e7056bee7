/*
 * Adds nothing to EditTextWithDelete; its two constructors let the view be created in code or
 * inflated from layout XML.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvato.common.widget.EditTextWithDelete;

/**
 * 带清除图标的输入框，即EditTextWithDelete。
 */
public class ClearEditText extends EditTextWithDelete {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
