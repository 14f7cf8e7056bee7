/*
 * Base activity that fixes the setup order for its subclasses and routes framework callbacks into
 * abstract hooks. onCreate sets the layout from setConentViewLayoutId, creates a main-thread
 * Handler, installs a custom action bar, calls initView and then initData, and finally registers
 * mBroadcastReceiver, which onDestroy unregisters. Handler messages go to handleSelfMsg,
 * broadcasts to handleBroadCastReceiver and activity results to callActivityResult. Clicks go to
 * handleOnclick, except the back image, which finishes the activity.
 */
package com.velvato.common.base;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.widget.CustomProgressDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GStoneBaseActivity2 extends FragmentActivity implements
		Handler.Callback, View.OnClickListener {
	/**
	 * 线程队列
	 */
	protected static ExecutorService mThreadPool = Executors
			.newFixedThreadPool(4);
	/**
	 * 广播过滤器
	 */
	protected IntentFilter mIntentFilter;
	/**
	 * 消息句柄
	 */
	public Handler mHandler;
	/**
	 * TAG值，一般就是本身类的名字
	 */
	protected String TAG = this.getClass().getSimpleName();
	protected CustomProgressDialog mLoading;
	protected Context mActivity;
	protected Bundle mBundle;
	protected ActionBar mActionBar;
	protected TextView centralTitle;
	protected ImageView leftImageBtn;
	protected TextView rightTvBtn;
	protected ImageView rightImageBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mLoading = new CustomProgressDialog(mActivity, "");
		mBundle = new Bundle();
		// The layout must be set before initActionBar and initView, since initView looks up its
		// views in it.
		setContentView(setConentViewLayoutId());

		// Built on the main looper with this activity as the callback, so messages posted from
		// pool threads reach handleSelfMsg on the UI thread. It exists before initView and
		// initData run, so they can already post to it.
		mHandler = new Handler(getMainLooper(), this);
		// 初始化ActionBar
		initActionBar();
		initView();
		initData();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * 设置工具栏
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar. In that case the four bar
		// fields stay null and resetNavigation is not called from here, so subclasses must check
		// those fields before using them.
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_common_layout2, null);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(actionBarLayout, layoutParams);
			leftImageBtn = (ImageView) actionBarLayout
					.findViewById(R.id.actionbar_common_back_iv2);
			leftImageBtn.setVisibility(View.VISIBLE);
			centralTitle = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_common_title_tv2);
			rightTvBtn = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_common_right_tv2);
			rightImageBtn = (ImageView) actionBarLayout
					.findViewById(R.id.actionbar_common_right_iv2);
			// The right text button starts hidden; the right image keeps whatever visibility the
			// layout gives it.
			rightTvBtn.setVisibility(View.GONE);
			leftImageBtn.setOnClickListener(this);
			rightTvBtn.setOnClickListener(this);
			rightImageBtn.setOnClickListener(this);
			// Runs after the bar views are assigned, so the subclass can set the title and
			// buttons, and runs before initView.
			resetNavigation();
		}
	}
	
	/**
	 * 初始化布局文件
	 */
	protected abstract int setConentViewLayoutId();

	/**
	 * 设置标题和后退按钮
	 */
	public abstract void resetNavigation();

	/**
	 * 初始化视图-调用findViewById 获取控件
	 */
	protected abstract void initView();

	/**
	 * 初始化控件的数据
	 */
	protected abstract void initData();

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadCastReceiver(context, intent);
		}
	};

	/**
	 * 处理广播消息接收器
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            消息
	 */
	protected abstract void handleBroadCastReceiver(Context context,
			Intent intent);

	/**
	 * 处理句柄消息
	 * 
	 * @param msg
	 *            句柄消息
	 */
	protected abstract boolean handleSelfMsg(Message msg);

	@Override
	public boolean handleMessage(Message msg) {
		return handleSelfMsg(msg);
	}

	@Override
	public void onClick(View view) {
		// 后退按钮关闭页面，其余点击交给子类处理
		int id = view.getId();
		// Only the back image is handled here; the right text and image buttons, and any view a
		// subclass registers with this listener, reach handleOnclick.
		if (id == R.id.actionbar_common_back_iv2) {
			finish();
		} else {
			handleOnclick(view);
		}
	}

	/**
	 * 处理多次响应的点击事件
	 */
	public abstract void handleOnclick(View v);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 用于处理父类OnActivityResult回调信息
	 */
	public abstract void callActivityResult(int requestCode, int resultCode, Intent data);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// unregisterReceiver throws if the receiver is not registered, for instance when
			// onCreate failed before registering it; the catch keeps that from breaking teardown.
			unregisterReceiver(mBroadcastReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
