/*
 * Preview dialog for a voucher. The constructor fills the cost, the expiry and an optional note,
 * and the three buttons forward to one listener interface. Subclasses fill further fields through
 * setField.
 */
package com.velvato.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvato.exp.R;

/**
 * 代金券预览：发送、取消、保存三个操作交给ClickListenerInterface。
 */
public class VoucherDialog extends Dialog implements View.OnClickListener {
	private ClickListenerInterface mListener;

	public VoucherDialog(Context context, String cost, String end, String note) {
		super(context, R.style.PayStyleDialog);
		setContentView(R.layout.dialog_voucher);
		// The cost is shown after a fullwidth yen sign.
		setField(R.id.voucher_dialog_cost_tv, "\uffe5" + cost);
		setField(R.id.voucher_dialog_end_tv, "有效期至 " + end);
		if (note != null) {
			setField(R.id.voucher_dialog_note_tv, note);
		}
		findViewById(R.id.voucher_dialog_confirm_btn).setOnClickListener(this);
		findViewById(R.id.voucher_dialog_cancel_btn).setOnClickListener(this);
		findViewById(R.id.voucher_dialog_viewmore_btn).setOnClickListener(this);
	}

	protected void setField(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		// Each filled field is made visible, so a field that is never set keeps the layout's own
		// visibility, as the note does when null.
		tv.setVisibility(View.VISIBLE);
	}

	public void setClicklistener(ClickListenerInterface listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener the buttons do nothing, and the dialog never dismisses itself on a
		// click.
		if (mListener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.voucher_dialog_confirm_btn) {
			mListener.doConfirm();
		} else if (id == R.id.voucher_dialog_cancel_btn) {
			mListener.doCancel();
		} else {
			mListener.doViewmore();
		}
	}

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();

		void doViewmore();
	}
}
