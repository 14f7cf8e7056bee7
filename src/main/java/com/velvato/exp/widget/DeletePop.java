/*
 * Full-width bottom popup with delete and cancel buttons. The caller's one listener handles both
 * buttons, tells them apart by view id and must dismiss the popup itself.
 */
package com.velvato.exp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.exp.R;

/**
 * 底部弹出的删除菜单：删除（btn_delete）与取消两个按钮都交给调用方的监听处理。
 */
public class DeletePop extends PopupWindow {
	/**
	 * Public so the caller can change the delete label's text before showing.
	 */
	public TextView tv_delete;

	public DeletePop(Activity context, View.OnClickListener itemsOnClick) {
		super(View.inflate(context, R.layout.popup_delete, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		view.findViewById(R.id.btn_delete).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.delete_pop_cancel_btn).setOnClickListener(itemsOnClick);
		setAnimationStyle(R.style.menu_sheet_style);
		// Transparent background so only the inflated layout is drawn.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
