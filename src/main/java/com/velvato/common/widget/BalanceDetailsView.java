/*
 * Shows the balance history as a pull-to-refresh list that pages through an authorized GET
 * request. onRefresh and onLoadMore set mIsRefresh and call loadBalanceList. The callback parses
 * the "s" array into BalanceDetailsBean objects appended to mList, advances page, updates the
 * footer and notifies BalanceAdapter. stopListViewRequest ends the refresh and load-more states
 * after every outcome.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.xlistview.XListView;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 余额明细列表：分页读取BalanceList.do，条目为BalanceDetailsBean。
 */
public class BalanceDetailsView extends LinearLayout implements XListView.IXListViewListener {
	/**
	 * Page size, sent as c; a page shorter than this marks the end of the data.
	 */
	private static final int COUNT = 10;
	public XListView blanceDetlLv;
	private ArrayList<BalanceDetailsBean> mList = new ArrayList<BalanceDetailsBean>();
	private BalanceAdapter mAdapter = new BalanceAdapter();
	private int page = 0;
	private boolean mIsRefresh;

	public BalanceDetailsView(Context context) {
		this(context, null);
	}

	public BalanceDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.balance_details_view, this);
		blanceDetlLv = (XListView) findViewById(R.id.balance_details_lv);
		blanceDetlLv.setAdapter(mAdapter);
		blanceDetlLv.setFooterViewHide();
		blanceDetlLv.setPullRefreshEnable(true);
		blanceDetlLv.setXListViewListener(this);
		if (!isInEditMode()) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		loadBalanceList(0);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		loadBalanceList(page);
	}

	private void loadBalanceList(int p) {
		// Snapshot of the mode for this request, so a later onRefresh or onLoadMore that changes
		// mIsRefresh before the response arrives does not alter how this response is handled.
		final boolean isRefresh = mIsRefresh;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		String url = Config.getBanlanceListUrl() + "&p=" + p + "&c=" + COUNT;
		try {
			client.get(getContext(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					JSONArray arr = json.optJSONArray("s");
					// A missing s array counts as an empty page, so a refresh still clears the
					// list and the footer still shows its end hint.
					int len = arr == null ? 0 : arr.length();
					if (isRefresh) {
						blanceDetlLv.setLastRefreshTime(System.currentTimeMillis());
						mList.clear();
						// A refresh loads page 0 and sets the next load-more to ask for page 1;
						// each successful load-more then advances by one.
						page = 1;
					} else {
						page++;
					}
					for (int i = 0; i < len; i++) {
						JSONObject o = arr.optJSONObject(i);
						BalanceDetailsBean bean = new BalanceDetailsBean();
						bean.balanceType = o.optInt("bt");
						bean.tradeNo = o.optString("tn");
						bean.fee = o.optDouble("fee");
						bean.timesTamp = o.optLong("td");
						bean.balance = o.optDouble("b");
						bean.isIncome = bean.fee >= 0;
						mList.add(bean);
					}
					// Example: a page of 10 keeps load-more on, while 7 turns it off and shows the
					// end hint, or the empty hint if the list holds nothing. When the total is an
					// exact multiple of ten, one extra request returns an empty page before
					// loading stops.
					blanceDetlLv.setPullLoadEnable(len >= COUNT);
					if (mList.isEmpty()) {
						blanceDetlLv.setNoLoadFooterView("暂无余额明细", null);
					} else if (len < COUNT) {
						blanceDetlLv.setNoLoadFooterView("没有更多明细啦", null);
					}
					mAdapter.notifyDataSetChanged();
					stopListViewRequest();
				}

				@Override
				public void onFailure(int code, String description) {
					stopListViewRequest();
					ToastUtils.makeText(getContext(), ErrorCode.getErrorCodeDescription(code));
				}

				@Override
				public void onFailure() {
					super.onFailure();
					stopListViewRequest();
				}
			}, false);
		} catch (MalformedURLException e) {
			// A malformed URL still ends the refresh and load-more states, so the list does not
			// stay in a loading state.
			stopListViewRequest();
			e.printStackTrace();
		}
	}

	/**
	 * Each stop call only acts when its own mode is active, so one helper serves both refresh and
	 * load-more outcomes.
	 */
	private void stopListViewRequest() {
		blanceDetlLv.stopRefresh();
		blanceDetlLv.stopLoadMore();
		mIsRefresh = false;
	}

	private class BalanceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_balance_details, parent, false);
			}
			// The fee is printed as a sign plus its absolute value to two decimals, so -12.5
			// becomes -12.50 and 30 becomes +30.00.
			BalanceDetailsBean bean = mList.get(position);
			((TextView) convertView.findViewById(R.id.item_balance_type_tv)).setText(Util.obtainBalanceType2Str(bean.balanceType));
			((TextView) convertView.findViewById(R.id.item_balance_time_tv)).setText(FriendDateFormat.formatTime(bean.timesTamp, 2));
			((TextView) convertView.findViewById(R.id.item_balance_fee_tv)).setText(
					(bean.isIncome ? "+" : "-") + String.format("%.2f", Math.abs(bean.fee)));
			((TextView) convertView.findViewById(R.id.item_balance_balance_tv)).setText(
					"余额：\uffe5" + String.format("%.2f", bean.balance));
			return convertView;
		}
	}
}
