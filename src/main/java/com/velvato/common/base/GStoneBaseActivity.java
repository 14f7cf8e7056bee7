/*
 * Base activity that installs a shared custom action bar and runs subclass setup in a fixed order:
 * the content view from onCreateView, then the bar, then initView, then initData. The bar's left
 * button calls onLeftCLick, which finishes by default. The right image stays hidden until
 * setRightDrawable supplies an icon, and it routes to onRightClick. Both buttons reach their hooks
 * through this activity's onClick.
 */
package com.velvato.common.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.R;

/**
 * 带通用标题栏的Activity：子类提供内容视图，先initView再initData
 */
public abstract class GStoneBaseActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView centralTitle;
	private ImageView leftImageBtn;
	private ImageView rightImageBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is set first so initView can find its views. The bar is built before initView so
		// subclasses may call setTitle or the drawable setters there.
		setContentView(onCreateView(savedInstanceState));
		initActionBar();
		initView();
		initData();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// The title and button fields are assigned only here. When getActionBar returns null they
		// stay null.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarLayout = LayoutInflater.from(this).inflate(
					R.layout.actionbar_common_layout2, null);
			actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			leftImageBtn = (ImageView) actionBarLayout.findViewById(R.id.actionbar_common_back_iv2);
			centralTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_common_title_tv2);
			rightImageBtn = (ImageView) actionBarLayout.findViewById(R.id.actionbar_common_right_iv2);
			// The right text view is always hidden; only the right image can be shown.
			actionBarLayout.findViewById(R.id.actionbar_common_right_tv2).setVisibility(View.GONE);
			rightImageBtn.setVisibility(View.GONE);
			leftImageBtn.setOnClickListener(this);
			rightImageBtn.setOnClickListener(this);
		}
	}

	/**
	 * 返回内容视图
	 */
	protected abstract View onCreateView(Bundle savedInstanceState);

	protected abstract void initView();

	protected void initData() {
	}

	public void setTitle(String title) {
		centralTitle.setText(title);
	}

	protected void setLeftDrawable(int resId) {
		leftImageBtn.setImageResource(resId);
		leftImageBtn.setVisibility(View.VISIBLE);
	}

	protected void setRightDrawable(int resId) {
		rightImageBtn.setImageResource(resId);
		rightImageBtn.setVisibility(View.VISIBLE);
	}

	protected void onLeftCLick() {
		finish();
	}

	protected void onRightClick() {
	}

	@Override
	public void onClick(View v) {
		// Compares by reference, so only these two views trigger hooks. Any other view using this
		// listener is ignored.
		if (v == leftImageBtn) {
			onLeftCLick();
		} else if (v == rightImageBtn) {
			onRightClick();
		}
	}
}
