/*
 * Shows a swipeable full-screen gallery of image paths taken from the launching Intent, under a
 * custom title bar that shows the page as position/count and can slide out of view. initData
 * relies on the title views and pager that initView finds, because it toggles the delete icon and
 * attaches the adapter. The adapter reports taps on an image, which toggle the bar, and page
 * changes update mPosition and the counter. Deleting edits the path list in place, and for local
 * photos finish() hands the edited list back to the caller as the result.
 */
package com.velvato.exp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.adapter.BigPhotoAdapter;
import com.velvato.exp.fragment.ShowPicFragment;
import com.velvato.exp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BigPhotoActivity extends GStoneBaseActivity implements ShowPicFragment.OnLongclickCallBack{

	private String TAG = BigPhotoActivity.class.getSimpleName();
	private BigPhotoActivity mActivity = this;
	private TextView mTitleTv;
	private ImageView mRightIv,mLeftIv;
	private TipsDialog mDialog;
	private ObjectAnimator anim;
	
	private boolean mIsShowTitle = false;
	private View mActionBar;
	/**
	 * Pixel height of the theme's action bar, used as the distance the hide animation slides the
	 * title bar up; it stays 0 if the theme does not define actionBarSize.
	 */
	private int mActionBarSize;
	/**
	 * Time of the last accepted delete tap; any tap within 1000 ms after it is ignored.
	 */
	private long clickDeleteTime;
	
	private ViewPager mPager;
	/**
	 * Index of the visible page, kept in step by the page listener and used by deletePhoto to pick
	 * which path to remove.
	 */
	private int mPosition;
	private int mDefaultResId;
	
	private BigPhotoAdapter adapter;
	
	/**
	 * Keys for the Intent extras this screen reads.
	 */
	public static final String PHOTO_TYPE 			= "photo_type";		    // 相册中图片类型
	public static final String PHOTO_POSITION 		= "photo_position";		// 相册中图片位置
	public static final String PHOTO_PATH_LIST 		= "photo_path_list";	// 相册中图片路径
	public static final String PHOTO_PATH_MAP 		= "photo_path_map"; 	// 相册中各类图片路径
	public static final String PHOTO_DEFAULT_RESID 	= "photo_default_resid";// 默认的图片资源ID
	public static final String PHOTO_SHOW_TITLE 	= "photo_show_title";	// 是否显示标题
	public static final String PHOTO_SHOW_DELETE 	= "photo_show_delete";	// 是否显示删除按钮
	
	// 查看哪些图片的值定义
	public static final int PHOTO_TYPE_ALL 	 		= 0;
	public static final int PHOTO_TYPE_ATAVOR		= 1;
	public static final int PHOTO_TYPE_LOCAL 		= 2;
	public static final int PHOTO_TYPE_NET 			= 3;
	
	public static final int PHOTO_SHOW_DELETE_YES 	= 1;
	public static final int PHOTO_SHOW_DELETE_NO 	= 0;
	
	public static final int PHOTO_SHOW_TITLE_YES 	= 1;
	public static final int PHOTO_SHOW_TITLE_NO 	= 0;
	
	private int mPhotoType;						// 查看的图片类型，取值见PHOTO_TYPE_*
	private int mShowTitleType, mShowTitleDelete; 	// 是否显示标题、是否显示删除按钮
	/**
	 * Given to the adapter and edited in place by deletePhoto; for local photos it is returned as
	 * the result.
	 */
	private ArrayList<String> mPhotoPathList; 	// 传过来的的图片路径
	private ArrayList<String> mPhotoLocalPathList; 	// 本地图片的路径数组
	private ArrayList<String> mPhotoNetPathList; 	// 网络图片的路径数组
	private HashMap<String, ArrayList[]> mPhotoPathMap = new HashMap<String, ArrayList[]>();      // 传过来的的图片路径对应map


	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(mActivity, R.layout.activity_photo_viewer, null);  
	}
	
	@Override
	protected void initView() {
		getActionBar().hide();
		initTitle();		
		mPager = (ViewPager) findViewById(R.id.vpGallery);
	}
	
	private void initTitle() {
		
		 /* 获取最原始的高度 */   
        TypedValue tv = new TypedValue();   
        // resolveAttribute returns false when the theme lacks the attribute; otherwise the
        // dimension is converted to pixels, e.g. 48dp at density 2.0 gives 96.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {   
                mActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());   
        }
		
		mActionBar = findViewById(R.id.lay_actionbar);
		mActionBar.setBackgroundColor(0xcc333333);
        mTitleTv = (TextView) mActionBar.findViewById(R.id.action_title);
        mTitleTv.setTextColor(0xffffffff);
        
        mRightIv = (ImageView) mActionBar.findViewById(R.id.action_right);
        mRightIv.setImageResource(R.drawable.delete_icon);
        // Hidden by default; initData shows it only when the caller asks for the delete button.
        mRightIv.setVisibility(View.GONE);
        mLeftIv = (ImageView) mActionBar.findViewById(R.id.action_left);
        mLeftIv.setImageResource(R.drawable.back);
        // A single animator on translationY serves both directions; showTitle and hideTitle only
        // swap its target, 0 or -mActionBarSize.
        anim = ObjectAnimator.ofFloat(mActionBar, "translationY", 0);
	}
	
	@Override
	protected void initData() {
		// Missing extras fall back to type ALL, position 0, resource 0, and title and delete both
		// off.
		mPhotoType = getIntent().getIntExtra(PHOTO_TYPE, PHOTO_TYPE_ALL);
		mPosition = getIntent().getIntExtra(PHOTO_POSITION, 0);
		mPhotoPathList = getIntent().getStringArrayListExtra(PHOTO_PATH_LIST);
		mDefaultResId = getIntent().getIntExtra(PHOTO_DEFAULT_RESID, 0);
		mShowTitleType = getIntent().getIntExtra(PHOTO_SHOW_TITLE, PHOTO_SHOW_TITLE_NO);
		mShowTitleDelete = getIntent().getIntExtra(PHOTO_SHOW_DELETE, PHOTO_SHOW_DELETE_NO);
		if(mShowTitleDelete == PHOTO_SHOW_DELETE_YES) {
			mRightIv.setVisibility(View.VISIBLE);
		}
		
		// The adapter must exist before setListener, which registers the image-tap callback on it.
		adapter = new BigPhotoAdapter(mActivity, mPhotoPathList, mDefaultResId,mPhotoType);
		mPager.setAdapter(adapter); 
		
		int showDelete = getIntent().getIntExtra(PHOTO_SHOW_DELETE, PHOTO_SHOW_DELETE_NO);
		if(showDelete == 1){
			mRightIv.setVisibility(View.VISIBLE);
		}
		
		setTitleContent();
		
		setListener();
		
		// Jumping to the requested page happens last, so the page listener is already attached and
		// refreshes the counter if the page changes.
		mPager.setCurrentItem(mPosition);// 设置当前显示的图片
	}

	private void setListener() {
		// 点击了图片
		adapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTitle();
			}
		});
		// Keeps mPosition on the visible page so the counter and delete act on it.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				mPosition = pos;
				LogUtil.i(TAG, "position:"+mPosition);
				setTitleContent();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		mLeftIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Debounce, e.g. an accepted tap at 5000 ms, then taps at 5600 ms (ignored) and
				// 6100 ms (opens a new dialog).
				if(System.currentTimeMillis() - clickDeleteTime > 1000){
					clickDeleteTime = System.currentTimeMillis();
					String str ="要删除这张照片吗?";
					mDialog = new TipsDialog(mActivity, R.style.PayStyleDialog, 
							str, true,deleteItemsOnClick);
					mDialog.show();
				}
				
			}
		});
	}
	
	/**
	 * Shared by the dialog's buttons: any button closes it, and only btn_tip_ok deletes the
	 * current photo.
	 */
	private View.OnClickListener deleteItemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_tip_ok:
				deletePhoto();
				break;
			}
		}
	};


	/**
	 * The counter is 1-based, so index 2 of 5 pages shows 3/5; any exception is printed and the
	 * title is left unchanged.
	 */
	private void setTitleContent() {
		try{
			LogUtil.i(TAG, "position:"+mPosition+"| adapter count:"+adapter.getCount());
			mTitleTv.setText(String.format("%1$s/%2$s", mPosition + 1,adapter.getCount()));

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Works as a toggle: a showing bar is hidden; otherwise a running slide is cancelled and the
	 * bar animates back to 0.
	 */
	private void showTitle() {
		if(mIsShowTitle) {
			hideTitle();
		} else {
			mIsShowTitle = true;
			if(anim.isRunning()) anim.cancel();
			anim.setFloatValues(0);
			anim.start();
		}
	}
	
	/**
	 * Slides the bar up by mActionBarSize, e.g. to -96 px, and does nothing if it is already
	 * hidden.
	 */
	private void hideTitle() {
		if(mIsShowTitle) {
			mIsShowTitle = false;
			if(anim.isRunning()) anim.cancel();
			anim.setFloatValues(-mActionBarSize);
			anim.start();
		}
	}
	
	/**
	 * With 3 photos at index 2, removal leaves 2 photos and steps back to index 1, showing 2/2; at
	 * index 0 the page does not change, so onPageSelected does not fire and the counter is
	 * refreshed by hand. Removing the only remaining photo closes the screen.
	 */
	private void deletePhoto() {
		if(mPhotoPathList.size() > 1) {
			if(adapter != null) {
				mPhotoPathList.remove(mPosition);
				if(mPosition > 0) mPosition --;
				adapter.notifyDataSetChanged();
				mPager.setCurrentItem(mPosition);
				if(mPosition == 0) setTitleContent();
			} 
		} else {
			mPhotoPathList.remove(mPosition);
			finish();
		}
	}
	
	@Override
	public void finish() {
		// Only local photos report back: the possibly shortened list goes under the photos extra
		// with RESULT_OK before the base finish runs.
		if(mPhotoType == PHOTO_TYPE_LOCAL) {
			Intent intent = new Intent();
			intent.putExtra("photos", mPhotoPathList);
			setResult(RESULT_OK,intent);
		}
		if(adapter != null) {
			adapter = null;
		} 
		super.finish();
	}

	/**
	 * Long presses from the picture fragment are accepted and ignored.
	 */
	@Override
	public void onLongClick(View view, String filepath) {
		
	}
}
