/*
 * Builds the new-friends list from locally stored notice messages of several notice types, shows
 * them newest first, and sends a tap either to the verification screen or to the contact screen.
 * onResume rebuilds the shared notices list from the database each time, and the adapter and the
 * search button both read that same list. An item whose tag is 0 opens the verification screen for
 * a result. The result handler then rewrites or deletes the stored type 9 notice for that uri, and
 * the change appears when onResume reloads the list.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 新的朋友：好友请求与好友通知，最新的在前。待接受的请求打开验证页，其余打开联系人页
 */
public class NewFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Notice types are loaded in this order. The later sort by time decides what is displayed, so
	 * this order only matters for items with equal times.
	 */
	private static final int[] NOTICE_TYPES = {9, 1000, 10, 16, 1001, 1002, 1003};
	private static final int CONTACTS_OPERATION_REQUEST = 1;
	private static final int PASS_VERIFICATION_REQUEST = 2;

	/**
	 * The adapter, the item click handler and the search button all share this list; only onResume
	 * refills it.
	 */
	private ArrayList<ContactInfo> notices = new ArrayList<ContactInfo>();
	private NoticeAdapter adapter = new NoticeAdapter();
	private LocalDataManager localDataManager;

	@Override
	public void resetNavigation() {
		centralTitle.setText(R.string.screensb_new_friend);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_new_friend;
	}

	@Override
	protected void initView() {
		findViewById(R.id.tv_new_friend_search).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_new_friend);
		listView.setEmptyView(findViewById(R.id.tv_new_friend_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		localDataManager = LocalDataManager.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		notices.clear();
		for (int noticeType : NOTICE_TYPES) {
			for (EMMessage message : localDataManager.queryNoticeMessageByNoticeType(noticeType)) {
				ContactInfo notice = new ContactInfo();
				notice.initDataForBuddyNotifies(message, noticeType);
				// Messages of type 1000 are tagged 1, which the row shows as waiting for
				// verification and which keeps them off the verification screen.
				if (noticeType == 1000) {
					notice.setTag(1);
				}
				notices.add(notice);
			}
		}
		// Sorts by message time, descending: times 100 and 300 put 300 first. Collections.sort is
		// stable, so items with equal times keep the type order above.
		Collections.sort(notices, new Comparator<ContactInfo>() {
			@Override
			public int compare(ContactInfo c1, ContactInfo c2) {
				return Long.valueOf(c2.getMsgTime()).compareTo(c1.getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleOnclick(View v) {
		if (v.getId() == R.id.tv_new_friend_search) {
			Intent intent = new Intent(this, SearchNewFriendsActivity.class);
			// The whole current list is handed to the search screen; ArrayList is Serializable, so
			// the cast holds.
			intent.putExtra("list", (Serializable) notices);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactInfo notice = notices.get(position);
		// Tag 0 opens the verification screen with PASS_VERIFICATION_REQUEST so its answer reaches
		// callActivityResult; any other tag opens the contact screen.
		boolean pending = notice.getTag() == 0;
		Intent intent = new Intent(this, pending ? ContactPassVerificationActivity.class : ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", notice);
		startActivityForResult(intent, pending ? PASS_VERIFICATION_REQUEST : CONTACTS_OPERATION_REQUEST);
	}

	/**
	 * 验证页返回 "operation"：4 已通过（请求记为1001），3 已拒绝（删除请求）
	 */
	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the verification screen is handled; the contact screen's result
		// is ignored.
		if (requestCode == PASS_VERIFICATION_REQUEST && resultCode == RESULT_OK) {
			String uri = data.getStringExtra("uri");
			// Operation 4 turns the stored type 9 notice for this uri into type 1001. Any other
			// value, including a missing extra read as 0, deletes it. The displayed list is not
			// touched here and shows the change after the next onResume.
			if (data.getIntExtra("operation", 0) == 4) {
				localDataManager.updateNoticeMessageNoticeType(9, uri, 1001);
			} else {
				localDataManager.deleteNoticeMessage(9, uri);
			}
		}
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled: the layout is inflated only when no old view is given, and every
			// field is rebound below.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_new_friend_item2, parent, false);
			}
			ContactInfo notice = notices.get(position);
			((TextView) view.findViewById(R.id.tv_friend_name)).setText(notice.getName());
			((TextView) view.findViewById(R.id.tv_friend_message)).setText(notice.getMessage());
			// Tag 0 shows the accept label, 1 the waiting label, and anything else the added
			// label.
			int tag = notice.getTag();
			((TextView) view.findViewById(R.id.tv_friend_state)).setText(
					tag == 0 ? R.string.screensb_accept : (tag == 1 ? R.string.screensb_wait_verify : R.string.screensb_added));
			// The avatar is looked up by the user uri with .png appended, falling back to the
			// default head.
			Utility.setAvatar(NewFriendActivity.this, notice.getUsr_uri() + ".png",
					(CircleImageView) view.findViewById(R.id.civ_phone_contacts), R.drawable.contacts_default_head);
			return view;
		}
	}
}
