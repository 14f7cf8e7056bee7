/*
 * Lists unread circle notices of type 15 and opens the feed detail for the one tapped. initData
 * builds a CircleNotice from each unread EMMessage that LocalDataManager returns, reading the
 * message's attributes. It then cancels the system notifications for that type and marks the
 * messages read. A tap looks up the feed in the "feedbeans" extra; if found, the feed is
 * registered in VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP before the helper opens the
 * detail.
 */
package com.velvato.exp.activity;

import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.velvato.common.data.CircleNotice;
import com.velvato.exp.R;
import com.velvato.exp.adapter.NewCircleMsgListAdapter;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.helper.GoToFeedDetailActivityHelper;
import com.velvato.exp.hx.HXNotifierManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿石圈新消息：未读的评论/点赞提醒（notice type 15），点击进入动态详情。打开即标为已读。
 */
public class NewCircleMessageActivity extends BaseActivity {

	/** 按动态id记录的新评论和新赞，动态列表onResume时加到对应动态上 */
	public static LongSparseArray<VelvaToCircleCommentBean> newCommentReceived = new LongSparseArray<VelvaToCircleCommentBean>();
	/**
	 * Like newCommentReceived, this map is static and shared across the process. Nothing in this
	 * class reads or writes either map.
	 */
	public static LongSparseArray<VelvaToCircleFeedLoveBean> newLoveReceived = new LongSparseArray<VelvaToCircleFeedLoveBean>();

	private ListView mListView;
	/**
	 * Notices are added in the same order the adapter shows them, so a click position indexes this
	 * list directly.
	 */
	private List<CircleNotice> mNoticeList = new ArrayList<CircleNotice>();
	/** 列表缓存的动态，进入详情前登记到OPTION_FEED_BEAN_MAP，详情里的改动才能同步回列表 */
	private ArrayList<VelvaToCircleFeedBean> mFeedBeans;

	@Override
	public void resetNavigation() {
		centralTitle.setText("新消息");
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_new_circle_message;
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.new_circle_message_lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long feedId = mNoticeList.get(position).getFeedId();
				// When the caller passed no feed list, or the feed is not in it, nothing is
				// registered.
				if (mFeedBeans != null) {
					for (VelvaToCircleFeedBean feedBean : mFeedBeans) {
						if (feedBean.getFeedId() == feedId) {
							VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.put(feedId, feedBean);
						}
					}
				}
				// The helper is called whether or not a cached feed was found, always with null as
				// its second argument and the notice's feedId.
				new GoToFeedDetailActivityHelper(NewCircleMessageActivity.this, null, feedId,
						GoToFeedDetailActivityHelper.FROM_CIRCLE_NOTICE_ACTIVITY).gotoFeedDetail();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		mFeedBeans = (ArrayList<VelvaToCircleFeedBean>) getIntent().getSerializableExtra("feedbeans");
		LocalDataManager localDataManager = LocalDataManager.getInstance(this);
		// Only unread type-15 messages are queried, so notices marked read on an earlier visit
		// never reappear.
		for (EMMessage message : localDataManager.queryNoticeMessageUnreadByNoticeType(15)) {
			try {
				CircleNotice circleNotice = new CircleNotice();
				circleNotice.setCommentType(message.getIntAttribute("ct", 0));
				circleNotice.setFeedId(message.getIntAttribute("fid", 0));
				circleNotice.setNotifyType(message.getIntAttribute("nt", 0));
				circleNotice.setUri(message.getStringAttribute("u", ""));
				circleNotice.setFeedContent(message.getStringAttribute("fc", ""));
				// "cts" is stored as a string and parsed to a long. A non-numeric value throws,
				// and only that notice is skipped.
				circleNotice.setCommentTime(Long.parseLong(message.getStringAttribute("cts", "0")));
				circleNotice.setName(message.getStringAttribute("cnm", ""));
				circleNotice.setCommentContent(message.getStringAttribute("cc", ""));
				circleNotice.setHeadPath(message.getStringAttribute("p", ""));
				circleNotice.setCertifiStatus(message.getIntAttribute("sts", 0));
				mNoticeList.add(circleNotice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mListView.setAdapter(new NewCircleMsgListAdapter(this, mNoticeList));
		HXNotifierManager.cancelNotiflerByNoticeType(this, 15);
		// This runs after the loop so that the query above still sees these messages as unread.
		localDataManager.updateNoticeMessageRead(15);
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
