/*
 * Loads the bids the user is invited to quote from the bid list endpoint into an ArrayAdapter and
 * opens the quote editor for a tapped bid. Each row shows the title and the bid time formatted by
 * FriendDateFormat. A tap passes the tender id, the title, the remaining days and, when a quote
 * already exists, its id.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.data.Bid;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 针对我的招标：邀请我报价的标的（BidList.do），点开填写或修改我的报价方案（BidBookActivity，"time"为剩余天数）
 */
public class ContraposeMeBidsActivity extends BaseActivity {

	private ListView mListView;
	private ArrayAdapter<Bid> mAdapter;

	@Override
	public void resetNavigation() {
		centralTitle.setText(R.string.project_management_bids);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_contrapose_me_bids;
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.contrapose_me_bids_lv);
		mListView.setEmptyView(findViewById(R.id.contrapose_me_bids_empty_tv));
		// Uses the stock two-line layout; super.getView inflates or recycles it and fills text1
		// from toString, which is then overwritten with the title.
		mAdapter = new ArrayAdapter<Bid>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Bid bid = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(bid.getTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(FriendDateFormat.formatTime(bid.getBitTime(), 2));
				return view;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bid bid = mAdapter.getItem(position);
				Intent intent = new Intent(mContext, BidBookActivity.class);
				intent.putExtra("tenderId", bid.getTenderId().intValue());
				intent.putExtra("title", bid.getTitle());
				// Days left, rounded up: 1.2 days left gives "2", half a day past gives "0", and a
				// day and a half past gives "-1".
				intent.putExtra("time", String.valueOf((int) Math.ceil((bid.getBitTime() - System.currentTimeMillis()) / 86400000.0)));
				// Only a positive bid id counts as an existing quote; otherwise BidBookActivity
				// gets no "bidId" extra.
				if (bid.getBidId() > 0) {
					intent.putExtra("bidId", bid.getBidId().intValue());
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		try {
			GStoneHttpClient.create(true).get(this, Config.URL_BIDLIST, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A missing "s" array just leaves the list empty, so the empty view shows.
					JSONArray array = json.optJSONArray("s");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						mAdapter.add(new Bid(item.optInt("bi"), item.optInt("ti"), item.optString("tt"), item.optLong("bt")));
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// Failure only shows a toast; the list stays as it was.
					ToastUtils.makeText(mContext, ErrorCode.getErrorCodeDescription(code));
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
