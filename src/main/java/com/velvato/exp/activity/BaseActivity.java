/*
 * Serves as the common base for screens. onCreate sets the subclass layout, creates a main-looper
 * Handler whose messages go to handleSelfMsg, builds a custom action bar, calls initView and then
 * initData, and finally registers a receiver for the chat manager's new-message action and
 * "refresh_certify_status". Back clicks finish the activity, and every click is then passed to
 * handleOnclick. Results, broadcasts and saved-state events go to hooks that are empty here. A
 * screen recreated from saved state is sent to WelcomeActivity unless canReRunApp is false.
 */
package com.velvato.exp.activity;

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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.exp.R;
import com.velvato.exp.utils.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends FragmentActivity implements
		Handler.Callback, View.OnClickListener {

	/**
	 * Bound to the main looper, so messages sent from mThreadPool workers are handled on the UI
	 * thread through handleMessage.
	 */
	public Handler mHandler;

	protected Context mContext;

	protected ActionBar mActionBar;

	/**
	 * Static, so every subclass instance shares these four worker threads and one task queue for
	 * the life of the process.
	 */
	protected static ExecutorService mThreadPool = Executors.newFixedThreadPool(4);

	protected View mBackLayout;

	protected ImageView left;

	protected TextView centralTitle, right,rightTv;

	protected ImageButton rightBtn;

	protected Bundle mBundle;
	
	CustomProgressDialog mLoading;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadCastReceiver(context, intent);
		}
	};

	protected IntentFilter mIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLoading=new CustomProgressDialog(mContext,"");
		// The layout must be set before initActionBar and initView so their findViewById calls
		// resolve. resetNavigation runs inside initActionBar, before initView.
		setContentView(setConentViewLayoutId());
		mHandler = new Handler(getMainLooper(), this);
		initActionBar();
		initView();
		initData();
		// mBundle and mIntentFilter are assigned only after initData, so subclass init code sees
		// them as null.
		mBundle = new Bundle();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		mIntentFilter.addAction("refresh_certify_status");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * Android calls onStart, then onRestoreInstanceState, then onResume, so this is true in
	 * onResume only after a restore.
	 */
	protected boolean isKilled = false;
	protected boolean canReRunApp = true;	//表示哪部分界面不能重启

	protected String MTAG = getClass().getSimpleName();

	/**
	 * 自定义标题栏的初始化
	 * 
	 */
	private void initActionBar() {
		// With no action bar in the theme, every bar view below stays null and resetNavigation is
		// never called.
		this.mActionBar = getActionBar();
		if (this.mActionBar != null) {
			this.mActionBar.setDisplayShowHomeEnabled(false);
			this.mActionBar.setDisplayShowTitleEnabled(false);
			this.mActionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View localView1 = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			this.mActionBar.setCustomView(localView1, layout);
			this.mBackLayout = localView1
					.findViewById(R.id.actionbar_custom_back);
			// The back area and the back icon share this listener; onClick maps both ids to
			// finish().
			this.mBackLayout.setOnClickListener(this);
			this.left = (ImageView) localView1.findViewById(R.id.back_iv);
			left.setVisibility(View.VISIBLE);
			this.centralTitle = (TextView) localView1
					.findViewById(R.id.actionbar_custom_tv);
			this.right = (TextView) localView1
					.findViewById(R.id.actionbar_custom_right_tv);
			
			this.rightBtn = (ImageButton) localView1
					.findViewById(R.id.actionbar_custom_right_imageButton);
			rightTv = (TextView)localView1.findViewById(R.id.lv_right_tv);
			right.setVisibility(View.GONE);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
			resetNavigation();
		}
	}

	public abstract void resetNavigation();

	/**
	 * 设置布局layoutId
	 * 
	 * @return
	 */
	protected abstract int setConentViewLayoutId();

	/**
	 * 初始化界面控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	@Override
	public boolean handleMessage(Message msg) {
		return handleSelfMsg(msg);
	}

	protected abstract boolean handleSelfMsg(Message msg);

	public void handleOnclick(View v) {
	}

	@Override
	public void onClick(View view) {
		// The break leaves only the switch, so a back view still reaches handleOnclick after
		// finish().
		switch (view.getId()) {
		case R.id.actionbar_custom_back:
		case R.id.back_iv:
			finish();
			break;
		}
		handleOnclick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Activity回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void handleBroadCastReceiver(Context context, Intent intent) {
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps super.onDestroy running.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		
         super.onSaveInstanceState(outState);
         saveData(outState);
         LogUtil.e("JULY", "&-------------------------------SAVE DATA");
         LogUtil.e("JULY", "&------------------SAVE DATA");
         LogUtil.e("JULY", "&-------------------------------SAVE DATA");
     }
	

  /**
   * function: 应该在子界面完成这一个interface: Save data
   */
  protected void saveData(Bundle savedInstanceState){
   	  
  };
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      
	  this.isKilled = true;
	  super.onRestoreInstanceState(savedInstanceState);

       LogUtil.e("JULY", "&-------------------------------RESTORE SAVE DATA");
       LogUtil.e("JULY", "&------------------RESTORE SAVE DATA");
       LogUtil.e("JULY", "&-------------------------------RESTORE SAVE DATA");
       restoreData(savedInstanceState);
 	  
   }

  protected void restoreData(Bundle savedInstanceState){
 	  
   }
  

	@Override
   protected void onStart() {
		this.isKilled = false;
		super.onStart();
   }


   @Override 
   protected void onResume() {
	    // Example: the process is killed in the background and the screen is rebuilt. onStart
	    // clears isKilled, restore sets it, so here it is true and the user gets a toast and
	    // WelcomeActivity.
	    if(isKilled && this.canReRunApp){
	    	
	    	isKilled = false;
	    	ToastUtils.makeText(mContext, "手机当前运行内存占用过多，清理缓存后，重启应用吧！");
	    	Tools.activityJump(mContext, WelcomeActivity.class, true, null);
	    }
	    super.onResume();
    }

}
