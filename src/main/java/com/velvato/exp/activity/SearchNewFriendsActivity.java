/*
 * Shows a searchable list of new-friend candidates that arrives through the launching Intent, and
 * filters it as the user types. onCreate reads the serialized list, sorts it with the pinyin
 * comparator and binds it to the inner adapter. Each keystroke builds a filtered, re-sorted list
 * and swaps it into the adapter. Tapping a row opens a verification screen or an operations
 * screen, chosen by the contact's tag. An OK return from the operations screen removes every
 * contact with the returned uri and reapplies the filter.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.PinyinComparatorForAddressBook;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.CircleImageView;
import com.velvato.exp.widget.ClearEditText;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchNewFriendsActivity extends Activity {
	/**
	 * Master candidate list; initData replaces it with the Intent's "list" extra, so the empty
	 * list created here is discarded during onCreate.
	 */
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	private PinyinComparatorForAddressBook pinyinComparator;
	private CharacterParser characterParser;
	private ListView pListView;
	private Context context;
	private SortGroupMemberAdapter adapter;
	private ClearEditText mClearEditText;
	private TextView tvCancel;
	private TextView tvNoRestult;
	/**
	 * Latest query text, reused by deleteForUri to reapply the filter after a removal; it is null
	 * until the first text change.
	 */
	private String search;

	final private static int CONTACTSOPERATIONCODE = 1;
	final private static int NEWFRIEND_ACCEPT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seacrch_buddys);
		context = this;
		// Anchors the window to the top of the screen and sizes it to the full screen width and
		// height.
		this.getWindow().setGravity(Gravity.TOP);
		this.getWindow().setLayout(AndroidUtil.getScreenWidth(this),
				AndroidUtil.getScreenHeight(this));
		// initData must run before initView, which sorts contactInfos and gives it to the adapter;
		// scrollHandler in turn needs the pListView that initView assigns.
		initData();
		initView();
		scrollHandler();
		openSoftBoard();
	}

	void openSoftBoard() {
		// Opens the keyboard once, 900 ms later, on the Timer's background thread; by then
		// initView has assigned mClearEditText.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Tools.openSoftKeyboard(mClearEditText);
			}
		}, 900);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		// The cast is unchecked: the code relies on the extra holding a List of ContactInfo.
		contactInfos = (List<ContactInfo>) intent
				.getSerializableExtra("list");
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();
		// The adapter receives this same list object, so removals from contactInfos show through
		// it until a non-empty query gives the adapter a separate list.
		Collections.sort(contactInfos, pinyinComparator);
		adapter = new SortGroupMemberAdapter(context, contactInfos);
		pListView = (ListView) findViewById(R.id.search_contact_phone_psl);
		pListView.setAdapter(adapter);
		tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);
		mClearEditText = (ClearEditText) findViewById(R.id.search_contacts_et);
		tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit refilters, including clearing the field; for an empty query
				// filterData then hides the list again.
				pListView.setVisibility(View.VISIBLE);
				search = s.toString();
				filterData(search);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position refers to the adapter's current list, which may be a filtered subset,
				// so the contact is looked up through getClickedItem rather than through
				// contactInfos.
				if (contactInfos != null && contactInfos.size() > 0) {
					AndroidUtil.setInputmethodHide(
							SearchNewFriendsActivity.this, mClearEditText);
					ContactInfo contactInfo = adapter.getClickedItem(position);
					// Tag 0 rows go to verification; every other tag goes to the operations
					// screen, whose OK result leads to deleteForUri.
					if (contactInfo.getTag() == 0) {
						gotoContactPassVerificationActivity(contactInfo);
					} else {
						gotoContactsOperationActivity(contactInfo);
					}
				}
			}
		});
	}

	private void gotoContactsOperationActivity(ContactInfo groupMember) {
		Intent intent = new Intent(context, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", groupMember);
		startActivityForResult(intent, CONTACTSOPERATIONCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the operations request is acted on; the verification request code
		// falls through to default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACTSOPERATIONCODE:
				deleteForUri(data);
				break;

			default:
				break;
			}
		}
	}

	private void deleteForUri(Intent data) {
		String uri = data.getStringExtra("uri");
		List<ContactInfo> deleteList = new ArrayList<ContactInfo>();
		// Matches are collected first and removed afterwards with removeAll, so the loop never
		// modifies the list it iterates, and every contact sharing the uri is removed.
		Iterator<ContactInfo> iterator = contactInfos.iterator();
		while (iterator.hasNext()) {
			ContactInfo contactInfo = iterator.next();
			if (uri.equals(contactInfo.getUsr_uri())) {
				deleteList.add(contactInfo);
			}
		}
		contactInfos.removeAll(deleteList);
		Collections.sort(contactInfos, pinyinComparator);
		// Shows the full list first; the conditional refilter below may narrow it again.
		adapter.updateListView(contactInfos);
		// With an active query, or once the last contact is gone, re-running the filter puts the
		// list and the no-result label into the state that query calls for.
		if (contactInfos.size() == 0 || !TextUtils.isEmpty(search)) {
			filterData(search);
		}
	}

	/**
	 * An empty or null query selects contactInfos itself and hides the list. Any other query keeps
	 * contacts whose name contains it or whose converterToPinYin result starts with it. For
	 * example, query "zh" keeps a name whose conversion begins with "zh".
	 */
	private void filterData(String filterStr) {
		List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			// This aliases the master list, so the sort below reorders contactInfos in place.
			filterDateList = contactInfos;
			pListView.setVisibility(View.INVISIBLE);
			tvNoRestult.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			for (ContactInfo sortModel : contactInfos) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.converterToPinYin(name)
								.startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		// The no-result label appears only when a query matches nothing while candidates still
		// exist; if the master list is empty, neither view is touched here.
		if (filterDateList.size() == 0) {
			if (!contactInfos.isEmpty()) {
				pListView.setVisibility(View.INVISIBLE);
				tvNoRestult.setVisibility(View.VISIBLE);
			}
		}
	}

	private void gotoContactPassVerificationActivity(ContactInfo contactInfo) {
		Intent intent = new Intent(context, ContactPassVerificationActivity.class);
		intent.putExtra("ContactInfo", contactInfo);
		startActivityForResult(intent, NEWFRIEND_ACCEPT_CODE);
	}

	private void scrollHandler() {
		pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard is hidden as soon as the user
				// starts dragging the list.
				if (1 == scrollState) {
					AndroidUtil.setInputmethodHide(
							SearchNewFriendsActivity.this, mClearEditText);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Binds each ContactInfo to a title, a source line, a state label and an avatar, and finds
	 * positions by the first sort letter.
	 */
	public class SortGroupMemberAdapter extends BaseAdapter implements
			SectionIndexer {
		private List<ContactInfo> list;
		private Context mContext;

		public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * Replaces the backing list by reference, not by copy, then asks the list view to redraw.
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public ContactInfo getClickedItem(int position) {
			return list.get(position);
		}

		public Object getItem(int position) {
			return this.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_new_friend_item2, null);
				viewHolder.tvTitle = (TextView) view
						.findViewById(R.id.tv_friend_name);
				viewHolder.tvPhoneNumber = (TextView) view
						.findViewById(R.id.tv_friend_message);
				viewHolder.civPhoneAvator = (CircleImageView) view
						.findViewById(R.id.civ_phone_contacts);
				viewHolder.tvState = (TextView) view
						.findViewById(R.id.tv_friend_state);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tvState.setTag(position);
			// The state label is hidden on every bind; its text is still set further down.
			viewHolder.tvState.setVisibility(View.INVISIBLE);
			viewHolder.civPhoneAvator.setTag(position);

			if (list.size() != 0) {
				final ContactInfo groupMember = list.get(position);
				final String uri = groupMember.getUsr_uri();
				// The first character of the uri chooses the title branch, and the remainder
				// becomes the ei parameter of the request; for "u42" the prefix is "u" and the id
				// is "42".
				String s = uri.substring(0, 1);
				String id = uri.substring(1);
				// uris starting with "u" are plain users; others get a title fetched from the expert info
				viewHolder.tvTitle.setTag(uri);
				if (s.equals("u")) {
					viewHolder.tvTitle.setText(groupMember.getName());
				} else {
					viewHolder.tvTitle.setText(groupMember.getName());
					// A new request is sent each time a non-"u" row is bound, including rebinds
					// while scrolling.
					GStoneHttpClient httpClient = new GStoneHttpClient();
					httpClient.setEnableAuthorization(true);
					String url = "https://api.example/exp/ExpertInfo.do?v=2.2.2&ei="
							+ id;
					try {
						httpClient.get(mContext, url, new IJSONCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								if (!uri.equals(viewHolder.tvTitle.getTag())) {
									return;
								}
								// Codes 1, 2 and 3 each append their own suffix to the name; a
								// missing "t" reads as 0 and, like any other code, leaves the
								// plain name set at bind time.
								int type = json.optInt("t");
								switch (type) {
								case 1:
									viewHolder.tvTitle.setText(groupMember
											.getName() + "律师");
									break;
								case 2:
									viewHolder.tvTitle.setText(groupMember
											.getName() + "会计师");
									break;
								case 3:
									viewHolder.tvTitle.setText(groupMember
											.getName() + "保荐人");
									break;
								default:
									break;
								}
							}

							@Override
							public void onFailure(int code, String description) {
								if (!uri.equals(viewHolder.tvTitle.getTag())) {
									return;
								}
								// On failure the title returns to the plain name, provided the row
								// still shows this uri.
								viewHolder.tvTitle.setText(groupMember.getName());
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				// The tag chooses the state text and the source prefix together: tags 0 and 3
				// share one prefix, and 1 and 2 share the other. Any other tag leaves both views
				// with the text the recycled row already had.
				int tag = groupMember.getTag();
				switch (tag) {
				case 0:
					viewHolder.tvState.setText("接受");
					viewHolder.tvPhoneNumber.setText("云杉用户: "
							+ groupMember.getName());
					break;
				case 1:
					viewHolder.tvState.setText("等待验证");
					viewHolder.tvPhoneNumber.setText("手机联系人: "
							+ groupMember.getName());
					break;
				case 2:
					viewHolder.tvState.setText("已添加");
					viewHolder.tvPhoneNumber.setText("手机联系人: "
							+ groupMember.getName());
					break;
				case 3:
					viewHolder.tvState.setText("已添加");
					viewHolder.tvPhoneNumber.setText("云杉用户: "
							+ groupMember.getName());
					break;
				default:
					break;
				}
				// The avatar file name is the uri plus ".png", with contacts_default_head as the
				// default image.
				Utility.setAvatar((Activity) context, groupMember.getUsr_uri()
						+ ".png", viewHolder.civPhoneAvator,
						R.drawable.contacts_default_head);
			}
			return view;
		}

		public int getSectionForPosition(int position) {
			// Returns the char code of the first sort letter, e.g. 65 for "A";
			// getPositionForSection compares the upper-cased first letter of each row in order and
			// returns the first match, or -1.
			return list.get(position).getSortLetters().charAt(0);
		}

		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		public Object[] getSections() {
			return null;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvPhoneNumber;
			TextView tvState;
			CircleImageView civPhoneAvator;
		}
	}

}
