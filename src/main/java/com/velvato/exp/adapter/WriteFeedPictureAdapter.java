/*
 * Lays out the picture grid of a new post. Type 0 items are chosen image files, and other items
 * are add or minus buttons drawn from local resources. Tapping an image opens the list of image
 * paths at its index, and long-pressing it asks for deletion. Tapping a button calls onClickAdd
 * for type 1 and onClickMinus otherwise.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.WriteFeedPictureBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 发帖的图片宫格：图片（点击查看，长按删除）、添加按钮、删除按钮
 */
public class WriteFeedPictureAdapter extends BaseListAdapter<WriteFeedPictureBean> {
	private Activity mActivity;
	private WriteFeedPictureOnClick mOnClick;

	public interface WriteFeedPictureOnClick {
		void onClickPicture(ArrayList<String> mImgList, int position);

		void onClickAdd();

		void onClickMinus();

		void onClickDelete(WriteFeedPictureBean pictureBean);
	}

	public WriteFeedPictureAdapter(Activity activity, WriteFeedPictureOnClick onClick) {
		super(activity);
		mActivity = activity;
		mOnClick = onClick;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return LayoutInflater.from(mActivity).inflate(R.layout.item_feed_picture_gv, parent, false);
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final WriteFeedPictureBean bean = getItem(position);
		SimpleDraweeView iv = (SimpleDraweeView) convertView.findViewById(R.id.item_feed_picture_iv);
		// Cleared first, so a reused cell that now shows a button does not keep an image's delete
		// handler.
		iv.setOnLongClickListener(null);
		if (bean.getType() != 0) {
			iv.setImageURI(GstoneUtil.getLoacalResUri(mActivity, bean.getResid()));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.getType() == 1) {
						mOnClick.onClickAdd();
					} else {
						mOnClick.onClickMinus();
					}
				}
			});
			return;
		}
		iv.setImageURI(Uri.fromFile(new File(bean.getPath())));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the paths of image items in list order, skipping buttons. For example,
				// items [a, b, add] with b tapped give [a, b] and index 1. If two items share a
				// path, indexOf returns the first.
				ArrayList<String> paths = new ArrayList<String>();
				for (WriteFeedPictureBean b : getList()) {
					if (b.getType() == 0) {
						paths.add(b.getPath());
					}
				}
				mOnClick.onClickPicture(paths, paths.indexOf(bean.getPath()));
			}
		});
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mOnClick.onClickDelete(bean);
				return true;
			}
		});
	}
}
