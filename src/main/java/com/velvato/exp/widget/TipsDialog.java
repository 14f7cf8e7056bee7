/*
 * Two-button message dialog. Every constructor funnels into the five-argument one, which inflates
 * the layout, sets the text and wires both buttons through cancelClick and comeOnClick.
 */
package com.velvato.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;

/**
 * 提示对话框：一段文字，取消（btn_tip_cancle）与确定（btn_tip_ok）两个按钮。未设置点击监听的按钮只关闭对话框。
 */
public class TipsDialog extends Dialog {
	/**
	 * Public so callers can change texts, colours or visibility after construction.
	 */
	public TextView tv, btn_ok, btn_cancle;
	public View line;
	private View.OnClickListener mDismissClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public TipsDialog(Context context) {
		// Gives a dialog with no message in which both buttons just close it.
		this(context, R.style.PayStyleDialog, null, true, null);
	}

	public TipsDialog(Context context, int theme, String msg, View.OnClickListener listener) {
		this(context, theme, msg, true, listener);
	}

	/**
	 * @param showCancel 为false时只显示确定按钮
	 */
	public TipsDialog(Context context, int theme, String msg, boolean showCancel, View.OnClickListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog_tips);
		tv = (TextView) findViewById(R.id.tips_dialog_tv);
		btn_ok = (TextView) findViewById(R.id.btn_tip_ok);
		btn_cancle = (TextView) findViewById(R.id.btn_tip_cancle);
		line = findViewById(R.id.tips_dialog_line);
		tv.setText(msg);
		if (!showCancel) {
			btn_cancle.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// One listener serves both buttons, so it must tell them apart by view id and close the
		// dialog itself; the two setters can later replace either side alone.
		cancelClick(listener).comeOnClick(listener);
	}

	public TipsDialog cancelClick(View.OnClickListener listener) {
		btn_cancle.setOnClickListener(listener == null ? mDismissClick : listener);
		return this;
	}

	public void comeOnClick(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener == null ? mDismissClick : listener);
	}
}
