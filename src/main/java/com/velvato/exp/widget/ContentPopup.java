/*
 * Popup menu shown over a long-pressed chat message. The message type, read from the data Intent,
 * decides whether the copy item is visible and which command number a click sends. The hosting
 * activity then receives that number together with the unchanged Intent.
 */
package com.velvato.exp.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.easemob.chat.EMMessage;
import com.velvato.exp.R;
import com.velvato.exp.interfaces.IChatActivity;

/**
 * 长按聊天消息弹出的菜单：文字可复制（命令31）和转发（32），图片转发（33），文件转发（34）。
 * data原样交给IChatActivity.onCommand。
 */
public class ContentPopup extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	private View mAnchor;
	private Intent mData;
	private int mType;

	public ContentPopup(Activity activity, View anchor, Intent data) {
		super(View.inflate(activity, R.layout.popup_content, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		mAnchor = anchor;
		mData = data;
		// A missing "type" extra counts as text, so the copy item is shown.
		mType = data.getIntExtra("type", EMMessage.Type.TXT.ordinal());
		View view = getContentView();
		View copy = view.findViewById(R.id.content_popup_copy_tv);
		copy.setOnClickListener(this);
		copy.setVisibility(mType == EMMessage.Type.TXT.ordinal() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.content_popup_forward_tv).setOnClickListener(this);
		// A transparent background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}

	/**
	 * 在触摸点上方显示。
	 */
	public void showPopupwindow(int[] xy) {
		// The content is measured before showing so its height is known; the y passed below then
		// puts the popup's bottom edge at the touch point.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAtLocation(mAnchor, Gravity.NO_GRAVITY, xy[0], xy[1] - getContentView().getMeasuredHeight());
	}

	/**
	 * 在触摸点处显示（图片）。
	 */
	public void showPopupwindow2(int[] xy) {
		showAtLocation(mAnchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before dispatching, and mActivity must implement IChatActivity or
		// the cast below throws.
		dismiss();
		int command;
		if (v.getId() == R.id.content_popup_copy_tv) {
			command = 31;
		} else if (mType == EMMessage.Type.IMAGE.ordinal()) {
			command = 33;
		} else if (mType == EMMessage.Type.FILE.ordinal()) {
			command = 34;
		} else {
			command = 32;
		}
		((IChatActivity) mActivity).onCommand(command, mData);
	}
}
