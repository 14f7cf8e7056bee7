/*
 * Shows the balance details screen. The layout supplies a BalanceDetailsView, and tapping one of
 * its list items opens a detail screen for that entry. Opening the screen also clears
 * notifications of notice type 7 and marks those stored notices read. The overridden hooks set the
 * title and layout, and initView wires the list.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.widget.BalanceDetailsView;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.hx.HXNotifierManager;

public class BalanceDetailsActivity extends BaseActivity {

	@Override
	public void resetNavigation() {
		centralTitle.setText("余额明细");		
	}
	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_balance_details_layout;
	}

	@Override
	protected void initView() {
		// Cancels the shown notifications and marks the stored notices of the same type read
		// together, so the two stay in step.
		HXNotifierManager.cancelNotiflerByNoticeType(this, 7);
		LocalDataManager.getInstance(mContext).updateNoticeMessageRead(7);
		BalanceDetailsView blnceDetlView=(BalanceDetailsView) findViewById(R.id.balance_details_view);
		blnceDetlView.blanceDetlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Null items and items that are not BalanceDetailsBean are ignored. Type 2 opens
				// the withdrawal screen with only the trade number. Any other type opens
				// IncomeDetailsActivity with the whole bean as an extra, so the bean must be
				// Serializable or Parcelable.
				if (item != null && item instanceof BalanceDetailsBean) {
					BalanceDetailsBean blncDetlBean = (BalanceDetailsBean) item;
					Intent intent = new Intent(mContext,IncomeDetailsActivity.class);
					// balance type 2 is a cash withdrawal
					if (blncDetlBean.balanceType == 2) {
						intent =new Intent(mContext, WithdrawCashDetailsActivity.class);
						intent.putExtra("tradeNum", blncDetlBean.tradeNo);
					}else {
						intent = new Intent(mContext,IncomeDetailsActivity.class);
						intent.putExtra("balance_details", (BalanceDetailsBean) item);
					}
					startActivity(intent);
				}
					
			}
		});
		
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected boolean handleSelfMsg(Message msg) {
		// Returns false, so no message is treated as handled here.
		return false;
	}
}
