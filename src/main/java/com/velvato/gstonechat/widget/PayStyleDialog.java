/*
 * Builds a dialog from a fixed layout that shows the given text, optionally hides its title, and
 * closes when its confirm button is tapped.
 */
package com.velvato.gstonechat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvato.gstonechat.R;

/**
 * 说明对话框：支付方式或提示文字，点“知道了”关闭
 */
public class PayStyleDialog extends Dialog {

	public PayStyleDialog(Context context, int theme, String content, boolean showTitle) {
		super(context, theme);
		setContentView(R.layout.dialog_pay_style);
		// GONE rather than INVISIBLE, so a hidden title takes no space.
		findViewById(R.id.pay_style_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.pay_style_content)).setText(content);
		findViewById(R.id.pay_style_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
