/*
 * Pager adapter that builds one fit-center image view per path. It chooses between a local file
 * and a storage URI according to the type given at construction. The pager creates and removes the
 * views itself, and the click listener is attached as each page is created.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.activity.BigPhotoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图浏览的页面。本地图片（PHOTO_TYPE_LOCAL，或PHOTO_TYPE_ALL中存在的文件）按文件显示，
 * 其余按存储中的对象名显示；点击图片回调setOnClickListener设置的监听
 */
public class BigPhotoAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> mPaths;
	private int mDefaultResId;
	private int mType;
	private View.OnClickListener mOnClickListener;

	public BigPhotoAdapter(Context context, ArrayList<String> paths, int defaultResId, int type) {
		mContext = context;
		mPaths = paths;
		mDefaultResId = defaultResId;
		mType = type;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changed paths
	 * show at once.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String path = mPaths.get(position);
		SimpleDraweeView iv = new SimpleDraweeView(mContext);
		iv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		// A resource id of 0 means no placeholder is set.
		if (mDefaultResId != 0) {
			iv.getHierarchy().setPlaceholderImage(mDefaultResId);
		}
		// With PHOTO_TYPE_ALL a path counts as local only if that file exists; otherwise it goes
		// through GstoneUtil.getHeadUri.
		boolean local = mType == BigPhotoActivity.PHOTO_TYPE_LOCAL
				|| (mType == BigPhotoActivity.PHOTO_TYPE_ALL && new File(path).exists());
		iv.setImageURI(local ? Uri.fromFile(new File(path)) : GstoneUtil.getHeadUri(path));
		// Pages that are already built keep the listener they got, so a listener set later reaches
		// only pages built afterwards.
		iv.setOnClickListener(mOnClickListener);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The view itself is the page key, which isViewFromObject compares by identity.
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
