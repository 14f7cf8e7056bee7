/*
 * Untitled dialog that shows the given message from its layout and ignores taps outside it; the
 * back key can still cancel it.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velvato.common.R;

/**
 * 加载中转圈对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_progress);
		((TextView) findViewById(R.id.custom_progress_msg)).setText(msg);
		setCanceledOnTouchOutside(false);
	}
}
