package com.velvato.exp.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.BalanceType;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.data.BalanceDetailsBean;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.BadgeUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UMShare;
import com.velvato.exp.GStoneApplication;
import com.velvato.exp.R;
import com.velvato.exp.config.Constant;
import com.velvato.exp.config.GlobalGroupChangeListener;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.Dictionary;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.fragment.ChatAllGroupFragment;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.MessageUtil;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener,
		IChatHistoryActivity, GStoneApplication.IMLoginSuccess, BalanceType {

	public static final String MAIN_TAB = "main_tab";
	public static MainActivity main;
	public static final int TAB_HOME = 0;
	public static final int TAB_CHAT = 1;
	public static final int TAB_CIRCLE = 2;
	public static final int TAB_QUESTION = 3;
	public static final int TAB_MINE = 4;
	private static final int START_INDICATOR_REQUEST_CODE = 10;
	private static final int REFRESH_QUETION_TITLE = 100;

	/**
	 * Per-instance log tag from the runtime class name, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();
	public static final int SET_MY_GSTONE_PROMPT = 101;
	private MainActivity mActivity;
	private GroupRefreshBroadcastReceiver groupReceiver;
	private NewMessageBroadcastReceiver receiver;
	private OfflineMessageBroadcastReceiver offlineReceiver;
	// 两次退出之间的间隔
	private static final long EXIT_TICK = 2000;
	/**
	 * 控件变量
	 */
	private TextView mTitleTv;

	/** 绿石圈热点提醒 */
	private LinearLayout mGstoneCircleTitleLl;
	private RelativeLayout mGstoneCircleHotRl;
	private RelativeLayout mGstoneCircleNewRl;
	private TextView mGstoneCircleHotTv;
	private TextView mGstoneCircleNewTv;
	private View mGstoneCircleNewLineV;
	private View mGstoneCircleHotLineV;

	public static final String BROADCAST_ACTION_REFRESH_GROUP = "refresh_group";

	/** 左边按钮区域 */
	private View actionLeft;
	/** 右边按钮区域 */
	private ImageView actionRight;
	/** 右边按钮区域文字 */
	private TextView tvActionRight;
	/** 顶部通知按钮区域 */
	private FrameLayout flNotifyAccount;
	/** 系统的通知账号 */
	private ImageView notifyImage;
	/** 系统通知个数 */
	private TextView tvNotifyAccount;

	private TextView mQuestionPromptTv;
	private TextView mChatPromptTv;
	private TextView mGstonePromptTv;
	private TextView mCirclePromptTv;

	/** Activity页面切换用 */
	private MyVelvaToFragment mGstoneFragment;
	private MyClientFragment mHomeFragment;
	private FreeQuestionFragment mQuestionFragment;
	private ChatAllGroupFragment mChatGroupFragment;
	private VelvaToCircleFragment mGstoneCircleFragment;
	private Fragment mContent;

	private JSONArray groupList;
	private List<View> indicatorViewList;
	private List<Integer> titles;
	private LocalDataManager localDataManager;

	String mBarcodeUri;
	boolean mIsBarcode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
		umShare = new UMShare(this, 1);
		this.mActivity = this;
		main = this;
		localDataManager = LocalDataManager.getInstance(this.mActivity);

		setContentView(R.layout.activity_new_main);
		initUMAnalysis();
		if (!AppContext.isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			initActionBar();
			initialize();
			getAddressBookData(mActivity);
			getUserInfo();
			loadAllGroups();
			// A null setting counts as "show", so on a fresh install the indicator screen opens
			// first. The update check then runs from onActivityResult with
			// START_INDICATOR_REQUEST_CODE, and only on RESULT_OK.
			String isShowString = AppConfig.getAppSettingString(this, "show_main_indicator");
			if (isShowString == null || isShowString.equals("1")) {
				Intent intent = new Intent(this, MainIndicatorActivity.class);
				startActivityForResult(intent, START_INDICATOR_REQUEST_CODE);
			} else {
				HttpUtility.checkUpdate(false, this, getFragmentManager());
			}
			getSpecialtylist(1);
			GStoneApplication.getInstance().registerObserver(this);
			GlobalGroupChangeListener.getInstance().registerChatGroupStatus(status);
			Tools.getAdvtPVM(this);
		}
	}

	private void initUMAnalysis() {
		MobclickAgent.setDebugMode(false);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);// 左侧图标是否显示,如果选择false，则没有程序图标，仅仅就个标题，否则，显示应用程序图标
			actionBar.setDisplayShowTitleEnabled(false);// 显示标题
			actionBar.setDisplayShowCustomEnabled(true);// 设置自定义视图
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View customView = actionBar.getCustomView();

			mTitleTv = (TextView) customView.findViewById(R.id.action_title);
			Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/SIMYOU.TTF");//字体库路径
			mTitleTv.setTypeface(typeFace);
			TextPaint tp = mTitleTv.getPaint();
			tp.setFakeBoldText(true); 
			actionLeft = customView.findViewById(R.id.action_left);
			actionLeft.setVisibility(View.GONE);
			// This view is looked up on the activity layout, not on the custom action bar view
			// like its neighbours.
			flNotifyAccount = (FrameLayout) findViewById(R.id.fl_notify);

			flNotifyAccount.setVisibility(View.GONE);
			notifyImage = (ImageView) customView.findViewById(R.id.imageView_letter);
			tvNotifyAccount = (TextView) customView.findViewById(R.id.homepage_actionbar_notify_count);

			actionLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.makeText(mActivity, "点击了搜索");

				}
			});
			tvActionRight = (TextView) customView.findViewById(R.id.action_right_tv);
			tvActionRight.setText("扫一扫");
			tvActionRight.setTextColor(getResources().getColor(R.color.gstone_gray_blue));
			actionRight = (ImageView) customView.findViewById(R.id.action_right);
			actionRight.setImageResource(R.drawable.home_icon_saoyisoa);
			tvActionRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mActivity, MipcaActivityCapture.class);
					intent.putExtra("from", "main");
					// Request code 108 routes the scanner result to the QR handling branch in
					// onActivityResult.
					startActivityForResult(intent, 108);
				}
			});

			/** 点击通知按钮 */
			notifyImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AppContext.isLogined()) {
						Intent intent = new Intent(MainActivity.this, ChatNotificationActivity.class);
						startActivity(intent);
					} else {
						Utility.showRequreLoginDialog(MainActivity.this, LoginActivity.class);
					}
				}
			});
			
			initGStoneCircleTitle(customView);
		}
	}
	
	/** 绿石圈热帖条目类型 */
	private void initGStoneCircleTitle(View actionBarLayout) {
		mGstoneCircleTitleLl = (LinearLayout) actionBarLayout
				.findViewById(R.id.action_bar_gstone_circle_title_ll);

		mGstoneCircleHotRl = (RelativeLayout) actionBarLayout
				.findViewById(R.id.gstone_circle_hot_rl);
		mGstoneCircleNewRl = (RelativeLayout) actionBarLayout
				.findViewById(R.id.gstone_circle_new_rl);
		mGstoneCircleHotTv = (TextView) actionBarLayout
				.findViewById(R.id.gstone_circle_hot_tv);
		mGstoneCircleNewTv = (TextView) actionBarLayout
				.findViewById(R.id.gstone_circle_new_tv);
		mGstoneCircleHotLineV = actionBarLayout
				.findViewById(R.id.gstone_circle_hot_line_v);
		mGstoneCircleNewLineV = actionBarLayout
				.findViewById(R.id.gstone_circle_new_line_v);

		mGstoneCircleHotTv.setTextColor(getResources().getColor(R.color.gstone_tab_blue));
		mGstoneCircleNewTv.setTextColor(Color.BLACK);

		mGstoneCircleHotLineV.setVisibility(View.VISIBLE);
		mGstoneCircleNewLineV.setVisibility(View.GONE);

		mGstoneCircleHotRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mGstoneCircleFragment != null) {
					mGstoneCircleFragment.setSelected(0);
					mGstoneCircleHotTv.setTextColor(getResources().getColor(R.color.gstone_tab_blue));
					mGstoneCircleNewTv.setTextColor(Color.BLACK);
					mGstoneCircleHotLineV.setVisibility(View.VISIBLE);
					mGstoneCircleNewLineV.setVisibility(View.GONE);
				}
			}
		});

		mGstoneCircleNewRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mGstoneCircleFragment != null) {
					mGstoneCircleFragment.setSelected(1);
					mGstoneCircleNewTv.setTextColor(getResources().getColor(R.color.gstone_tab_blue));
					mGstoneCircleHotTv.setTextColor(Color.BLACK);
					mGstoneCircleNewLineV.setVisibility(View.VISIBLE);
					mGstoneCircleHotLineV.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initialize() {
		// Builds the tab bar. Exceptions are only printed, so a missing view leaves the activity
		// partly set up rather than crashing.
		try {
			View menuMain = findViewById(R.id.menu_main);
			menuMain.setOnClickListener(this);
			/** 默认选择第一个标签 */
			menuMain.setSelected(true);
			View menuCircle = findViewById(R.id.menu_circle);
			menuCircle.setOnClickListener(this);
			View menuConversation = findViewById(R.id.menu_conversation);
			menuConversation.setOnClickListener(this);
			View menuQuestions = findViewById(R.id.menu_questions);
			menuQuestions.setOnClickListener(this);
			View menuSelf = findViewById(R.id.menu_self);
			menuSelf.setOnClickListener(this);

			// Insertion order must follow the TAB_* values, because changeTabSelected indexes this
			// list by tab number.
			indicatorViewList = new ArrayList<View>();
			indicatorViewList.add(menuMain);
			indicatorViewList.add(menuConversation);
			indicatorViewList.add(menuCircle);
			indicatorViewList.add(menuQuestions);
			indicatorViewList.add(menuSelf);

			mQuestionPromptTv = (TextView) findViewById(R.id.main_activity_tab_question_red_prompt_tv);
			mChatPromptTv = (TextView) findViewById(R.id.main_activity_tab_chat_red_prompt_tv);
			mGstonePromptTv = (TextView) findViewById(R.id.main_activity_tab_self_red_prompt_tv);
			mCirclePromptTv = (TextView) findViewById(R.id.main_activity_tab_circle_red_prompt_tv);

			// Same order as indicatorViewList: titles.get(position) gives the title for tab
			// position.
			titles = new ArrayList<Integer>();
			titles.add(R.string.tab_main);
			titles.add(R.string.tab_conversation);
			titles.add(R.string.tab_circle);
			titles.add(R.string.tab_questions_title);
			titles.add(R.string.tab_self);

			mTitleTv.setText(R.string.tab_main);
			// currentSelected is already TAB_HOME, so this click changes no tab. It only runs
			// convertActionBarView for the home layout. The next line actually adds the home
			// fragment, because mContent is still null.
			this.onClick(menuMain);
			switchContent(mContent, getContent(TAB_HOME));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchContent(Fragment from, Fragment to) {

		if (mContent == to) {
			return;
		}
		mContent = to;
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!to.isAdded()) {
			if (from == null) {
				// 首次切换页面的时候
				transaction.add(R.id.fragment_container, to).commitAllowingStateLoss();
			} else {
				transaction.hide(from).add(R.id.fragment_container, to).commitAllowingStateLoss();
			}
		} else {
			// 切换之前页面的时候
			transaction.hide(from).show(to).commitAllowingStateLoss();
		}
	}

	/**
	 * 切换页面的时候
	 */
	private Fragment getContent(int position) {
		Fragment fragment = null;

		switch (position) {
		case TAB_HOME:
			if (mHomeFragment == null)
				fragment = mHomeFragment = new MyClientFragment();
			else
				fragment = mHomeFragment;

			break;

		case TAB_CHAT:
			if (mChatGroupFragment == null)
				fragment = mChatGroupFragment = new ChatAllGroupFragment();
			else
				fragment = mChatGroupFragment;
			break;
		case TAB_CIRCLE:
			if (mGstoneCircleFragment == null)
				fragment = mGstoneCircleFragment = new VelvaToCircleFragment();
			else
				fragment = mGstoneCircleFragment;
			break;
		case TAB_QUESTION:
			if (mQuestionFragment == null)
				fragment = mQuestionFragment = new FreeQuestionFragment();
			else
				fragment = mQuestionFragment;
			break;
		case TAB_MINE:
			if (mGstoneFragment == null)
				fragment = mGstoneFragment = new MyVelvaToFragment();
			else
				fragment = mGstoneFragment;
			break;
		default:
			break;
		}

		return fragment;
	}

	private int currentSelected = TAB_HOME;
	private int questionsCount = 0;

	private void changeTabSelected(int position) {

		flNotifyAccount.setVisibility(View.GONE);
		/** 如果重复切换到同一个tab，不用处理 */
		if (currentSelected != position) {
			indicatorViewList.get(currentSelected).setSelected(false);
			indicatorViewList.get(position).setSelected(true);
			mTitleTv.setText(titles.get(position));

			currentSelected = position;

			switchContent(mContent, getContent(position));
		}
	}

	private void goChatHistorySearchActivity(Intent data) {
		Intent intent = new Intent(this, ChatHistorySearchActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	public static ArrayList<ChatGroupInfo> CHAT_GROUP_LIST = new ArrayList<ChatGroupInfo>();
	public static HashSet<String> CHAT_GROUP_IDS_SET = new HashSet<String>();
	public static HashSet<String> CHAT_GROUP_REMOVE_ID_SET = new HashSet<String>();
	public static HashSet<String> ADDRESS_BOOK_IDS_SET = new HashSet<>();

	/**
	 * Fetches the group list. On success it resets the "group_update" flag to "0", rebuilds the
	 * static group caches, then refreshes unread badges. A response without "s" changes nothing.
	 * Errors inside the callback are only printed.
	 */
	public void loadAllGroups() {
		try {
			String url = Config.getGroupListUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (!json.isNull("s")) {
							AppConfig.setAppSettingString(MainActivity.this.mActivity,
									"group_update", "0");
							groupList = json.getJSONArray("s");
							loadChatGroup(groupList);
							if (mChatGroupFragment != null) {
								mChatGroupFragment.stopRefresh();
								mChatGroupFragment.sort();
							}
							getUnreadMsg();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(MainActivity.this,
							ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears and refills the static CHAT_GROUP_LIST and CHAT_GROUP_IDS_SET from the server array.
	 * A null array leaves them empty. "gi", "mb" and "lastMsg" are read with get*, so an entry
	 * missing any of them throws and aborts the rest of the loop, leaving the lists only partly
	 * filled.
	 */
	public ArrayList<ChatGroupInfo> loadChatGroup(JSONArray arr) {
		CHAT_GROUP_IDS_SET.clear();
		CHAT_GROUP_LIST.clear();
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		try {
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ChatGroupInfo chatGroup = new ChatGroupInfo();
					chatGroup.setGroupId(obj.getString("gi"));
					chatGroup.setOwnerId(obj.optString("oi"));
					chatGroup.setExpertId(obj.optInt("ei"));
					chatGroup.setGroupName(obj.optString("gn"));
					chatGroup.setOwnerName(obj.optString("on"));
					chatGroup.setExpertName(obj.optString("en"));
					chatGroup.setGroupType(obj.optInt("gt"));
					JSONArray memberArr = obj.getJSONArray("mb");
					chatGroup.setMemberJson(memberArr.toString());
					chatGroup.convertMembersJsonToMemberList();
					ChatGroupInfo.GroupLastMessage lastMsg = new ChatGroupInfo().new GroupLastMessage();
					JSONObject lastMsgObj = obj.getJSONObject("lastMsg");
					if (lastMsgObj != null) {
						lastMsg.setMsgName(lastMsgObj.optString("n"));
						lastMsg.setMsgTime(lastMsgObj.optLong("ts"));
						lastMsg.setMsgFrom(lastMsgObj.optString("f"));
						lastMsg.setMsgContent(lastMsgObj.optString("msg"));
					}
					chatGroup.setLastMsg(lastMsg);
					list.add(chatGroup);
					CHAT_GROUP_LIST.add(chatGroup);
					CHAT_GROUP_IDS_SET.add(chatGroup.getGroupId());
				}
			}
			// Unread local messages addressed to a group id not in the fresh set are deleted. The
			// ID set must therefore be fully rebuilt before this loop, or messages of valid groups
			// would be dropped.
			localDataManager.queryChatMessageAllUnreadCount();
			ArrayList<EMMessage> queryChatMessageAllUnreadList = localDataManager
					.queryChatMessageAllUnreadList();
			for (int i = 0; i < queryChatMessageAllUnreadList.size(); i++) {
				EMMessage msg = queryChatMessageAllUnreadList.get(i);
				LogUtil.e(TAG, msg.getTo());
				LogUtil.e(TAG, CHAT_GROUP_IDS_SET.toString());
				if (!CHAT_GROUP_IDS_SET.contains(msg.getTo())) {
					LogUtil.e(TAG, "!CHAT_GROUP_LIST.contains(msg.getTo())");
					localDataManager.deleteChatMessage(msg.getTo());
				}
			}
			int chat_group_size = CHAT_GROUP_LIST.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Resets the action bar to the default layout, then applies per-tab extras. Home shows the
	 * scan text; circle swaps the title for the hot/new switch and shows the write button. Any
	 * other tab keeps only the title.
	 */
	private void convertActionBarView() {
		mTitleTv.setVisibility(View.VISIBLE);
		mGstoneCircleTitleLl.setVisibility(View.GONE);
		actionRight.setVisibility(View.GONE);
		/** 主界面 */
		if (currentSelected == TAB_HOME) {
			tvActionRight.setVisibility(View.VISIBLE);
			actionRight.setVisibility(View.GONE);
			actionRight.setImageResource(R.drawable.home_icon_saoyisoa);
			tvActionRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, MipcaActivityCapture.class);
					intent.putExtra("from", "main");
					startActivityForResult(intent, 108);
				}
			});
		} else {
			tvActionRight.setVisibility(View.INVISIBLE);
		}

		if (currentSelected == TAB_CIRCLE) {
			mTitleTv.setVisibility(View.GONE);
			mGstoneCircleTitleLl.setVisibility(View.VISIBLE);
			actionRight.setVisibility(View.VISIBLE);
			actionRight.setImageResource(R.drawable.title_write_icon);
			actionRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mActivity, WriteFeedActivity.class);
					startActivityForResult(intent, 109);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_main:
			changeTabSelected(TAB_HOME);
			break;

		case R.id.menu_circle:
			changeTabSelected(TAB_CIRCLE);
			break;

		case R.id.menu_conversation:
			changeTabSelected(TAB_CHAT);
			break;

		case R.id.menu_questions:
			// With pending unread questions the question list is refreshed before its tab is
			// shown.
			if (unreadQuestionCount > 0) {
				if (mQuestionFragment != null) {
					mQuestionFragment.onRefresh();
				}
			}
			changeTabSelected(TAB_QUESTION);
			break;

		case R.id.menu_self:
			changeTabSelected(TAB_MINE);
			break;
		default:
			break;
		}
		// Runs after every tab click, including repeated clicks on the current tab.
		convertActionBarView();
	}

	private void emConnect() {
		// Logs into the chat service only when not already connected. The password is the MD5 of
		// the user token, and both result callbacks are empty.
		if (!EMChatManager.getInstance().isConnected()) {
			AppUser user = AppContext.getCurrentUser();
			String mpwd = TextUtil.toMD5String(user.getToken());
			GStoneChatLib.getInstance().login(user.getUri(), mpwd,
					new GStoneChatCallback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onFail() {
						}
					});
		}
	}

	@Override
	protected void onPause() {
		LogUtil.i(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		LogUtil.i(TAG, "onResume");
		super.onResume();
		emConnect();
		MobclickAgent.onResume(this);
		if (AppContext.isLogined()) {
			// isRegitered guards against registering the receivers twice across repeated onResume
			// calls.
			if (receiver == null && !isRegitered) {
				registerMsgReceiver();
			}
			getUnreadMsg();
		}
	}

	private class GroupRefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, "GroupRefreshBroadcastReceiver onReceive");

			loadAllGroups();
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast stops lower-priority receivers from getting this ordered broadcast.
			// The priority 4 set at registration places this receiver in that order.
			abortBroadcast();
			// On Xiaomi devices a background arrival raises the new-notice flag. getUnreadMsg uses
			// that flag to decide whether to update the badge.
			if (!AndroidUtil.isRunningForeground(context)
					&& Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				MessageUtil.IS_HAS_NEW_NOTICE = true;
			}
			String msgid = intent.getStringExtra("msgid");
			LogUtil.e(TAG, "NewMessageBroadcastReceiver onReceive msgid:" + msgid);

			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			if (message != null) {

				int noticeType = message.getIntAttribute("nt", 0);
				int msgType = message.getIntAttribute("mt", 0);
				LogUtil.e(TAG, "message to:" + message.getTo() + " | nt:" + noticeType
						+ " | mt:" + msgType);

				MessageUtil.handlerNewMessage(mActivity, message);

				// Only group messages are matched against the member list. If the sender is not a
				// known member, "group_update" is set to "1", so the next getUnreadMsg reloads the
				// groups.
				if (message.getChatType() != EMMessage.ChatType.Chat) {
					if (mChatGroupFragment != null) {
						mChatGroupFragment.sort();
					}

					if (CHAT_GROUP_IDS_SET.contains(message.getTo())) {
						for (int i = 0; i < CHAT_GROUP_LIST.size(); i++) {
							ChatGroupInfo chatGroupInfo = CHAT_GROUP_LIST.get(i);
							if (chatGroupInfo.equals(message.getTo())) {
								String from = message.getStringAttribute("f", "");
								ArrayList<MemberInfo> allMembers = chatGroupInfo
										.getAllMembers();
								boolean isExist = false;
								for (MemberInfo member : allMembers) {
									if (member.getMid().equals(from)) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									AppConfig.setAppSettingString(context, "group_update", "1");
								}
							}
						}
					}
				}
				getUnreadMsg();
			}

		}
	}

	public UMShare umShare;

	/**
	 * Offline messages only trigger an unread count refresh; no per-message handling happens here.
	 */
	private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			LogUtil.e(TAG, "OfflineMessageBroadcastReceiver onReceive ");
			getUnreadMsg();
		}
	}

	// 两次退出的时间
	private long tick = 0;

	@Override
	public void onBackPressed() {

		// Two presses within EXIT_TICK (2000 ms) finish and kill the process. The first press only
		// records the time and shows the exit tip.
		long tick2 = System.currentTimeMillis();
		if (tick2 - tick < EXIT_TICK) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		tick = tick2;

		ToastUtils.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT);
	}

	boolean isRegitered = false;

	private void registerMsgReceiver() {
		// The flag is set before registration, so even if registration throws it is not retried
		// from onResume.
		try {
			isRegitered = true;
			receiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
					.getNewMessageBroadcastAction());
			intentFilter.setPriority(4);
			registerReceiver(receiver, intentFilter);

			offlineReceiver = new OfflineMessageBroadcastReceiver();
			IntentFilter offlineFilter = new IntentFilter(EMChatManager.getInstance()
					.getOfflineMessageBroadcastAction());
			offlineFilter.setPriority(4);
			registerReceiver(offlineReceiver, offlineFilter);

			groupReceiver = new GroupRefreshBroadcastReceiver();
			IntentFilter groupFilter = new IntentFilter(BROADCAST_ACTION_REFRESH_GROUP);
			groupFilter.setPriority(4);
			registerReceiver(groupReceiver, groupFilter);

			// Setting the app inited flag comes after the receivers are registered.
			EMChat.getInstance().setAppInited();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterMsgReceiver() {
		// Each unregister is guarded, but one that throws skips the remaining ones.
		isRegitered = false;
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (offlineReceiver != null) {
				unregisterReceiver(offlineReceiver);
			}
			if (groupReceiver != null) {
				unregisterReceiver(groupReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int circleNoticeAmount = 0;
	CircleNotice circleNotice = null;

	/**
	 * Circle notices are notice type 15. The count is shown capped as "99+" above 99.
	 * circleNoticeAmount is a field because getUnreadMsg adds it to the badge total.
	 */
	private void updateCircleNoticeToThisUI() {
		circleNoticeAmount = localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(15);

		// 更新绿石圈标签上的提醒数字
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (circleNoticeAmount > 0) {
					mCirclePromptTv.setText("");
					mCirclePromptTv.setVisibility(View.VISIBLE);
					if (circleNoticeAmount > 99) {
						mCirclePromptTv.setText("99+");
					} else {
						mCirclePromptTv.setText(String.valueOf(circleNoticeAmount));
					}
				} else {
					mCirclePromptTv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private int unreadContactNotice = 0;

	/**
	 * A missing "free_question_switch" setting counts as "1", meaning on. When the switch is off
	 * the unread question count is forced to 0, so clicking the question tab will not trigger a
	 * refresh. tendersCount is not used.
	 */
	public void displayNotice(int questionsCount, int tendersCount) {

		AppConfig.setAppSettingInt(mActivity, "new_question_count", questionsCount);
		String questionSwitch = AppConfig.getAppSettingString(mActivity, "free_question_switch");
		if (TextUtils.isEmpty(questionSwitch)) {
			questionSwitch = "1";
		}
		this.unreadQuestionCount = questionsCount;
		if ("1".equals(questionSwitch)) {
			if (unreadQuestionCount > 0) {
				mQuestionPromptTv.setText("");
				mQuestionPromptTv.setVisibility(View.VISIBLE);
			} else {
				mQuestionPromptTv.setVisibility(View.GONE);
			}
		} else {
			unreadQuestionCount = 0;
			mQuestionPromptTv.setVisibility(View.INVISIBLE);
		}
	}

	private int unreadQuestionCount;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both message codes lead to the same refresh; notifyUi only picks a different delay.
			switch (msg.what) {
			case 1:
				getUnreadMsg();
				break;
			case REFRESH_QUETION_TITLE:
				getUnreadMsg();
				break;
			default:
				break;
			}
		};
	};

	private void refeshNewQuestion() {
		if (mQuestionFragment != null) {
			mQuestionFragment.onRefresh();
		}
	}

	/**
	 * Central refresh for the badges. It first acts on pending flags: user info, "group_update"
	 * and "user_info_update". It then updates the tab badges and the launcher badge. Called from
	 * resume, the receivers, the handler and group callbacks.
	 */
	private void getUnreadMsg() {

		if (AppConfig.getAppSettingBoolean(mActivity, "user_update_info")) {
			AppConfig.setAppSettingBoolean(mActivity, "user_update_info", false);
			if (mHomeFragment != null) {
				mHomeFragment.onResume();
			}
		}
		String groupUpdate = AppConfig.getAppSettingString(mActivity,
				"group_update");
		if (!TextUtils.isEmpty(groupUpdate) && groupUpdate.equals("1")) {
			loadAllGroups();
		}
		
		String infoUpdate = AppConfig.getAppSettingString(mActivity,
				"user_info_update");
		if(!TextUtils.isEmpty(infoUpdate) && infoUpdate.equals("1")){
			getUserInfo();
			AppConfig.setAppSettingString(mActivity,
					"user_info_update", "0");
		}
		
		boolean hasQuestion = AppConfig.getAppSettingBoolean(mActivity,
				"has_new_question");
		if (hasQuestion) {
			displayNotice(1, 0);
		}

		updateCircleNoticeToThisUI();
		if(mGstoneCircleFragment != null){
			if(mGstoneCircleFragment.getFragment(0) != null){
				mGstoneCircleFragment.getFragment(0).getCircleNotice();
			}
			if(mGstoneCircleFragment.getFragment(1) != null){
				mGstoneCircleFragment.getFragment(1).getCircleNotice();
			}
		}

		// Contact notices add up types 9, 10 and 16; trade notices are type 7. Either one being
		// nonzero shows the "mine" tab dot.
		unreadContactNotice = localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(9);

		unreadContactNotice += localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(10);

		unreadContactNotice += localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(16);

		int unreadTradeNotice = localDataManager
				.queryNoticeMessageUnreadCountByNoticeType(7);

		if (unreadContactNotice <= 0 && unreadTradeNotice <= 0) {
			mGstonePromptTv.setVisibility(View.GONE);
		} else {
			mGstonePromptTv.setText("");
			mGstonePromptTv.setVisibility(View.VISIBLE);
			if (mGstoneFragment != null) {
				mGstoneFragment.setContactsRedPrompt(unreadContactNotice, unreadTradeNotice);
			}
		}

		/**
		 * 把环信会话中的消息转存到本地消息库
		 */
		if (EMChatManager.getInstance().isConnected() && null != groupList) {
			try {
				for (int i = 0; i < groupList.length(); i++) {
					JSONObject item = groupList.getJSONObject(i);
					String gi = item.getString("gi");
					EMConversation conversation = EMChatManager.getInstance().getConversation(
							gi);
					LogUtil.e(TAG, "null != groupList");
					List<EMMessage> msgList = conversation.getAllMessages();
					for (int j = 0; j < msgList.size(); j++) {
						EMMessage groupMsg = msgList.get(j);
						LogUtil.e(TAG, "aaa null != groupList gi:" + gi);
						if (groupMsg.isUnread()) {
							conversation.removeMessage(groupMsg.getMsgId());
							LogUtil.e(TAG, "null != groupList gi:" + gi);
							String msgId = groupMsg.getStringAttribute("mi", "");
							if (!localDataManager.queryChatMessageExsit(msgId)) {
								LogUtil.e(TAG, "null != groupList msgid:" + msgId);
								MessageUtil.handlerNewMessage(mActivity, groupMsg, false,
										false);
							}
						} else {
							conversation.removeMessage(groupMsg.getMsgId());
						}
					}
				}

				EMConversation conversation = EMChatManager.getInstance().getConversation(
						"admin");
				List<EMMessage> allMessages = conversation.getAllMessages();
				// allMessages is fetched before clear(), so the loop still sees the admin
				// messages.
				conversation.clear();
				for (int i = 0; i < allMessages.size(); i++) {
					EMMessage groupMsg = allMessages.get(i);
					if (groupMsg.isUnread()) {
						conversation.removeMessage(groupMsg.getMsgId());
						LogUtil.e(TAG, "Constant.CONVERSATION_ADMIN");
						String msgId = groupMsg.getStringAttribute("mi", "");
						if (!localDataManager.queryChatMessageExsit(msgId)) {
							LogUtil.e(TAG, "Constant.CONVERSATION_ADMIN msgid:" + msgId);
							int noticeType = groupMsg.getIntAttribute("nt", 0);
							if (7 == noticeType) {
								MessageUtil.handlerNewMessage(mActivity, groupMsg, false, false);
							} else {
								MessageUtil.handlerNewMessage(mActivity, groupMsg, false, false);
							}
						}
					} else {
						conversation.removeMessage(groupMsg.getMsgId());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The chat tab count comes from the local store, so it includes messages just moved in
		// above.
		int unreadMsgCount = localDataManager.queryChatMessageAllUnreadCount();
		if (unreadMsgCount > 0) {
			mChatPromptTv.setVisibility(View.VISIBLE);
			if (unreadMsgCount > 99) {
				mChatPromptTv.setText("99+");
			} else {
				mChatPromptTv.setText(String.valueOf(unreadMsgCount));
			}
		} else {
			mChatPromptTv.setVisibility(View.GONE);
		}

		localDataManager.queryMessageAllUnread();
		int allUnreadCount = localDataManager.queryMessageAllUnreadCount();
		LogUtil.i(TAG, "allUnreadCount:" + allUnreadCount);
		// The local total is logged, then replaced: the badge counts chat unread plus circle
		// notices only. Example: 5 chat plus 3 circle gives 8.
		allUnreadCount = unreadMsgCount + circleNoticeAmount;
		if (allUnreadCount > 0) {
			// On Xiaomi the badge is only updated when a new-notice flag is raised, and it is
			// never cleared at zero. Other makers get the count directly, including 0, which
			// clears it.
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				if (MessageUtil.IS_HAS_NEW_NOTICE) {
					MessageUtil.setBadgeCount(mActivity, localDataManager);
				}
			} else {
				BadgeUtil.setBadgeCount(mActivity, allUnreadCount, MainActivity.class);
			}
		} else {
			if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				BadgeUtil.setBadgeCount(mActivity, allUnreadCount, MainActivity.class);
			}
		}
	}

	/**
	 * Writes a contact on the shared DB pool with type 0 and relation 1. The current user is read
	 * when the task runs, not when it is queued.
	 */
	public static void insertBuddyToDB(final Context context, final String uri, final String name,
			final String headPath, final int certify) {
		Constant.poolDB.execute(new Runnable() {

			@Override
			public void run() {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
				contactInfo.setUsr_uri(uri);
				contactInfo.setName(name);
				contactInfo.setHeadPath(headPath);
				contactInfo.setCertifiStatus(certify);
				contactInfo.setType(0);
				contactInfo.setRelation(1);
				LocalDataManager.getInstance(context).insertContactBuddy(contactInfo);
			}
		});
	}

	private void getUserInfo() {
		try {
			String url = Config.getExpertInfoUrl(AppContext.getCurrentUser().getUid());
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					if (json.has("p")) {
						String headPath = json.optString("p");
						AppContext.getCurrentUser().setAvatarPath(headPath);
						AppContext.saveCurrentUser(getApplicationContext());
						if (mHomeFragment != null) {
							mHomeFragment.initAvtor();
						}

					}

				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mActivity, description, Toast.LENGTH_SHORT);

				}

				@Override
				public void onFailure() {
					super.onFailure();
				}

			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the current user's cached contacts with the server list on the DB pool. Deletion
	 * comes before insertion so the cache holds only the new list.
	 */
	public static void getAddressBookData(final Context context) {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://service.example/exp/BuddyList.do?v=2.2.2";
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					if (json.has("s")) {
						final JSONArray array = json.optJSONArray("s");
						Constant.poolDB.execute(new Runnable() {

							@Override
							public void run() {
								LocalDataManager.getInstance(context)
										.deleteContactBuddyByUid(
												AppContext.getCurrentUser().getUid());
								cacheContactBuddy(context, array);
								ADDRESS_BOOK_IDS_SET = null;
								getAddressBookIdsSet(context);
							}
						});
					}
				}

				@Override
				public void onFailure(int code, String description) {
					Log.v("err", code + ": " + description);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the set from the DB only when the field is null: after each address-book reload, and
	 * after the screens that change a friendship set it to null.
	 */
	public static HashSet<String> getAddressBookIdsSet(Context context) {
		if (ADDRESS_BOOK_IDS_SET == null) {
			ADDRESS_BOOK_IDS_SET = new HashSet<String>();
			List<ContactInfo> contactInfos = LocalDataManager.getInstance(context)
					.queryContactBuddy(AppContext.getCurrentUser().getUid());
			if (contactInfos.size() > 0) {
				for (ContactInfo contactInfo : contactInfos) {
					ADDRESS_BOOK_IDS_SET.add(contactInfo.getUsr_uri());
					LogUtil.i("MainActivity", "getAddressBookIdsSet" + contactInfo.getUsr_uri());
				}
			}
		}
		return ADDRESS_BOOK_IDS_SET;
	}

	public static void cacheContactBuddy(Context context, JSONArray array) {
		if (AppContext.getCurrentUser() != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = (JSONObject) array.get(i);
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
					// A missing name falls back to a placeholder. The sort letter is the
					// upper-cased first pinyin letter, or "#" for anything else. An empty pinyin
					// leaves it unset.
					String name = object.optString("n", "未填写姓名");
					contactInfo.setName(name);
					contactInfo.setHeadPath(object.optString("p"));
					contactInfo.setCertifiStatus(object
							.optInt("sts"));
					contactInfo.setUsr_uri(object.optString("u"));
					getAddressBookIdsSet(context).add(
							object.optString("u"));
					contactInfo.setType(object.optInt("t"));
					int relation = object.optInt("r");
					contactInfo.setRelation(relation);
					String pinyin = CharacterParser.getInstance().converterToPinYin(name);
					if (!TextUtils.isEmpty(pinyin)) {
						String sortString = pinyin.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							contactInfo.setSortLetters(sortString.toUpperCase());
						} else {
							contactInfo.setSortLetters("#");
						}
					}
					// Relation 1 or 2 marks the contact as registered and in the friend list.
					if (1 == relation
							|| 2 == relation) {
						contactInfo.setRegistered(true);
						contactInfo.setInFriendList(true);
					}
					LocalDataManager.getInstance(context).insertContactBuddy(contactInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void goContactsOperationActivity(String uri) {

		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUsr_uri(uri);
		contactInfo.setPhoneNumber("");
		contactInfo.setInFriendList(true);
		contactInfo.setRegistered(true);
		Intent intent;
		// A uri starting with "e" carries a numeric id after the prefix, for example "e42" opens
		// LawyerActivity with id 42. Any other suffix makes parseInt throw.
		if (uri.startsWith("e")) {
			intent = new Intent(this, LawyerActivity.class);
			intent.putExtra("id", Integer.parseInt(uri.substring(1)));
			intent.putExtra("OperationNum", 0);
			intent.putExtra("fromWhere", 3);
		} else {
			intent = new Intent(mActivity, ContactsOperationActivity.class);
			LogUtil.i("MainActivity", "goContactsOperationActivity");
			intent.putExtra("ContactInfo", contactInfo);
			intent.putExtra("fromWhere", 3);
		}
		startActivity(intent);
	}

	@Override
	public void onChatItemClick(EMConversation conversation) {
		String username = conversation.getUserName();
		IntentUtils.goGroupChatActivity(this, username);
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {

		Intent intent = new Intent(mActivity, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", group.getGroupId());
		intent.putExtra("group", group);
		if (!TextUtils.isEmpty(group.getGroupName())) {
			intent.putExtra("title", group.getGroupName());
		}
		startActivity(intent);
	}

	@Override
	public void onCommand(int commandId, Intent data) {
		switch (commandId) {
		case 30:
			goChatHistorySearchActivity(data);
			break;

		default:
			break;
		}
	}

	/**
	 * Requests the list for this type with the locally stored timestamp. The dictionary is only
	 * updated when the server's "ts" is newer, and the write runs on the DB pool.
	 */
	private void getSpecialtylist(final int type) {

		final Dictionary dictionary = new Dictionary();
		final long timestamp = dictionary.getTimestamp(mActivity, type);

		String url = "https://service.example/exp/SpecialList.do?v=2.2.2";
		// Example: type 1 with timestamp 0 appends "&t=1&ts=0".
		url += String.format("&t=%1$s&ts=%2$s", type, timestamp);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					Log.v("Specialtylist", json.toString());
					Constant.poolDB.execute(new Runnable() {

						@Override
						public void run() {

							try {
								long ts = json.optLong("ts");
								if (timestamp < ts) {
									JSONArray jsonArray = json.getJSONArray("s");
									dictionary.update(MainActivity.this, type,
											jsonArray.toString(), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}

				@Override
				public void onFailure(int code, String description) {

				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a buddy request. On success the contact is cached locally before navigating. Error
	 * 1012 still navigates to the contact, but a toast is shown as well.
	 */
	private void requestBuddyOption(final int operation, final String uri, String msg,
			int directAdd) {
		String url = com.velvato.exp.config.Config.getBuddyUrl();
		final RequestParams params = new RequestParams();
		params.put("o", operation);
		params.put("u", uri);
		/** 验证信息 */
		params.put("m", msg);
		/** 是否直接加为好友 */
		params.put("da", directAdd);
		LogUtil.i(TAG, "params:");
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
					contactInfo.setUsr_uri(uri);
					LocalDataManager.getInstance(MainActivity.this).insertContactBuddy(contactInfo);
					getAddressBookIdsSet(MainActivity.this).add(uri);
					goContactsOperationActivity(uri);
				}

				@Override
				public void onFailure(int code, String description) {
					if (code == 1012) {
						goContactsOperationActivity(uri);
					}
					ToastUtils.makeText(mActivity, ErrorCode.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}

			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void finishScan(final String QRString) {
		try {
			String url = com.velvato.exp.config.Config.getScanFinishUrl();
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
				public void onFailure(int code, String description) {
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
		intent.putExtra("which_page", 1);
		startActivity(intent);
	}

	/**
	 * 不调用父类实现，不保存页面状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.i(TAG, "onSaveInstanceState");
	}

	@Override
	public void notifyUi(boolean needRetryCallNet) {
		LogUtil.i(TAG, " notifyUi :" + needRetryCallNet);
		emConnect();
		if (needRetryCallNet) {
			// With needRetryCallNet the refresh is scheduled after 100 ms; otherwise after 1500
			// ms. Both run getUnreadMsg.
			mHandler.sendEmptyMessageDelayed(REFRESH_QUETION_TITLE, 100);
		} else {
			mHandler.sendEmptyMessageDelayed(1, 1500);
		}
	}

	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop");
		super.onStop();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent");
		if (AppContext.isLogined()) {
			MessageUtil.IS_HAS_NEW_NOTICE = false;
			setIntent(intent);
			int tab = getIntent().getIntExtra(MAIN_TAB, 0);
			EMMessage msg = (EMMessage) getIntent().getParcelableExtra("message");
			if (msg != null) {
				final int noticeType = msg.getIntAttribute("nt", 0);
				// Notice 18 opens LawyerActivity when attribute "t" is 0, and the profile editor
				// for any other value, including the -1 default.
				if (tab == 0) {
					if (18 == noticeType) {
						int certifyStatus = msg.getIntAttribute("t", -1);
						if (certifyStatus == 0) {
							Intent studioIntent = new Intent(mActivity, LawyerActivity.class);
							startActivity(studioIntent);
						} else {
							Intent modifyInfoIntent = new Intent(mActivity,
									ModifyLowyerInfoActivity.class);
							startActivity(modifyInfoIntent);
						}
					}
				} else if (TAB_CHAT == tab) {
					if (!TextUtils.isEmpty(msg.getTo())) {
						for (ChatGroupInfo group : CHAT_GROUP_LIST) {
							if (msg.getTo().equals(group.getGroupId())) {
								onChatGroupItemClick(group);
								LogUtil.i(TAG, "onChatGroupItemClick:" + group.getGroupId());
								break;
							}
						}
					}

				} else if (TAB_CIRCLE == tab) {
				
				} else if (TAB_QUESTION == tab) {
					if(mQuestionFragment != null){
						mQuestionFragment.onRefresh();
					}
				} else if (TAB_MINE == tab) {

					if (7 == noticeType) {
						LogUtil.e(TAG, "msg==" + msg.toString());
						String tradeNumber = msg.getStringAttribute("tn",
								"");
						int balanceType = msg.getIntAttribute("bt", 0);
						String noticeContent = msg.getStringAttribute("em_apns_ext", "");
						BalanceDetailsBean balanceDetailsBean = new BalanceDetailsBean();
						LogUtil.e(TAG, "balanceType=---" + balanceType);
						// If the pushed extension has "em_push_title", its "bt" overrides
						// balanceType. A negative fee marks an expense.
						if (!TextUtils.isEmpty(noticeContent)) {
							try {
								JSONObject contentObj = new JSONObject(noticeContent);
								if (contentObj.has("em_push_title")) {
									double fee = contentObj.optDouble("fee");
									balanceType = contentObj.optInt("bt");
									LogUtil.e(TAG, "balanceType=" + balanceType);
									if (fee < 0) {
										balanceDetailsBean.isIncome = false;
									} else {
										balanceDetailsBean.isIncome = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(tradeNumber)) {
							Intent balanceDetailIntent = new Intent(mActivity,
									IncomeDetailsActivity.class);
							// Balance type 2 opens the withdrawal detail keyed by trade number.
							// Every other type opens the income detail with the bean. Nothing
							// opens without a trade number.
							if (balanceType == 2) {
								balanceDetailIntent = new Intent(mActivity,
										WithdrawCashDetailsActivity.class);
								balanceDetailIntent.putExtra("tradeNum",
										tradeNumber);
							} else {
								balanceDetailIntent = new Intent(mActivity,
										IncomeDetailsActivity.class);
								balanceDetailsBean.tradeNo = tradeNumber;
								balanceDetailsBean.balanceType = balanceType;
								balanceDetailIntent.putExtra("balance_details", balanceDetailsBean);
							}
							startActivity(balanceDetailIntent);
						}
					} else if (9 == noticeType
							|| 10 == noticeType
							|| 16 == noticeType) {
						Intent addressBookIntent = new Intent(mActivity, AddressBookActivity.class);
						startActivity(addressBookIntent);
					}
				}
			}
			changeTabSelected(tab);
			convertActionBarView();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped entirely, including the SSO callback and the
		// post-indicator update check.
		if (RESULT_OK == resultCode) {
			LogUtil.i(TAG, "is change group member:" + ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER);
			if (data != null) {
				switch (requestCode) {
				case 4:
					if (mHomeFragment != null)
						mHomeFragment.addMember(data);
					break;
				case 108:
					if (mHomeFragment != null) {
						String result = data.getStringExtra("result");
						// A scan result containing "&" is read as a contact card, taking the value
						// of the second parameter. Example: "a=1&u=x9" gives "x9". A result without
						// a second parameter or without "=" is reported as a failed scan. Scanning
						// your own card only shows a toast. Any other result is sent as a web login
						// code.
						if (result.contains("&")) {
							result = Utility.getScannedCardUri(result);
							if (result == null) {
								ToastUtils.makeText(mActivity, R.string.msg_scan_failed, Toast.LENGTH_SHORT);
								break;
							}
							if (AppContext.getCurrentUser().getUri().equals(result)) {
								ToastUtils.makeText(mActivity, "这个二维码名片是自己哦！");
							} else {
								requestBuddyOption(1, result, "", 1);
							}
						} else {
							finishScan(result);
						}
					}
					break;
				case 134:
					LogUtil.i(TAG, "request code: GET_CHANNEL_LIST_REQUEST_CODE");
					@SuppressWarnings("unchecked")
					ArrayList<SpecialtyChannelData> channelDataList = (ArrayList<SpecialtyChannelData>) data
							.getSerializableExtra("selectedChannelList");
					
					// An empty channel selection is replaced with a single "全部" entry at index 0,
					// type 0.
					if (channelDataList.size() == 0) {
						SpecialtyChannelData channelData = new SpecialtyChannelData();
						channelData.setIndex(0);
						channelData.setType(0);
						channelData.setSpecialty("全部");
						channelDataList.add(channelData);
					}

					for (SpecialtyChannelData channelData : channelDataList) {
						LogUtil.i(TAG, "tag name:" + channelData.getSpecialty());
					}

					if(mGstoneCircleFragment != null){
						mGstoneCircleFragment.setTagList(channelDataList);
					}
					break;
				default:
					break;
				}
			}
			if (requestCode == START_INDICATOR_REQUEST_CODE) {
				HttpUtility.checkUpdate(false, this, getFragmentManager());
			}
			super.onActivityResult(requestCode, resultCode, data);
			// Lets the share SDK finish an SSO login started with this request code.
			if (umShare != null) {
				UMSsoHandler ssoHandler = umShare.getmController().getConfig()
						.getSsoHandler(requestCode);
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Receivers and the group status listener are released here, matching their registration
		// in onCreate and onResume.
		super.onDestroy();
		isRegitered = false;
		unregisterMsgReceiver();
		GlobalGroupChangeListener.getInstance().unRegisterChatGroupStatus(status);
	}

	GlobalGroupChangeListener.ChatGroupStatus status = new GlobalGroupChangeListener.ChatGroupStatus() {
		@Override
		public void userRemoved(final String groupId, String groupName) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent("group_destory");
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

					localDataManager.deleteChatMessage(groupId);
					CHAT_GROUP_REMOVE_ID_SET.add(groupId);
					CHAT_GROUP_IDS_SET.remove(groupId);
					for (int i = 0; i < CHAT_GROUP_LIST.size(); i++) {
						ChatGroupInfo group = CHAT_GROUP_LIST.get(i);
						if (groupId.equals(group.getGroupId())) {
							CHAT_GROUP_LIST.remove(group);
							if (mChatGroupFragment != null) {
								mChatGroupFragment.sort();
							}
							break;
						}
					}
					AppConfig.setAppSettingString(MainActivity.this.mActivity, "group_" + groupId
							+ "_last_time", "0");
					getUnreadMsg();
				}
			});

		}

		@Override
		public void groupDestory(String groupId, String groupName) {
			userRemoved(groupId, groupName);
		}
	};
}
