/*
 * Lets the user tick phone contacts and send all of them a single SMS invitation. The contacts are
 * the static PhoneContactsActivity.SOURCE_DATA list: initData sorts it and hands it to the
 * adapter, and onDestroy clears it. The per-row check state lives in isSelected, keyed by list
 * position. A tap on the right-hand bar text makes a pool thread join the checked numbers into
 * finalResult and post INVITATION or SELECTED_PERSON_NULL to mHandler, whose UI-thread handler
 * sends the SMS or shows a toast. A scroll listener keeps the floating letter header in
 * titleLayout in step with the first visible row.
 */
package com.velvato.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.PinyinComparatorForAddressBook;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.widget.ClearEditText;
import com.velvato.exp.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatchInvitationActivity extends BaseActivity {
	FrameLayout mFrameLayout;
	// ClearEditText
	private ClearEditText mClearEditText;
	private TextView mCancelTv;
	private TextView mNoFriends;
	private TextView tvNofriends;
	private TextView dialog;
	private SideBar sideBar;
	private ListView sortListView;
	private PinyinComparatorForAddressBook pinyinComparator;
    private LinearLayout titleLayout;
    TextView title2;
	/**
	 * Message codes posted by batchSendLogical's worker and read in handleSelfMsg.
	 */
	private static final int SELECTED_PERSON_NULL = -1;// 没选中谁
	private static final int INVITATION = 100;
	/**
	 * Cleared on every tap, then filled by the worker thread.
	 */
	List<String> selectedPerson = new ArrayList<String>(); 
	/**
	 * Written by the worker before INVITATION is posted, and read by handleSelfMsg after it.
	 */
	String finalResult = "";
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private SortGroupMemberAdapter adapter;
	/**
	 * Key i is the check state of contacts.get(i). The adapter puts false for every index 0..n-1,
	 * and both sides use the same sorted list.
	 */
	public SparseArray<Boolean> isSelected = new SparseArray<Boolean>();

	@Override
	protected void onDestroy() {
		// Clears the list shared with PhoneContactsActivity; opening this screen again before that
		// list is refilled leads initData to the error toast.
		PhoneContactsActivity.SOURCE_DATA=null;
		super.onDestroy();
	}

	@Override
	public void resetNavigation() {
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
		// Gives 12dp of horizontal padding and 6dp of vertical padding.
		int padding = Tools.getDipValue(mContext, 6);
		rightTv.setPadding(padding * 2, padding, padding * 2, padding);
		rightTv.setText("确定");
		centralTitle.setText("批量邀请");
	}
	
	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_add_friends;
	}

	@Override
	protected void initView() {
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        title2 = (TextView) findViewById(R.id.title_layout_catalog);
        mCancelTv = (TextView) findViewById(R.id.search_contacts_cancel_tv);
		tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);
		pinyinComparator = new PinyinComparatorForAddressBook();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// sortListView
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// ClearEditText
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// FrameLayout
		mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
		// TextView
		mNoFriends = (TextView) findViewById(R.id.tv_no_linkman);
		 // The side bar, the search box and the empty-state labels are all hidden, so only the
		 // list and its header show.
		 sideBar.setVisibility(View.GONE);
		 mCancelTv.setVisibility(View.GONE);
		 mNoFriends.setVisibility(View.GONE);
		tvNofriends.setVisibility(View.GONE);
		 
		 mClearEditText.setVisibility(View.GONE);
		
		
	}


	@Override
	protected void initData() {
		// Takes the shared list object itself, so the sort below also reorders
		// PhoneContactsActivity.SOURCE_DATA.
		contacts = PhoneContactsActivity.SOURCE_DATA;

		if (null != contacts && !contacts.isEmpty()) {
			Log.e("JULY", "CONTACTS============" + contacts.size());
			
			// Must come before the adapter is built, because positions are the keys into
			// isSelected.
			Collections.sort(contacts, pinyinComparator);
			adapter = new SortGroupMemberAdapter(this, contacts);
			sortListView.setAdapter(adapter);
			// The header listener is attached only when there are contacts.
			scroll();
		} else {
			ToastUtils.makeText(mContext, "联系人没取到!错误");
		}
		
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		switch (msg.what) {
		case SELECTED_PERSON_NULL:
			
			LogUtil.e("JULY", "&===========must selected one peerson");
			ToastUtils.makeText(this, "您至少选个人呗!");
			
			break;
		case INVITATION:// response the message to send SMS
			
			Tools.inviteBySMS(mContext, finalResult,"");

			break;
		}
		// Returns true for every message, including unknown codes.
		return true;
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.lv_right_tv:// invitation
			StringBuilder sb = new StringBuilder();
			// Reset so that a second tap does not keep numbers from the previous one.
			selectedPerson.clear();
			finalResult = "";
			LogUtil.e("JULY", "----------------------------------");
			LogUtil.e("JULY", "---send SMS-------------");
			LogUtil.e("JULY", "----------------------------------");
			batchSendLogical(sb);     
			
		default:
			break;

		}
	}

	/**
	 * 取出所有选中联系人的Phone number，以";"拼接到sb中
	 * 
	 * @param sb
	 */
	void batchSendLogical(final StringBuilder sb) {
		// Runs on the shared pool; the result returns to the UI thread only through mHandler.
		mThreadPool.submit(new Runnable() {

			@Override
			public void run() {

				if (isSelected.size() != 0) {
					Boolean selected;
					String phoneNum;
					for (int i = 0; i < isSelected.size(); i++) {
						// The keys 0..n-1 all exist, so index i is also key i and matches
						// contacts.get(i).
						selected = isSelected.get(i);
						if (selected) {
							phoneNum = contacts.get(i).getPhoneNumber();
							selectedPerson.add(phoneNum);
						}
					}
					if (!selectedPerson.isEmpty()) {
						// Example: three checked numbers A, B and C give "A;B;C", with no trailing
						// separator.
						for (int i = 0; i < selectedPerson.size(); i++) {
							if (i == selectedPerson.size() - 1) {
								sb.append(selectedPerson.get(i));
							} else {
								sb.append(selectedPerson.get(i) + ";");
							}
						}
						finalResult = sb.toString();
						mHandler.sendEmptyMessage(INVITATION);
					} else {
						mHandler.sendEmptyMessage(SELECTED_PERSON_NULL);
					}

				} else {
					mHandler.sendEmptyMessage(SELECTED_PERSON_NULL);
				}

			}
		});
	}

	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void handleBroadCastReceiver(Context context, Intent intent) {
	}

	@Override
	protected void restoreData(Bundle savedInstanceState) {
	}

	@Override
	protected void saveData(Bundle savedInstanceState) {

	}

	/**
	 * Starts at -1, so the first onScroll always resets the header.
	 */
	private int lastFirstVisibleItem = -1;
	
	public void scroll() {
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// With one contact or none there is no next group to push the header.
				if (null != contacts && contacts.size() <= 1)
					return;

				// section is the first-letter code of the top row. nextSecPosition is where the
				// group of the row below starts. Example: for sort letters A, A, B and top row 1,
				// nextSection is 'B' and nextSecPosition is 2.
				final int section = getSectionForPosition(firstVisibleItem);
				final int nextSection = getSectionForPosition(firstVisibleItem + 1);
				final int nextSecPosition = getPositionForSection(+nextSection);
				// When the top row changes, the margin goes back to 0 and the header takes the
				// letters of the first row in the current group.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout// 就是取了子字母字母发生变化时，设置 topMargin = 0
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title2.setText(contacts.get( 
							getPositionForSection(section)).getSortLetters());
					
				}


				// True only when the row just below the top row opens a new letter group.
				if (nextSecPosition == firstVisibleItem + 1//当下一个Item即第二个字母出现时
						) {
					
					View childView = view.getChildAt(0);//取第一个view
					
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();//上面config的titlelayout高度
						int bottom = childView.getBottom();//第一个item的底部
						
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						// Example: with a header 40px tall and a first row whose bottom is at
						// 25px, topMargin becomes -15, so the header slides up by 15px.
						if (bottom < titleHeight) {//即将被覆盖时
							float pushedDistance = bottom - titleHeight;
							
							params.topMargin = (int) pushedDistance;//移距
							
							titleLayout.setLayoutParams(params);
						} else {//非被覆盖时
							// Skips a layout request when the margin is already 0.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}

				lastFirstVisibleItem = firstVisibleItem;
				
			}
		});
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, not upper-cased, or 0 when the sort
		// letters are empty.
		return  Tools.isEmpty(contacts.get(position).getSortLetters()) ? 0
				: (int) contacts.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan that compares each row's upper-cased first letter to section. It returns 0
		// as soon as it meets a row with empty sort letters, and -1 if no row matches.
		for (int i = 0; i < contacts.size(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			if(Tools.isEmpty(sortStr)){
				return 0;
			}
			char firstChar =sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Binds each row to the outer contacts list. Check state is kept in the outer isSelected, and
	 * section lookups use the outer contacts rather than this adapter's list.
	 */
	public class SortGroupMemberAdapter extends BaseAdapter {

		private Context mContext;
		private List<ContactInfo> list;
		private AvatarLoader avatarLoader;

		public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
			avatarLoader = new AvatarLoader(8);
			// Starts every row unchecked, which creates all the keys that batchSendLogical reads.
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			// Clears every check state for the new list before redrawing.
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
			this.notifyDataSetChanged();
		}

		public int getCount() {

			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {

			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			ContactInfo mContent = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_addressbood_select_item, null);
			}
			final TextView tvHasAdd = Tools.getWidget(view,
					R.id.linkman_has_added_tv);
			final TextView tvTitle = Tools.getWidget(view, R.id.phone_title);
			final TextView tvLetter = Tools.getWidget(view, R.id.phone_catalog);
			final SimpleDraweeView civPhoneAvator = Tools.getWidget(view,
					R.id.civ_phone_contacts);
			final CheckBox cb = Tools.getWidget(view, R.id.cb_linkman);

			// The letter label shows only on the first row of each group. Example: for letters A,
			// A, B, rows 0 and 2 show it.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {

				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(mContent.getSortLetters());

			} else {
				tvLetter.setVisibility(View.GONE);
			}
			civPhoneAvator.setImageURI(GstoneUtil.getHeadUri(mContent
					.getHeadPath()));

			if (list.size() == 0) {
				return view;
			}
		

			String avatar_fileName = "";
			boolean flag = true;

			avatar_fileName = list.get(position).getUsr_uri() + ".png";
			if (!flag) {
				try {
					avatarLoader.loadAvatar(mContext, avatar_fileName,
							new IBitmapCallback() {

								@Override
								public void OnSuccess(String uri, Bitmap bmp) {
									if (uri == null) {
										civPhoneAvator.setImageBitmap(bmp);
									} else if (civPhoneAvator.getTag().equals(
											uri)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												civPhoneAvator
														.setImageBitmap(bmp);
											}
										});
									}
								}

								@Override
								public void OnFailure(String uri) {
								}

							});
				} catch (OSSException e) {
					e.printStackTrace();
				}
			}
			tvTitle.setText(list.get(position).getName());
			cb.setVisibility(View.VISIBLE);
			tvHasAdd.setVisibility(View.INVISIBLE);
				// Recycled row views keep the last row's check, so the state is restored from
				// isSelected on every bind.
				cb.setChecked(isSelected.get(position));
				// The position tag tells the click listener which isSelected entry to flip.
				cb.setTag(position);
				cb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						notifyDataSetChanged();
						Integer tag = (Integer) v.getTag();
						// Flips the stored state for the tagged position to follow the click.
						if (isSelected.get(tag)) {
							isSelected.put(tag, false);
						} else {
							isSelected.put(tag, true);
						}
					}
				});
			
			return view;

		}

		public int getPositionForSection(int section) {
			for (int i = 0; i < contacts.size(); i++) {
				String sortStr = contacts.get(i).getSortLetters();
				if (Tools.isEmpty(sortStr)) {
					return 0;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Like the outer method, returns 0 when the sort letters are empty.
			return Tools.isEmpty(contacts.get(position).getSortLetters()) ? 0
					: contacts.get(position).getSortLetters().charAt(0);
		}

	}

}
