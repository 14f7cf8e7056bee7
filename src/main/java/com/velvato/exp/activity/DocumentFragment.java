/*
 * Reuses ConsultationFragment with its own layout and a single fee tier, whose name depends on the
 * host's expert type.
 */
package com.velvato.exp.activity;

import com.velvato.exp.R;

/**
 * 文书起草收费（会计为业务委托），做法同ConsultationFragment
 */
public class DocumentFragment extends ConsultationFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_document;
	}

	@Override
	protected String[] getFeeNames(int expertType) {
		return new String[] { expertType == 2 ? "业务委托" : "文书起草" };
	}
}
