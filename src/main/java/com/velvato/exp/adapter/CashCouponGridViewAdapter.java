/*
 * Grid adapter for coupons; each cell shows the amount in yuan, the kind of coupon and whether it
 * is active.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.data.CashCoupon;

import java.util.List;

/**
 * 卡券宫格：金额、种类、是否激活
 */
public class CashCouponGridViewAdapter extends ArrayAdapter<CashCoupon> {

	public CashCouponGridViewAdapter(Context context, List<CashCoupon> list) {
		// Resource 0 is never used, because getView inflates item_cash_coupon itself.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cash_coupon, parent, false);
		}
		// Type 1 shows 优惠卡 and any other type shows 代金券. is_active 1 shows 已激活 and any other value
		// shows 未激活. A cost of 50 shows 50元.
		CashCoupon item = getItem(position);
		((TextView) convertView.findViewById(R.id.item_cash_coupon_cost_tv)).setText(item.getCost() + "元");
		((TextView) convertView.findViewById(R.id.item_cash_coupon_name_tv)).setText(
				item.getType() == 1 ? "优惠卡" : "代金券");
		((TextView) convertView.findViewById(R.id.item_cash_coupon_state_tv)).setText(
				item.getIs_active() == 1 ? "已激活" : "未激活");
		return convertView;
	}
}
