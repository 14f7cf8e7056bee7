/*
 * ConsultationFragment with its own layout and a single fee name chosen by expert type: type 2
 * gets 财税顾问 and any other type gets 私人律师.
 */
package com.velvato.exp.activity;

import com.velvato.exp.R;

/**
 * 私人律师收费（会计为财税顾问），做法同ConsultationFragment
 */
public class PrivateLawyerFragment extends ConsultationFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_private_lawyer;
	}

	@Override
	protected String[] getFeeNames(int expertType) {
		return new String[] { expertType == 2 ? "财税顾问" : "私人律师" };
	}
}
