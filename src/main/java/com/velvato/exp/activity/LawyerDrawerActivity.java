/*
 * Shows a drawer of service actions for one chat group and forwards the chosen action to its
 * screen. The group id read from the intent in onCreate is passed on unchanged as "groupId". The
 * drawer finishes right after starting the target, so it does not stay underneath it.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.exp.R;
import com.velvato.exp.config.Constant;

/**
 * 会话中的服务抽屉：为群组 "groupId" 开具收费窗口、代金券或优惠卡
 */
public class LawyerDrawerActivity extends Activity implements View.OnClickListener {
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_drawer);
		groupId = getIntent().getStringExtra("groupId");
		TextView tvRepresent = (TextView) findViewById(R.id.tv_drawer_represent);
		// For accountant users only the label text changes; a tap on it still opens
		// CaseProjectActivity.
		if (AppContext.getCurrentUser().getUserType() == Constant.USR_TYPE_ACCOUNTANT) {
			tvRepresent.setText(R.string.service_represent_accountant);
		}
		tvRepresent.setOnClickListener(this);
		findViewById(R.id.tv_drawer_draw).setOnClickListener(this);
		findViewById(R.id.tv_drawer_voucher).setOnClickListener(this);
		findViewById(R.id.tv_drawer_reward_card).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.tv_drawer_represent:
			target = CaseProjectActivity.class;
			break;
		case R.id.tv_drawer_draw:
			target = DraftingDocumentsActivity.class;
			break;
		case R.id.tv_drawer_voucher:
			target = VouchersActivity.class;
			break;
		case R.id.tv_drawer_reward_card:
			target = RewardCardActivity.class;
			break;
		}
		// The four ids in the switch are the only views registered with this listener, and each
		// branch sets target.
		Intent intent = new Intent(this, target);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
		finish();
	}
}
