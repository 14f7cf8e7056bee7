/*
 * Reuses the voucher layout with no note, then fills the title, card name and activation-amount
 * fields that VoucherDialog leaves unset.
 */
package com.velvato.exp.widget;

import android.content.Context;

import com.velvato.exp.R;

/**
 * 优惠卡预览，操作同VoucherDialog。
 */
public class CouponDialog extends VoucherDialog {

	public CouponDialog(Context context, String name, String cost, String active, String end) {
		super(context, cost, end, null);
		setField(R.id.voucher_dialog_title_tv, "优惠卡");
		setField(R.id.voucher_dialog_name_tv, name);
		setField(R.id.voucher_dialog_active_tv, active + "元激活");
	}
}
