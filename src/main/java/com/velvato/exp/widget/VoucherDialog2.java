/*
 * Dialog listing members through GroupMemberInfoAdapter, with confirm and cancel forwarded to a
 * listener. The dialog keeps no reference to the members list; only the adapter holds it.
 */
package com.velvato.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velvato.exp.R;
import com.velvato.exp.adapter.GroupMemberInfoAdapter;
import com.velvato.exp.data.GroupMemberInfo;

import java.util.List;

/**
 * 选择接收人：列表中勾选的成员其checked为true。
 */
public class VoucherDialog2 extends Dialog implements View.OnClickListener {
	private ClickListenerInterface2 mListener;

	public VoucherDialog2(Context context, List<GroupMemberInfo> members) {
		super(context, R.style.PayStyleDialog);
		setContentView(R.layout.dialog_voucher2);
		((ListView) findViewById(R.id.voucher_dialog2_lv)).setAdapter(new GroupMemberInfoAdapter(context, members));
		findViewById(R.id.voucher_dialog2_confirm_btn).setOnClickListener(this);
		findViewById(R.id.voucher_dialog2_cancel_btn).setOnClickListener(this);
	}

	public void setClicklistener2(ClickListenerInterface2 listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (v.getId() == R.id.voucher_dialog2_confirm_btn) {
			mListener.doConfirm();
		} else {
			mListener.doCancel();
		}
	}

	public interface ClickListenerInterface2 {
		void doConfirm();

		void doCancel();
	}
}
