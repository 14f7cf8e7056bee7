/*
 * Wraps a focusable PopupWindow holding a plain ListView of strings, shown under an anchor view at
 * the anchor's width. addItems replaces the adapter on each call. The click listener is attached
 * to the list, so it stays in force across adapter changes.
 */
package com.velvato.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 提现账号下拉选择窗口。
 */
public class WithDrawPopwindow {
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private Activity mActivity;

	public WithDrawPopwindow(Activity activity) {
		mActivity = activity;
		mListView = new ListView(activity);
		mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Together with setOutsideTouchable, a set background lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void addItems(List<String> items) {
		mListView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, items));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void shoAsDropDown(View anchor) {
		mPopupWindow.setWidth(anchor.getWidth());
		mPopupWindow.showAsDropDown(anchor);
	}

	public void disMiss() {
		mPopupWindow.dismiss();
	}
}
