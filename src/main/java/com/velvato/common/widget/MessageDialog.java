/*
 * A DialogFragment that shows a message with an optional title and either an OK button alone or OK
 * plus cancel, chosen by a DialogStyle value. Callers set the title, message, style and listeners
 * before the dialog is shown, since initialize reads them once when the view is created. Resource
 * ids set through the int setters are resolved at that point and take precedence over strings.
 * onResume widens the window to the screen width minus a margin on each side. Both buttons dismiss
 * the dialog before calling their optional listener.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvato.common.DialogStyle;
import com.velvato.common.R;

/**
 * 消息对话框
 */
public class MessageDialog extends DialogFragment {

	private View vOK, vCancel;
	private TextView tvTitle, tvMessage;

	private int margin; // 与左右两边的间隔
	private String title, message;
	private int resTitleId, resMessageId; // 不为0时优先于 title 和 message

	private int dialogStyle;// 显示的按钮布局风格

	private OnClickListener onOKClick, onCancelClick;

	/**
	 * Leaves dialogStyle at 0; if 0 matches neither DialogStyle.OK nor OK_CANCEL, initialize keeps
	 * the layout's own button visibility.
	 */
	public MessageDialog() {
	}

	public MessageDialog(int dialogStyle) {
		this.dialogStyle = dialogStyle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_message, container, false);
		// Read here because onResume needs the margin to size the window.
		margin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);

		initializeActionBar();
		initialize(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, so sizing is skipped
		// then.
		if (dialog != null) {
			Window wnd = dialog.getWindow();

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// For example, a 1080-pixel screen with a 32-pixel margin gives a 1016-pixel-wide
			// window.
			width -= margin * 2;

			wnd.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	private void initializeActionBar() {
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initialize(View thisView) {

		// An id set earlier wins over a string set earlier; setTitle(String) and
		// setMessage(String) reset the id to 0, so a later string wins instead.
		if (resTitleId != 0) {
			title = thisView.getResources().getString(resTitleId);
		}
		if (resMessageId != 0) {
			message = thisView.getResources().getString(resMessageId);
		}

		tvTitle = (TextView) thisView.findViewById(R.id.tvTitle);
		tvMessage = (TextView) thisView.findViewById(R.id.tvMessage);

		vOK = thisView.findViewById(R.id.tvOK);
		vOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.this.dismiss();

				if (onOKClick != null) {
					onOKClick.onClick(v);
				}
			}
		});

		vCancel = thisView.findViewById(R.id.tvCancel);
		vCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.this.dismiss();

				if (onCancelClick != null) {
					onCancelClick.onClick(v);
				}
			}
		});

		View verLine = thisView.findViewById(R.id.verLine);

		// A null title hides the title view; an empty string still shows it.
		if (title != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		tvMessage.setText(message);

		// Hiding cancel also hides the vertical divider between the two buttons.
		if (DialogStyle.OK == dialogStyle) {
			vCancel.setVisibility(View.GONE);
			verLine.setVisibility(View.GONE);
		} else if (DialogStyle.OK_CANCEL == dialogStyle) {
			vCancel.setVisibility(View.VISIBLE);
			verLine.setVisibility(View.VISIBLE);
		}
	}

	public void setDialogStyle(int dialogStyle) {
		this.dialogStyle = dialogStyle;
	}

	public void setTitle(int resId) {
		this.resTitleId = resId;
	}

	public void setTitle(String title) {
		this.resTitleId = 0;
		this.title = title;
	}

	public void setMessage(int resId) {
		this.resMessageId = resId;
	}

	public void setMessage(String message) {
		this.resMessageId = 0;
		this.message = message;
	}

	public void setOnOKClickListener(OnClickListener onclick) {
		this.onOKClick = onclick;
	}

	public void setOnCancelClickListener(OnClickListener onclick) {
		this.onCancelClick = onclick;
	}
}
