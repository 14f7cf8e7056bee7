/*
 * Two-option dialog whose left and right text views both dismiss it and then report which side was
 * tapped to the listener given at construction.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velvato.common.R;

/**
 * 长按分组弹出的“编辑/删除”选择框。
 */
public class ChildGroupLongClickDialog extends Dialog implements View.OnClickListener {
	private OnChildGroupLongClickDialog mListener;

	public ChildGroupLongClickDialog(Context context, int theme, OnChildGroupLongClickDialog listener) {
		super(context, theme);
		mListener = listener;
		setContentView(R.layout.dialog_child_group_long_click);
		findViewById(R.id.child_group_long_click_left_tv).setOnClickListener(this);
		findViewById(R.id.child_group_long_click_right_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than the left one is reported as a right click; the listener is
		// called without a null check, so it must be supplied.
		dismiss();
		if (v.getId() == R.id.child_group_long_click_left_tv) {
			mListener.onLeftClick();
		} else {
			mListener.onRightClick();
		}
	}

	public interface OnChildGroupLongClickDialog {
		void onLeftClick();

		void onRightClick();
	}
}
