/*
 * Shows the address book screen: a pinyin-sorted friend list with a letter side bar, a header that
 * summarises unread friend notices, and a popup menu for adding friends or scanning a QR code.
 * onCreate builds the views and the custom action bar. onResume registers the chat message
 * receivers, rebuilds the notice header from the local database, and loads cached contacts on the
 * background pool before posting list updates to the UI thread. Scan results either send a friend
 * request, which re-fetches and re-caches the buddy list from the network, or confirm a web login.
 * onPause unregisters the receivers so nothing refreshes while the screen is hidden.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.HorizontalScrollCirViewAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.config.Constant;
import com.velvato.exp.data.ActionItem;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.hx.HXNotifierManager;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.exp.utils.PinyinComparatorForAddressBook;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.MyHorizontalScrollCirView;
import com.velvato.exp.widget.SideBar;
import com.velvato.exp.widget.TitlePopup;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通迅录界面
 * 
 * */
@SuppressLint({ "DefaultLocale", "UseSparseArrays", "InflateParams", "CutPasteId" })
@SuppressWarnings("deprecation")
public class AddressBookActivity extends Activity implements SectionIndexer,
		View.OnClickListener, MyHorizontalScrollCirView.OnItemClickListener {
	// Explicit reference to the activity, used inside receivers and callbacks where this would
	// mean the inner object.
	private AddressBookActivity mActivity = this;

	/** 用户带二维码去添加好友,若添加成功跳转到律师界面 */
	private String uriForGotoLawyerActivity;
	/** 是否要跳转到律师界面 */
	private boolean needGotoLawyerActivity = false;

	/** 触控菜单 */
	private TitlePopup mTitlePopup;
	// Horizontal avatar strip, made visible by creatViewForUnRead when there are two or more
	// unread notices.
	private MyHorizontalScrollCirView mScrollView;
	private LinearLayout mLLOneFriend, mLLNewFired, mClearEditText;
	private TextView mTvClear;
	// Avatar of the single pending notice, used only when exactly one unread notice exists.
	private SimpleDraweeView mCirImageView;
	// Certification badge on the single-notice card; refreshAlertMessage hides it first and shows
	// it only for certifiStatus 2.
	private FrameLayout mNewFriendCertifyRl;

	/**
	 * 通迅录内容显示的listview
	 */
	private ListView sortListView;

	/**
	 * 通迅录联系人数据
	 */
	private List<ContactInfo> sourceDataList = new ArrayList<ContactInfo>();

	private SideBar sideBar;
	// Letter popup handed to the side bar in initViews.
	private TextView dialog;
	// The adapter keeps its own list reference; because sourceDataList is reassigned by filledData
	// and getLocalData, the new list must reach the adapter through updateListView or the rows
	// keep showing the old data.
	private SortGroupMemberAdapter adapter;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparatorForAddressBook pinyinComparator;
	private CharacterParser characterParser;

	/** 显示通迅录上下文 */
	private Context context;

	/** 本地数据增删改查的类 */
	private LocalDataManager localDataManager;
	private TextView tvNewFriendNum, tvNewFriend, tvOneFriendName,
			tvOneFriendMessage;
	// Rebuilt on every refreshAlertMessage; null until the first refresh, so the strip adapter
	// made in initViews receives null.
	private List<ContactInfo> buddyNotifies = null;

	private ActionBar bar;
	// Request code for ContactsOperationActivity; a RESULT_OK return with it triggers
	// deleteMessageForUri.
	private static final int CONTACTSOPERATIONCODE = 1;
	private String TAG = "AddressBookActivity";
	// Both receivers are non-null only while registered; unregisterMsgReceiver clears them again.
	private OfflineMessageBroadcastReceiver offlineReceiver;
	private NewMessageBroadcastReceiver receiver;
	private View oneNewFriend, headView;
	private List<ContactInfo> acceptBuddys;
	// Replaced with a fresh adapter each time creatViewForUnRead runs.
	private HorizontalScrollCirViewAdapter cirViewAdapter;

	/**
	 * 通迅录布局的onCreate方法
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_friends2);
		this.context = this;
		// Built with the application context, so it is not tied to this activity's lifetime.
		localDataManager = LocalDataManager.getInstance(getApplicationContext());
		// initViews must run before initActionBar, because the action bar's plus button shows
		// mTitlePopup, which initViews creates.
		initViews();
		// bar is set here and must exist before onResume, which calls bar.isShowing().
		initActionBar();
	}

	/**
	 * 注册接收消息的广播
	 */
	private void registerMsgReceiver() {
		try {
			// Receivers are registered only when the chat library reports a login; otherwise the
			// screen gets no live notice updates.
			if (GStoneChatLib.getIsLogined()) {
				// Unregistering first means repeated onResume calls never leave two receivers of
				// the same kind registered.
				unregisterMsgReceiver();
				// 接收消息的广播
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter filter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 9 places this receiver ahead of lower-priority receivers of the ordered
				// new-message broadcast; unlike the offline receiver it does not abort it.
				filter.setPriority(9);
				registerReceiver(receiver, filter);

				// 接受离线消息
				offlineReceiver = new OfflineMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager
						.getInstance().getOfflineMessageBroadcastAction());
				// Registered with default priority; its onReceive aborts the ordered broadcast.
				registerReceiver(offlineReceiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 当该界面被覆盖时，解注册广播
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Paired with registerMsgReceiver in onResume so the header is not refreshed while another
		// screen covers this one.
		unregisterMsgReceiver();
	}

	/**
	 * 销毁时什么也不做
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 当界面显示时重新注册广播，刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The search entries in onClick hide the action bar before opening search, so it is shown
		// again on return.
		if (!bar.isShowing())
			bar.show();

		registerMsgReceiver();
		// getLocalData reads the current user's uid, so both refreshes run only when logged in.
		if (AppContext.isLogined()) {
			refreshAlertMessage();
			getLocalData();
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshAlertMessage() {
		// A new list each call, so notices are rebuilt from the database instead of appended to
		// the previous ones.
		buddyNotifies = new ArrayList<ContactInfo>();
		localDataManager.queryNoticeMessageByNoticeType(9);
		// Unread notices are gathered for six types in the order 10, 9, 16, 1000, 1002, 1003,
		// which is also the order they are displayed.
		ArrayList<EMMessage> friendMessage = new ArrayList<EMMessage>();
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(10));
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(9));
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(16));
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(1000));
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(1002));
		friendMessage.addAll(localDataManager
				.queryUnreadFriendNoticeMessageByNoticeType(1003));

		// 更新数据库状态,1003类型的消息不更新.
		localDataManager.updateNoticeMessageRead(10);
		localDataManager.updateNoticeMessageRead(9);
		localDataManager.updateNoticeMessageRead(16);
		localDataManager.updateNoticeMessageRead(1000);
		localDataManager.updateNoticeMessageRead(1002);

		for (EMMessage emMessage : friendMessage) {
			// Each message's "nt" attribute, default 0, tells ContactInfo how to fill itself from
			// the message.
			int noticeType = emMessage.getIntAttribute("nt", 0);
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.initDataForBuddyNotifies(emMessage, noticeType);
			buddyNotifies.add(contactInfo);
		}
		int unreadNotifyCount = buddyNotifies.size();
		// The header layout depends on the count: 0 shows the plain new-friends text, 1 shows the
		// single card, 2 to 99 show the strip with the count, and more than 99 show the strip
		// labelled "99+" (for example, 150 gives "99+" and 5 gives "5").
		if (unreadNotifyCount > 0) {
			tvNewFriend.setVisibility(View.GONE);
			mLLNewFired.setVisibility(View.VISIBLE);
			tvNewFriendNum.setVisibility(View.VISIBLE);

			if (unreadNotifyCount > 99) {
				String UnReadNum = "99+";
				creatViewForUnRead(UnReadNum);

			} else if (unreadNotifyCount == 1) {
				oneNewFriend.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				ContactInfo contactInfo = buddyNotifies.get(0);
				mNewFriendCertifyRl.setVisibility(View.GONE);
				// The badge is hidden just before this check so a view reused from an earlier
				// refresh does not keep it.
				if (contactInfo.getCertifiStatus() == 2) {
					mNewFriendCertifyRl.setVisibility(View.VISIBLE);
				}
				mCirImageView.setImageURI(GstoneUtil.getHeadUri(contactInfo
						.getHeadPath()));
				tvOneFriendName.setText(contactInfo.getName());
				tvOneFriendMessage.setText(contactInfo.getMessage());
			} else {
				String UnReadNum = String.valueOf(unreadNotifyCount);
				creatViewForUnRead(UnReadNum);
			}
		} else {
			tvNewFriend.setVisibility(View.VISIBLE);
			mLLNewFired.setVisibility(View.GONE);
			tvNewFriendNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建界面
	 * 
	 * @param UnReadNum
	 */
	private void creatViewForUnRead(String UnReadNum) {
		// Sets the count label, swaps the single card for the strip, and builds a new adapter over
		// the current buddyNotifies whose size is passed to the strip.
		tvNewFriendNum.setText(UnReadNum);
		oneNewFriend.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context,
				buddyNotifies);
		mScrollView.initDatas(cirViewAdapter, buddyNotifies.size());
	}

	/**
	 * 通迅录接收消息的广播
	 * */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String msgid = intent.getStringExtra("msgid");

			// The message is looked up by id; when found it is removed from the "admin"
			// conversation and handed to MessageUtil. The header refresh below runs in either
			// case.
			EMConversation conv = EMChatManager.getInstance().getConversation(
					"admin");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			if (message != null) {
				conv.removeMessage(msgid);
				MessageUtil.handlerNewMessage(mActivity, message);
			}
			refreshAlertMessage();
		}
	}

	/**
	 * 通迅录离线消息接收广播
	 * */
	private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered offline broadcast from reaching lower-priority receivers before
			// the header is refreshed.
			abortBroadcast();
			refreshAlertMessage();
		}
	}

	/**
	 * 通迅录取消广播
	 * */
	private void unregisterMsgReceiver() {
		// Each receiver has its own try block, so a failure on the first does not skip the second;
		// a field is cleared only when its unregister call does not throw.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			receiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (offlineReceiver != null) {
				unregisterReceiver(offlineReceiver);
			}
			offlineReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络数据
	 * */
	private void getNetData() {
		// 使用GStoneHttpClient发送请求
		GStoneHttpClient client = new GStoneHttpClient();
		// The request carries the authorization header enabled here.
		client.setEnableAuthorization(true);

		String url = "https://contacts.example/exp/BuddyList.do?v=2.2.2";
		try {
			// The "s" array in the response is the buddy list.
			client.get(context, url, new IJSONCallback() {

				@Override
				public void onSuccess(final JSONObject json) {
					Log.v("JSONArray", json.toString());
					if (json.has("s")) {
						final JSONArray array = json.optJSONArray("s");

						// The raw array is saved under "address_book" before getAddressBookIdsSet
						// runs, because that method rebuilds the shared ID set by re-reading this
						// setting.
						AppConfig.setAppSettingString(AddressBookActivity.this,
								"address_book", array.toString());
						getAddressBookIdsSet(AddressBookActivity.this);

						filledData(array);
						// On the database pool the user's cached buddies are deleted and replaced
						// with the new array. A pending jump from a scanned card runs only after
						// this, and is posted back to the UI thread.
						Constant.poolDB.execute(new Runnable() {
							@Override
							public void run() {
								LocalDataManager
										.getInstance(context)
										.deleteContactBuddyByUid(
												AppContext.getCurrentUser()
														.getUid());
								MainActivity.cacheContactBuddy(context, array);
								if (needGotoLawyerActivity) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											needGotoLawyerActivity = false;
											goContactsOperationActivity(uriForGotoLawyerActivity);
										}
									});
								}
							}
						});
					} else {
						// A response without "s" is treated as an empty list, which puts the
						// adapter in placeholder mode.
						filledData(new JSONArray());
					}
				}

				@Override
				public void onFailure(int statusCode, String responseBody) {
					// Failure is only logged; the list on screen stays as it was.
					Log.v("err", statusCode + ": " + responseBody);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化标题栏部分
	 * */
	private void initActionBar() {
		bar = getActionBar();
		// Only DISPLAY_SHOW_CUSTOM is set, so the custom layout takes the place of the default
		// title and home views.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_address);
		View customView = bar.getCustomView();

		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText("通讯录");
		View view = customView.findViewById(R.id.action_left);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView right = (ImageView) customView.findViewById(R.id.action_right);
		Drawable drawable = getResources().getDrawable(R.drawable.plus);
		right.setImageDrawable(drawable);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup opens anchored to the tapped plus icon.
				mTitlePopup.show(view);

			}
		});
	}

	/**
	 * 跳转到添加好友界面
	 * */
	private void gotoAddFriendActivity() {
		Intent intent = new Intent(this, AddFriendActivity.class);
		// The current contact list is sent under "ContactInfo".
		intent.putExtra("ContactInfo", (Serializable) sourceDataList);
		startActivity(intent);
	}

	/**
	 * 用来初始化组件
	 */
	private void initViews() {
		// Clears pending system notifications for notice types 9, 16 and 10 when the screen is
		// created.
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 9);
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 16);
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 10);

		// 弹出框
		mTitlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Inflated without a parent; it later becomes the list header, so it occupies ListView
		// position 0.
		headView = View.inflate(context, R.layout.address_book_headview, null);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		mClearEditText = (LinearLayout) headView.findViewById(R.id.filter_edit);
		mClearEditText.setOnClickListener(this);

		mTvClear = (TextView) headView.findViewById(R.id.tv_filter);
		mTvClear.setOnClickListener(this);
		// 新的朋友
		tvNewFriend = (TextView) headView.findViewById(R.id.tv_new_friends);
		tvNewFriend.setOnClickListener(this);

		mScrollView = (MyHorizontalScrollCirView) headView
				.findViewById(R.id.gv_many_friend);
		mScrollView.setOnItemClickListener(this);
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context,
				buddyNotifies);
		mCirImageView = (SimpleDraweeView) headView
				.findViewById(R.id.civ_one_friend);

		mNewFriendCertifyRl = (FrameLayout) headView
				.findViewById(R.id.add_certify_fl);

		tvNewFriendNum = (TextView) headView
				.findViewById(R.id.tv_new_friend_num);
		tvOneFriendName = (TextView) headView
				.findViewById(R.id.tv_onefriend_name);

		tvOneFriendMessage = (TextView) headView
				.findViewById(R.id.tv_onefriend_message);
		oneNewFriend = headView.findViewById(R.id.ll_one_new_friend);

		oneNewFriend.setOnClickListener(this);
		mLLNewFired = (LinearLayout) headView.findViewById(R.id.ll_new_friends);
		mLLNewFired.setOnClickListener(this);
		mLLOneFriend = (LinearLayout) headView
				.findViewById(R.id.ll_one_new_friend);
		mLLOneFriend.setOnClickListener(this);

		// The header is added before setAdapter, the order that older ListView versions require.
		sortListView.addHeaderView(headView);
		sortListView.setHeaderDividersEnabled(false);
		Collections.sort(sourceDataList, pinyinComparator);
		adapter = new SortGroupMemberAdapter(context, sourceDataList);
		sortListView.setAdapter(adapter);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id,
					long position) {
				// The int argument named id is the ListView position including the header, so 1 is
				// subtracted: tapping position 1 opens sourceDataList.get(0). Position 0 (the
				// header) and the empty placeholder are ignored.
				if (sourceDataList.size() > 0 && id > 0) {
					gotoContactsOperationActivity(sourceDataList.get(id - 1));
				}
			}
		});
		initData();
	}

	private void initData() {
		// Items are added in the order that the position switch below expects: 0 is add friend and
		// 1 is scan.
		mTitlePopup.addAction(new ActionItem(this, "添加朋友",
				R.drawable.addnew_icon));
		mTitlePopup.addAction(new ActionItem(this, "扫一扫", R.drawable.shaomiao_icon));
		mTitlePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						switch (position) {
						case 0:
							gotoAddFriendActivity();
							break;
						case 1:
							Intent intent = new Intent(AddressBookActivity.this, MipcaActivityCapture.class);
							intent.putExtra("from", "main");
							// Request code 108 is handled by the scan branch of onActivityResult.
							startActivityForResult(intent, 108);
							break;

						default:
							break;
						}
					}
				});
	}

	// Rebuilds the ID set shared through MainActivity from the saved "address_book" JSON. The set
	// is cleared first, so a missing or empty setting leaves it empty, and each element's "u"
	// value is added.
	public void getAddressBookIdsSet(Context context) {
		String addressBooks = AppConfig.getAppSettingString(context,
				"address_book");
		MainActivity.getAddressBookIdsSet(context).clear();

		final String emptyArray = "";
		if (TextUtils.isEmpty(addressBooks) || addressBooks.equals(emptyArray)) {
			return;
		} else {
			try {
				JSONArray list = new JSONArray(addressBooks);
				for (int i = 0; i < list.length(); i++) {
					// 数组中第i个元素.
					JSONObject jsonObj = (JSONObject) list.get(i);
					MainActivity.getAddressBookIdsSet(context).add(
							jsonObj.optString("u"));
					LogUtil.i(TAG,
							"getAddressBookIdsSet" + jsonObj.optString("u"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用来从缓存中读数据
	 * */
	public void getLocalData() {
		// The cached contacts are read on the database pool, and the list and side bar updates are
		// posted to the UI thread.
		Constant.poolDB.execute(new Runnable() {
			@Override
			public void run() {
				sourceDataList = LocalDataManager.getInstance(context)
						.queryContactBuddy(
								AppContext.getCurrentUser().getUid());
				// A copy is taken so the notice check works on a snapshot even if sourceDataList
				// is replaced later.
				final List<ContactInfo> noticeList = new ArrayList<ContactInfo>(
						sourceDataList);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-empty list shows the side bar and sorted rows; an empty list
						// switches the adapter to placeholder mode 1 and hides the side bar.
						if (sourceDataList.size() > 0) {
							sideBar.setVisibility(View.VISIBLE);
							updateListView();
						} else {
							updateListView(1);
							sideBar.setVisibility(View.GONE);
						}
					}
				});

				checkContactNotice(noticeList);
			}
		});
	}

	/**
	 * 对联系人广播消息进行整理
	 * 
	 * @param sourceDataList
	 */
	private void checkContactNotice(final List<ContactInfo> sourceDataList) {
		// Gathers the contact URIs and the URIs that have stored notices into sets, so each URI is
		// handled once. For each URI found in both, the type 9 notice is deleted and
		// updateContactInfoNotice is called with 1000 and 1002.
		Constant.poolDB.execute(new Runnable() {

			@Override
			public void run() {
				int uid = AppContext.getCurrentUser().getUid();
				Set<String> contactUriSet = new HashSet<String>();
				for (ContactInfo contactInfo : sourceDataList) {
					contactUriSet.add(contactInfo.getUsr_uri());
				}
				List<ContactInfo> contactInfoNoticeList = LocalDataManager
						.getInstance(getApplicationContext())
						.queryContactInfoNotice(uid);
				Set<String> noticeUriSet = new HashSet<String>();
				for (ContactInfo contactInfo : contactInfoNoticeList) {
					noticeUriSet.add(contactInfo.getUsr_uri());
				}
				for (String uri : contactUriSet) {
					if (noticeUriSet.contains(uri)) {
						LocalDataManager
								.getInstance(getApplicationContext())
								.deleteContactInfoNotice(uid, uri, 9);
						LocalDataManager
								.getInstance(getApplicationContext())
								.updateContactInfoNotice(uid, uri, 1000, 1002);
					}
				}
			}
		});
	}

	/**
	 * 跳转到通迅录功能界面
	 * */
	private void gotoContactsOperationActivity(ContactInfo groupMember) {
		// 如果是律师
		if (groupMember.getUsr_uri().startsWith("e")) {
			// A URI starting with "e" opens the lawyer screen with the rest parsed as an int, for
			// example "e42" gives 42; a non-numeric remainder throws NumberFormatException.
			IntentUtils.gotoLawyerActivity(this, Integer.parseInt(groupMember
					.getUsr_uri().substring(1)));
		} else {
			Intent intent = new Intent(context, ContactsOperationActivity.class);
			// Opened for a result so that a RESULT_OK return can clear related admin messages.
			intent.putExtra("OperationNum", 0);
			intent.putExtra("ContactInfo", groupMember);
			startActivityForResult(intent, CONTACTSOPERATIONCODE);
		}
	}

	/**
	 * 请求添加好友网络访问
	 * 
	 * @param operation
	 * @param id
	 */
	private void requestBuddyOption(final int operation, final String id,
			String msg, int directAdd) {

		String url = Config.getBuddyUrl();
		RequestParams params = new RequestParams();
		// Sent as JSON with keys o (operation), u (target URI), m (message) and da (direct add);
		// the scan path passes operation 1 and direct add 1.
		params.put("o", operation);
		params.put("u", id);
		params.put("m", msg);
		params.put("da", directAdd);
		LogUtil.i(TAG, "params:");
		params.setUseJsonStreamer(true);

		try {
			GStoneHttpClient.create(true).post(this, url, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							ToastUtils.makeText(getApplicationContext(),
									"您已成功添加对方为好友");
							// On success the buddy list is re-fetched; that fetch also carries out
							// any pending jump set by the scan path.
							getNetData();

						}

						@Override
						public void onFailure(int errorCode,
								String errorMessage) {
							// Error 1012 opens the contact page for the URI directly; the error
							// toast is shown for every failure code.
							if (errorCode == 1012) {
								goContactsOperationActivity(id);
							}
							ToastUtils.makeText(AddressBookActivity.this,
									ErrorCode
											.getErrorCodeDescription(errorCode));
						}
					});

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统回调,主要用来获取二维码扫描之后显示的界面返回后的数据
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 如果是正确的返回
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACTSOPERATIONCODE:
				deleteMessageForUri(data);
				break;
			// 扫码返回
			case 108:
				if (data != null) {
					// The scanned text comes back under the "result" extra.
					String uri = data.getStringExtra("result");

					System.out.println("------------->   uri=" + uri);

					// 如果uri包含&字符,认为是律师个人二维码名片
					if (uri.contains("&")) {
						// The scanned text is split on "&", and the value after "=" in the second
						// part is used as the uri; text without a second part or without "=" is
						// reported as a failed scan.
						uri = Utility.getScannedCardUri(uri);
						// null means the card text could not be parsed.
						if (uri == null) {
							ToastUtils.makeText(mActivity, R.string.msg_scan_failed, Toast.LENGTH_SHORT);
							break;
						}
						// Scanning your own card shows a notice and sends no request.
						if ((AppContext.getCurrentUser().getUri())
								.equals(uri)) {
							ToastUtils.makeText(mActivity, "这个二维码名片是自己哦！");
						} else {
							// The jump flags set below are read only after this request succeeds
							// and getNetData has re-cached the buddy list.
							requestBuddyOption(1, uri, "", 1);
							// 好友列表更新之后跳转
							uriForGotoLawyerActivity = uri;
							needGotoLawyerActivity = true;
						}
					} else {
						// Text without "&" is treated as a web-login code and confirmed with the
						// server.
						finishScan(uri);
					}
				}
				
				break;
			}
		}
	}

	// Posts the scanned string as "si". On success the web login screen opens with the same
	// string; a failure response shows the scan-failed toast, and an exception while building the
	// request is only printed.
	private void finishScan(final String QRString) {
		try {
			String url = Config.getScanFinishUrl();
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			JSONObject params = new JSONObject();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
	   				goWebLoginActivity(QRString);
				}

				@Override
				public void onFailure(int statusCode, String responseBody) {
					ToastUtils.makeText(mActivity, R.string.msg_scan_failed, Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		// which_page 1 is passed to LoginWebActivity along with the QR string.
		intent.putExtra("which_page", 1);
		startActivity(intent);
	}

	private void goContactsOperationActivity(String uri) {
		// Builds a minimal ContactInfo from the URI alone; it is marked as a friend only if the
		// shared ID set already contains the URI.
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUsr_uri(uri);
		contactInfo.setPhoneNumber("");

		if (MainActivity.getAddressBookIdsSet(AddressBookActivity.this)
				.contains(uri)) {
			contactInfo.setInFriendList(true);
        }
		contactInfo.setRegistered(true);

		// 律师二维码添加好友,跳转到律师界面
		Intent intent = null;
		// "e" URIs open LawyerActivity with the parsed id; others open ContactsOperationActivity,
		// not for a result.
		if (uri.startsWith("e")) {
			intent = new Intent(this, LawyerActivity.class);
			int uid = Integer.parseInt(uri.substring(1));
			intent.putExtra("id", uid);

			startActivity(intent);

		} else {
			intent = new Intent(this, ContactsOperationActivity.class);
			intent.putExtra("ContactInfo", contactInfo);
			startActivity(intent);
		}
	}

	/**
	 * 删除管理员会话中与返回的uri相关的消息
	 *
	 * @param data
	 */
	private void deleteMessageForUri(Intent data) {
		String uri = data.getStringExtra("uri");
		EMConversation conv = EMChatManager.getInstance().getConversation(
				"admin");
		// Walks the "admin" conversation and removes each message whose "u" attribute equals the
		// returned URI.
		for (int i = 0; i < conv.getMsgCount(); i++) {
			EMMessage msg = conv.getMessage(i);
			try {
				// An attribute lookup failure on one message is caught, so the remaining messages
				// are still checked.
				if (uri.equals(msg.getStringAttribute("u"))) {
					conv.removeMessage(msg.getMsgId());
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据ListView的适配器中的数据源来重新更新ListView。
	 */
	private void updateListView() {
		// Sorting keeps each letter group together, which the adapter's first-of-section header
		// logic relies on.
		Collections.sort(sourceDataList, pinyinComparator);
		adapter.updateListView(sourceDataList);
	}

	private void updateListView(int i) {
		Collections.sort(sourceDataList, pinyinComparator);
		// Mode 1 makes the adapter show one placeholder row in place of the contacts.
		adapter.updateListView(sourceDataList, i);
	}

	/**
	 * 网络获取用户信息之后对获取结果的处理，用来填充sourceDataList
	 * */
	private void filledData(JSONArray array) {

		// A new list is built, so the adapter receives it through updateListView at the end.
		sourceDataList = new ArrayList<ContactInfo>();

		JSONObject jsonObj;
		ContactInfo groupMember;
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonObj = (JSONObject) array.get(i);
				groupMember = new ContactInfo();
				// A missing name falls back to the placeholder text; an empty name is grouped
				// under "#".
				String name = jsonObj.optString("n", "未填写姓名");
				groupMember.setName(name);
				groupMember.setUsr_uri(jsonObj.optString("u"));
				groupMember.setType(jsonObj.optInt("t"));

				int relation = jsonObj.optInt("r");

				// 汉字转换成拼音
				String pinyin = characterParser.converterToPinYin(name);
				String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin
						.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					groupMember.setSortLetters(sortString.toUpperCase());
				} else {
					groupMember.setSortLetters("#");
				}

				// Only entries with relation 1 or 2 are added; all others are parsed and then
				// dropped.
				if (relation == 1 || relation == 2) {
					groupMember.setRegistered(true);
					groupMember.setInFriendList(true);
					sourceDataList.add(groupMember);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (sourceDataList.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);
			updateListView();
		} else {
			updateListView(1);
			sideBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied; the lookups below work directly on char codes.
		return null;
	}

	/**
	 * 这个方法是上下移动时控制字母显示的
	 */
	@Override
	public int getSectionForPosition(int position) {

		// Returns the char code of the entry's sort letter, or -1 when the list is empty or the
		// entry has no letter.
		if (sourceDataList != null && sourceDataList.isEmpty()) {
			return -1;
		}

		String sortStr = sourceDataList.get(position).getSortLetters();
		if (Tools.isEmpty(sortStr)) {
			return -1;
		}
		return sortStr.charAt(0);
	}

	/**
	 * 根据分类首字母获取其第一次出现的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Returns the first index whose sort letter, upper-cased, matches the char code (for
		// example 'B' is 66). The result is -1 when nothing matches, and the search stops with -1
		// at the first entry that has no letter.
		for (int i = 0; i < sourceDataList.size(); i++) {
			String sortStr = sourceDataList.get(i).getSortLetters();
			if (Tools.isEmpty(sortStr)) {
				return -1;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 内部类
	 */
	public class SortGroupMemberAdapter extends BaseAdapter implements
			SectionIndexer {
		/**
		 * Set in the constructor to the activity's list reference and replaced by each
		 * updateListView call.
		 */
		private List<ContactInfo> list = new ArrayList<ContactInfo>();
		private Context mContext;
		/**
		 * 0 for normal contact rows, 1 for the single empty-book placeholder row.
		 */
		private int flag;

		public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			this.flag = 0;
			notifyDataSetChanged();
		}

		public void updateListView(List<ContactInfo> list, int i) {
			this.list = list;
			this.flag = i;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// In placeholder mode there is exactly one row, whatever the list holds.
			if (flag == 1) {
				return 1;
			} else {
				return list.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			TextView tvLetter = null;
			TextView tvTitle = null;
			SimpleDraweeView civPhoneAvator = null;
			FrameLayout certifyFl = null;

			View layout;

			// Each call inflates a new row for the current mode; in placeholder mode the row
			// fields stay null.
			if (flag == 1) {
				// 如果通讯录为空,显示找朋友
				layout = LayoutInflater.from(mContext).inflate(
						R.layout.activitybg_address_nofriend, null);
				
			}else {
				layout = LayoutInflater.from(mContext).inflate(
						R.layout.activity_address_book_item, null);
				tvTitle = (TextView) layout
						.findViewById(R.id.phone_title);
				tvLetter = (TextView) layout
						.findViewById(R.id.phone_catalog);
				civPhoneAvator = (SimpleDraweeView) layout
						.findViewById(R.id.civ_phone_contacts);
				certifyFl = (FrameLayout) layout
						.findViewById(R.id.add_certify_fl);
			}

			// Row data is bound only in normal mode with a non-empty list.
			if (list.size() > 0 && flag != 1) {
				final ContactInfo mContent = list.get(position);

				civPhoneAvator.setTag(position);

				// 根据position获取分类的首字母的Char ascii值
				int section = getSectionForPosition(position);

				// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
				if (position == getPositionForSection(section)) {
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(mContent.getSortLetters());
				} else {
					tvLetter.setVisibility(View.GONE);
				}

				tvTitle.setText(this.list.get(position).getName());

				// Reset first so that only contacts with certifiStatus 2 show the badge.
				certifyFl.setVisibility(View.GONE);
				if (mContent.getCertifiStatus() == 2) {
					certifyFl.setVisibility(View.VISIBLE);
				}

				// Thumbnail preview.
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(GstoneUtil.getHeadUri(mContent.getHeadPath()))
						.setResizeOptions(new ResizeOptions(100, 100))
						.setLocalThumbnailPreviewsEnabled(true).build();

				// reuse the existing controller
				PipelineDraweeController controller = (PipelineDraweeController) Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setOldController(civPhoneAvator.getController())
						.build();
				civPhoneAvator.setController(controller);
				
				// set scale ratio
				civPhoneAvator.setAspectRatio(1);
			}
			return layout;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Bounded by getCount, which is 1 in placeholder mode.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				if (Tools.isEmpty(sortStr)) {
					return -1;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Same rules as the activity version, but applied to the adapter's own list.
			if (list != null && list.isEmpty()) {
				return -1;
			}

			String sortStr = list.get(position).getSortLetters();
			if (Tools.isEmpty(sortStr)) {
				return -1;
			}
			return sortStr.charAt(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_edit:
			// Both search entries hide the action bar; onResume shows it again when the user
			// returns.
			if (bar.isShowing())
				bar.hide();
			gotoSearchBuddyActivity();
			break;
		case R.id.tv_filter:
			if (bar.isShowing())
				bar.hide();
			gotoSearchBuddyActivity();
			break;
		case R.id.tv_new_friends:
			// The text entry, the strip row and the single card all open the new-friend screen.
			gotoNewFriendActivity();
			break;
		case R.id.ll_new_friends:
			gotoNewFriendActivity();
			break;
		case R.id.ll_one_new_friend:
			gotoNewFriendActivity();
			break;
		}
	}

	private void gotoSearchBuddyActivity() {
		Intent intent = new Intent(context, SearchBuddyActivity.class);
		// The current contact list is passed under "list".
		intent.putExtra("list", (Serializable) sourceDataList);
		startActivity(intent);
	}

	/**
	 * 跳转到新朋友界面
	 */
	private void gotoNewFriendActivity() {
		Intent intent = new Intent(this, NewFriendActivity.class);
		intent.putExtra("list", (Serializable) sourceDataList);
		startActivity(intent);
	}

	@Override
	public void onClick(View view, int pos) {
		// Tapping any avatar in the strip opens the new-friend screen; the position is not used.
		gotoNewFriendActivity();
	}
}
