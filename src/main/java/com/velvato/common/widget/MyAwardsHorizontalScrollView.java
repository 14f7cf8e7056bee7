/*
 * Horizontal strip that rebuilds its items from an adapter on each initDatas call and reports item
 * clicks with their index. Items go into one LinearLayout container. That container is taken from
 * the layout's first child when it is a LinearLayout, or created on first use, and it is cleared
 * before each rebuild.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velvato.common.adapter.AwardsHorizontalScrollViewAdapter;

/**
 * 横向排列一组图片，点击某张时回调其位置。
 */
public class MyAwardsHorizontalScrollView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private OnItemClickListener mOnItemClickListener;

	public MyAwardsHorizontalScrollView(Context context) {
		super(context);
	}

	public MyAwardsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initDatas(AwardsHorizontalScrollViewAdapter adapter, int count) {
		LinearLayout container = clearItems();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so the adapter builds every item view anew; count, not
			// the adapter, decides how many items are added.
			addItem(adapter.getView(i, null, container), i);
		}
	}

	/**
	 * 清空并返回放置条目的容器：布局里的第一个LinearLayout子视图，没有则新建。
	 */
	protected LinearLayout clearItems() {
		if (mContainer == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				addView(mContainer);
			}
		}
		mContainer.removeAllViews();
		return mContainer;
	}

	protected void addItem(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set before or after initDatas.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onClick(v, position);
				}
			}
		});
		mContainer.addView(view);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}
}
