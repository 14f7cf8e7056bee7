/*
 * Drop-down menu built row by row. Each addAction inflates a text row with the item's icon on the
 * left and appends it. A tap on a row dismisses the popup, then reports the item and its position
 * to the listener.
 */
package com.velvato.exp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.ActionItem;

/**
 * 标题栏右上角弹出的操作菜单，每项为一个ActionItem（图标+文字）。
 */
public class TitlePopup extends PopupWindow {
	private LinearLayout mItemsLl;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// Being focusable and outside-touchable with a background lets an outside tap or the back
		// key close the menu.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mItemsLl = new LinearLayout(context);
		mItemsLl.setOrientation(LinearLayout.VERTICAL);
		setContentView(mItemsLl);
	}

	public void addAction(final ActionItem action) {
		// Position is the child count before adding, so items are numbered 0, 1, 2 in the order
		// added.
		final int position = mItemsLl.getChildCount();
		TextView tv = (TextView) LayoutInflater.from(mItemsLl.getContext()).inflate(R.layout.popup_title_item, mItemsLl, false);
		tv.setText(action.mTitle);
		tv.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is read at click time, so it may be set after the items are added.
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(action, position);
				}
			}
		});
		mItemsLl.addView(tv);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
