/*
 * Full-width bottom popup whose take-photo, pick-photo and cancel buttons all go to one caller
 * listener. That listener tells them apart by view id and must dismiss the popup itself.
 */
package com.velvato.exp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvato.exp.R;

/**
 * 底部弹出的图片来源菜单：拍照（btn_take_photo）、相册（btn_pick_photo）、取消，点击交给调用方的监听。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(View.inflate(context, R.layout.popup_select_pic, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.select_pic_cancel_btn).setOnClickListener(itemsOnClick);
		setAnimationStyle(R.style.menu_sheet_style);
		// Transparent background so only the inflated layout is drawn.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
