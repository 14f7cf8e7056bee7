/*
 * ListView that draws a copy of the current section header over the top of the list after the
 * normal child drawing. Headers are rows whose view type the adapter marks as pinned. The copy is
 * built from the adapter and cached along with its position. Every layout clears the cached
 * position, so data changes rebuild the copy.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题行（适配器标记为pinned的类型）滚动时固定在列表顶部，下一个标题到达时把它推上去。
 */
public class PinnedSectionListView extends ListView {
	private View mPinnedView;
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		mPinnedPosition = -1;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter a = getAdapter();
		int first = getFirstVisiblePosition();
		if (!(a instanceof PinnedSectionListAdapter) || getChildCount() == 0 || first >= a.getCount()) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) a;
		int section = first;
		// Walks back from the first visible row to the nearest pinned row; if none exists above,
		// nothing is drawn.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// When the header itself is the first row and fully visible, the real row already shows
		// it.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
			return;
		}
		if (section != mPinnedPosition) {
			mPinnedView = adapter.getView(section, null, this);
			mPinnedPosition = section;
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
		}
		int offset = 0;
		// Scans rows that overlap the pinned copy. If the next header overlaps, offset becomes its
		// top minus the copy's height: a top of 20 with a height of 50 gives -30, which pushes the
		// copy up.
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() >= mPinnedView.getHeight()) {
				break;
			}
			if (isPinned(adapter, first + i)) {
				offset = child.getTop() - mPinnedView.getHeight();
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
