/*
 * ListView whose header grows as the user drags down at the top, and whose footer starts a load
 * when tapped or pulled past the end. onTouchEvent tracks raw Y movement: at the top it resizes
 * the header, at the bottom it accumulates an upward pull. On release it starts a refresh or a
 * load through IXListViewListener. The owner must call stopRefresh or stopLoadMore when its work
 * ends; the Scroller, stepped in computeScroll, then animates the header back.
 */
package com.velvato.common.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.utils.FriendDateFormat;

/**
 * 下拉刷新、上拉加载更多的ListView。头部始终占据position 0。
 */
public class XListView extends ListView {
	/**
	 * Drag distance is divided by this before it changes the header height, so a 90 px finger move
	 * adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward pull past the bottom, in raw pixels, needed on release to start a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final String FOOTER_NORMAL = "上拉加载更多";

	/**
	 * -1 means no pointer is being tracked; it is reset after every up or cancel.
	 */
	private float mLastY = -1;
	private float mPullUp;
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHintTv, mHeaderTimeTv;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView, mFooterContent;
	private TextView mFooterHintTv;
	private String mFooterHint = FOOTER_NORMAL;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHintTv = (TextView) header.findViewById(R.id.xlistview_header_hint_tv);
		mHeaderTimeTv = (TextView) header.findViewById(R.id.xlistview_header_time_tv);
		// Refresh threshold and resting height while refreshing: 60 dp in pixels, e.g. 120 px at
		// density 2.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(header);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintTv = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_tv);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
		super.setOnScrollListener(l);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling ends any load in progress and restores the normal hint, replacing a hint
			// set by setNoLoadFooterView.
			mPullLoading = false;
			mFooterHint = FOOTER_NORMAL;
			mFooterHintTv.setText(mFooterHint);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/**
	 * 底部显示一段不可加载的提示文字，如“没有更多评价啦”。
	 */
	public void setNoLoadFooterView(String hint, OnClickListener l) {
		mFooterHint = hint;
		// During a load the new hint is only stored; stopLoadMore shows it when the load ends.
		if (!mPullLoading) {
			mFooterHintTv.setText(hint);
		}
		mFooterContent.setVisibility(View.VISIBLE);
		// A null listener leaves any existing footer click listener in place.
		if (l != null) {
			mFooterView.setOnClickListener(l);
		}
	}

	public void setFooterViewHide() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// Cleared before resetHeaderHeight so the header animates to 0 rather than to the
			// threshold.
			mPullRefreshing = false;
			mHeaderHintTv.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintTv.setText(mFooterHint);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeTv.setText("最后更新：" + time);
	}

	public void setLastRefreshTime(long time) {
		setRefreshTime(FriendDateFormat.formatTime(time, 2));
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// While refreshing, a header taller than the threshold shrinks to it and one at or below
		// it stays put; otherwise the header collapses to 0. Example: refreshing at 200 px with a
		// 120 px threshold scrolls by -80 over 400 ms.
		int finalHeight = mPullRefreshing && height > mHeaderHeight ? mHeaderHeight : 0;
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintTv.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Prevents a second load while one is running or while loading is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintTv.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move that arrives untracked starts from its own position, so its first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header resizing applies only at the top, while the header is open or the finger
			// moves down; setSelection(0) keeps the list at the top meanwhile.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderHintTv.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				}
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// A release past the threshold starts a refresh, after which resetHeaderHeight
				// settles the header at the threshold; a smaller pull just collapses it.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each animation step writes the Scroller's current Y as the header height and asks
			// for another frame until the scroll finishes.
			setHeaderHeight(mScroller.getCurrY());
			if (mScrollListener instanceof OnXScrollListener) {
				((OnXScrollListener) mScrollListener).onXScrolling(this);
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 头部回弹时额外收到onXScrolling。
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
