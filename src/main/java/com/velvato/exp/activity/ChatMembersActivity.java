/*
 * Shows a chat group's settings screen: its member grid, its name, and actions to rename the
 * group, browse its files, open its chat log, log in on the web by QR code, add or remove members,
 * and leave the group. bindGroupMembers fetches the group from the server. showMembers2 turns that
 * JSON, through getMemberInfoList, into grid cells for GroupMemberAdapter. Every change that
 * succeeds on the server (kick, add, rename) either fetches the group again or updates the labels
 * directly. This activity shares the static group list and id sets in MainActivity with other
 * screens, and removes this group from them whenever the user is found to be out of it. Closing
 * the screen returns a result Intent carrying the id-to-name, id-to-avatar and id-to-certification
 * maps and the group name.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.velvato.common.FragmentCallback;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.JSONCallback;
import com.velvato.common.net.NetHttpClient;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UnitUtils;
import com.velvato.common.widget.InputDialog;
import com.velvato.exp.R;
import com.velvato.exp.adapter.GroupMemberAdapter;
import com.velvato.gstonechat.adapter.MemberAdapter;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utils;
import com.velvato.exp.widget.MyGridView;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.gstonechat.util.CommonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMembersActivity extends Activity implements
		View.OnClickListener, FragmentCallback {
	/**
	 * Log tag used by the member-deletion callback.
	 */
	private String TAG = "ChatMembersActivity";

	
	private static final int QR_SCAN_REQUEST = 1;
	private static final int LOGIN_WEB_REQUEST = 2;
	/**
	 * Request code for AddressBookSelectActivity; onActivityResult sends its result to addMember.
	 */
	private static final int PHONECONTACTSREQUEST = 4;

	/**
	 * Refers to this activity so the anonymous callbacks can pass it as a Context without
	 * qualifying.
	 */
	private ChatMembersActivity mActivity = this;

	private RelativeLayout layMembers;
	private View mQuit;
	private TextView tvGroupName;
	/**
	 * Read from the launching Intent in initView but not used anywhere else in this class.
	 */
	private String defaultTitle;
	private MyGridView mChildGroupMemberGv;

	private String mGroupId;
	private String groupName;
	private JSONArray members;
	/**
	 * Set to true only when a rename succeeds on the server. closeWindow then always puts a "name"
	 * extra, even when the member list is empty.
	 */
	private boolean dirty = false;
	/**
	 * True for group type 4. Such groups get no quit button, no rename row and no add or minus
	 * cells.
	 */
	private boolean mIsGreen = false;
	/**
	 * True when the owner id from the server equals the current user's uri. It chooses between
	 * exitGroup and selfKillGroupMember and decides whether the minus cell is shown.
	 */
	private boolean mIsOwner = false;
	private Rect scrRect;
	private MemberAdapter adapter;
	/**
	 * Ids of members whose "sas" is 0. getMemberInfoList rebuilds it on every call. It is handed
	 * to the contact picker as "ids".
	 */
	private HashSet<String> idSet = new HashSet<String>(); 
	/**
	 * The name, avatar and certification maps are keyed by member id and filled by
	 * getMemberInfoList. Entries are overwritten on each refresh but never removed, so members who
	 * left keep their entries until the activity closes.
	 */
	private HashMap<String, String> mNameMap = new HashMap<String, String>();
	private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
	private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();
	private GroupMemberAdapter mGroupMemberAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_members);
		// The static delete-mode flag of ChildGroupMembersActivity is reset here and again in
		// onDestroy, so another screen never inherits a delete mode this one left behind.
		ChildGroupMembersActivity.SHOW_DELETE_BUTTON = 0;

		initializeActionBar();

		initView();


	}

	/**
	 * Replaces the system title bar with a custom view. Its left button closes the window through
	 * closeWindow, so the result Intent is set, and its right button is hidden.
	 */
	@SuppressWarnings("deprecation")
	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);

		View customView = bar.getCustomView();
		TextView actionTitle = (TextView) customView.findViewById(R.id.action_title);
		actionTitle.setText(R.string.more);

		View btn = customView.findViewById(R.id.action_left);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		customView.findViewById(R.id.action_right).setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the result for the caller and finishes; both the back button and the title-bar button
	 * go through here. The result is always RESULT_OK with the three member maps. A "name" extra
	 * is the server group name, or else a name formatted from the member list. When nothing was
	 * renamed and the list is empty, no name is sent.
	 */
	private void closeWindow() {
		Intent data = new Intent();
		data.putExtra("name_map", mNameMap);
		data.putExtra("head_map", mHeadPathMap);
		data.putExtra("certify_map", mCertifyhMap);

		if (dirty) {
			if (!TextUtils.isEmpty(groupName)) {
				data.putExtra("name", groupName);
			} else {
				data.putExtra("name",
						CommonUtils.formatGroupName(memberInfoList));
			}
			setResult(RESULT_OK, data);
		} else {
			if (!TextUtils.isEmpty(groupName)) {
				data.putExtra("name", groupName);
			} else if (!memberInfoList.isEmpty()) {
				data.putExtra("name",
						CommonUtils.formatGroupName(memberInfoList));
			}
			setResult(RESULT_OK, data);
		}
		finish();

	}

	/**
	 * Row that opens the rename dialog. showMembers2 shows it only for groups of more than two
	 * members that are not of type 4.
	 */
	private RelativeLayout fl_reGroupname;
	/**
	 * Title from the launching Intent, passed on to the chat-log screen.
	 */
	String title = "";

	/**
	 * Reads the group id and titles from the launching Intent, wires every menu row to onClick,
	 * and starts the first member fetch. The window rectangle is measured here, before
	 * bindGroupMembers runs.
	 */
	private void initView() {
		mGroupId = getIntent().getStringExtra("groupId");
		defaultTitle = getIntent().getStringExtra("default_title");
		title = getIntent().getStringExtra("title");
		fl_reGroupname = (RelativeLayout) findViewById(R.id.fl_reGroupname);

		layMembers = (RelativeLayout) findViewById(R.id.layMembers);
		mChildGroupMemberGv = (MyGridView) findViewById(R.id.child_group_member_gv);

		View layMenu = findViewById(R.id.layMenu);
		View tvRename = layMenu.findViewById(R.id.tvRename);
		tvRename.setOnClickListener(this);
		View tvFiles = layMenu.findViewById(R.id.tvFiles);
		tvFiles.setOnClickListener(this);
		View tvWebLogin = layMenu.findViewById(R.id.tvWebLogin);
		tvWebLogin.setOnClickListener(this);
		mQuit = layMenu.findViewById(R.id.btnQuit);
		mQuit.setOnClickListener(this);
		fl_reGroupname.setOnClickListener(this);

		tvGroupName = (TextView) layMenu.findViewById(R.id.tvGroupName);
		
		scrRect = SysUtils.getWindowRect(this);

		bindGroupMembers();

		View chats = findViewById(R.id.tvChats);
		chats.setOnClickListener(this);

	}

	/**
	 * Loads the group from the server and rebuilds the grid through showMembers2. Failure code
	 * 1014 is handled like an empty member list: local messages and the group record are deleted,
	 * the "_last_time" setting is reset to "0", the group is dropped from MainActivity's list and
	 * id set and added to the removal set, and the screen closes with close=true. Any other
	 * failure only shows the server's description.
	 */
	private void bindGroupMembers() {
		try {
			String url = Config.getGroupInfoUrl(mGroupId);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						showMembers2(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					if (code == 1014) {
						LocalDataManager.getInstance(mActivity)
								.deleteChatMessage(mGroupId);
						AppConfig.setAppSettingString(mActivity, "group_"
								+ mGroupId + "_last_time", "0");
						LocalDataManager.getInstance(mActivity)
								.deleteChatGroup(mGroupId);
						for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
							if (MainActivity.CHAT_GROUP_LIST.get(i)
									.getGroupId().equals(mGroupId)) {
								MainActivity.CHAT_GROUP_LIST.remove(i);
								MainActivity.CHAT_GROUP_IDS_SET
										.remove(mGroupId);
								// 记录需要移除的群组ID
								MainActivity.CHAT_GROUP_REMOVE_ID_SET
										.add(mGroupId);
							}
						}
						goChatGroupActivity();
						ToastUtils.makeText(mActivity, "您已被移出群组");
					} else {
						ToastUtils.makeText(ChatMembersActivity.this,
								description, 0);
					}
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Members shown in the grid, from the latest getMemberInfoList result. It starts empty, so
	 * closeWindow sends no formatted name before the first fetch succeeds.
	 */
	ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
	/**
	 * Callbacks from the grid adapter. Tapping a member opens that contact, the plus cell opens
	 * the contact picker, the minus cell puts the adapter into delete mode (value 1), and a delete
	 * button kicks that member on the server.
	 */
	private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {
		@Override
		public void onClickDeleteMember2(MemberInfo memberInfo) {
			// 删除群组成员
			deleteGroupMember(memberInfo);
		}

		@Override
		public void onClickItemMember(MemberInfo memberInfo) {
			// 进入联系人操作界面
			goContactsOperationActivity(memberInfo);

		}

		@Override
		public void onClickAddMember() {
			// 添加成员
			gotoPhoneActivity();

		}

		@Override
		public void onClickMinusMember() {
			// 减号,将群成员显示改为删除模式
			mGroupMemberAdapter.setShowDeleteButton(1);

		}

		@Override
		public void onClickGoToChildGroupMemberActivity() {
			// 跳转至添加/删除群成员,暂时不用


		}
	};
	/**
	 * Renders one server response. An empty member list means the user is no longer in the group:
	 * the same local cleanup as failure code 1014 runs and the screen closes. Otherwise it reads
	 * name "gn", members "mb", type "gt" and owner "oi", sets the visibility of the quit and
	 * rename rows, and fills a new adapter with member cells, then control cells, then blanks to
	 * complete the last row of four.
	 */
	private void showMembers2(JSONObject json) {

		try {
			// 保存群成员List
			memberInfoList = getMemberInfoList(json);
			// 群成员为空时，视为已被移出群组
			if (memberInfoList.size() == 0) {
				LocalDataManager.getInstance(mActivity).deleteChatMessage(
						mGroupId);
				AppConfig.setAppSettingString(mActivity, "group_" + mGroupId
						+ "_last_time", "0");
				LocalDataManager.getInstance(mActivity).deleteChatGroup(
						mGroupId);
				for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
					if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId()
							.equals(mGroupId)) {
						MainActivity.CHAT_GROUP_LIST.remove(i);
						MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
						// 记录需要移除的群组ID
						MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
					}
				}
				goChatGroupActivity();
				ToastUtils.makeText(mActivity, "您已被移出群组");
				return;
			}

			groupName = json.optString("gn");
			members = json.getJSONArray("mb");
			int groupType = json.optInt("gt");
			String ownerId = json.optString("oi");

			if (groupType == 4) {
				mIsGreen = true;// 是否要设置绿色
			}

			if (mIsGreen) {
				mQuit.setVisibility(View.GONE);
			} else {
				mQuit.setVisibility(View.VISIBLE);
			}
			// 判断是否是自己为群主
			if (ownerId.equals(AppContext.getCurrentUser().getUri())) {
				mIsOwner = true;
			}
			LogUtil.e("JSON","&ChatMembersActivity==="+json.toString());
			// With two members or fewer, a visible rename row is hidden and the name is cleared on
			// the server with auto=true, so no toast appears. dirty is reset first, but doRename
			// sets it back to true if the clear succeeds.
			if (memberInfoList.size() > 2) {
				if (!mIsGreen) {// 绿色不是绿色页面就设置显示
					fl_reGroupname.setVisibility(View.VISIBLE);
				} else {// 否则就隐藏
					fl_reGroupname.setVisibility(View.GONE);
				}
			} else {
				if (fl_reGroupname.getVisibility() == View.VISIBLE) {
					fl_reGroupname.setVisibility(View.GONE);
					dirty = false;
					doRename("", true);
				}
			}
			if (!TextUtils.isEmpty(groupName)) {
				tvGroupName.setText(groupName);
			} else {
				tvGroupName.setText(R.string.unnamed);
			}

			List<MemberInfo> newList = new ArrayList<MemberInfo>();
			// A new adapter is built on every refresh, so any delete mode set by the minus cell
			// ends when the members are fetched again.
			mGroupMemberAdapter = new GroupMemberAdapter(mActivity,
					1, "确定移除该成员?",
					mGroupMemberAdapterClick);

			mChildGroupMemberGv.setAdapter(mGroupMemberAdapter);

			// getMemberInfoList is called again here, and each call clears and refills idSet and
			// the maps, so the grid gets a fresh list and not the memberInfoList field.
			if (getMemberInfoList(json).size() > 0) {

				newList.addAll(getMemberInfoList(json));
			}
			// Control cells use show type 1 for add and 2 for minus. The add cell is placed even
			// when the list is empty, and the minus cell only for the owner.
			if (!mIsGreen) { // 非绿色页面才有+-按钮,否则不
				if (newList.size() == 0) {
					// 只有添加图标
					MemberInfo addMemberInfo = new MemberInfo();
					addMemberInfo.setShowType(1);
					newList.add(addMemberInfo);
				} else {// 添加图标+减图片
					MemberInfo addMemberInfo = new MemberInfo();
					addMemberInfo.setShowType(1);
					newList.add(addMemberInfo);
					if (mIsOwner) {
						MemberInfo minousMemberInfo = new MemberInfo();
						minousMemberInfo
								.setShowType(2);
						newList.add(minousMemberInfo);
					}
				}
			}

			// Rounds the cell count up to a multiple of the four columns. For example, 5 members
			// plus add and minus give dataCount 7: allCount = 4 * ((7 + 3) / 4) = 8, so one blank
			// cell of show type 3 is added.
			int dataCount = newList.size();
			int columnCount = 4;

				// 用空项补齐最后一行
				int allCount = columnCount * ((dataCount + columnCount - 1) / columnCount);
				int emptyCount = allCount - dataCount;
				while (emptyCount > 0) {
					emptyCount--;
					MemberInfo emptyMemberInfo = new MemberInfo();
					emptyMemberInfo.setShowType(3);

					newList.add(emptyMemberInfo);
				}

			
			mGroupMemberAdapter.appendData(newList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群成员List<MembeInfo>
	 * 
	 * @param json
	 *            群成员的Json
	 * @return 群成员的ArrayList<MemberInfo>
	 */
	private ArrayList<MemberInfo> getMemberInfoList(JSONObject json) {
		String currentGroupName = "";
		idSet.clear();
		ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
		try {
			currentGroupName = json.optString("gn");
			members = json.getJSONArray("mb");
			if (members != null) {
				for (int i = 0; i < members.length(); i++) {
					JSONObject obj = members.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					member.setMid(obj.getString("i"));
					member.setType(obj.getInt("t"));
					member.setName(obj.optString("n"));
					member.setCertifiStatus(obj.optInt("sts"));// 认证
					member.setStatus(obj.optInt("sas"));
					if (obj.has("p")) {
						member.setHeadPath(obj.optString("p"));
					} else {
						member.setHeadPath("");
					}
					mHeadPathMap.put(obj.optString("i"), obj.optString("p"));
					mCertifyhMap.put(obj.optString("i"), obj.optInt("sts"));
					mNameMap.put(obj.optString("i"), obj.optString("n"));
					// Only members whose "sas" is present and 0 go into idSet, the set of active
					// ids given to the picker and matched against in addMember.
					if (obj.has("sas") && obj.optInt("sas") == 0) {
						// 移除群成员的时候不加
						idSet.add(member.getMid());
					}
					memberInfoList.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
			if (chatGroup.getGroupId().equals(mGroupId)) {
				chatGroup.setAllMembers(memberInfoList);// 设置该群的真实的人员数据
				boolean isExist = true;// 没有退出
				// Status 1 on the current user's own entry marks them as removed. The full list is
				// then kept, not the existing-members subset.
				for (MemberInfo self : memberInfoList) {
					if (self.getMid().equals(
							AppContext.getCurrentUser().getUri())
							&& self.getStatus() == 1) {// 已删除
						isExist = false;// 退群了
					}
				}
				chatGroup.setGroupName(currentGroupName);
				if (isExist)
					memberInfoList = chatGroup.getExistMembers();// 获取群组中存在的成员
			}
		}
		LogUtil.i("chatmembersactivity", "memberlsit size:"+memberInfoList.size());
		return memberInfoList;
	}

	/**
	 * 删除群组成员
	 * 
	 * @param memberInfo
	 *            要删除成员
	 */
	private void deleteGroupMember(MemberInfo memberInfo) {
		RequestParams params = new RequestParams();
		params.put("gi", mGroupId);
		params.put("mi", memberInfo.getMid());
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(mActivity, Config.getKickGroupMemberUrl(), params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								LogUtil.i(TAG,"delete member return json: " + json.toString());
								// 重新刷新群成员
								bindGroupMembers();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int code, String description) {
							ToastUtils.makeText(mActivity, description, Toast.LENGTH_SHORT);
						}
					}, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击群成员的头像进入联系人操作界面
	 */
	private void goContactsOperationActivity(MemberInfo item) {

		if (!item.getMid().startsWith("c")) {
			boolean isfriend = Utils.checkIsFriend(this, item.getMid());

			// 跳转至联系人操作界面
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.setUsr_uri(item.getMid());
			contactInfo.setPhoneNumber("");
			contactInfo.setType(item.getType());
			contactInfo.setName(item.getName());
			contactInfo.setInFriendList(isfriend);
			contactInfo.setRegistered(true);

			if (item.getMid().startsWith("e")) {
				Intent intent = new Intent(this, LawyerActivity.class);
				intent.putExtra("id", Integer.parseInt(item.getMid().substring(1)));
				intent.putExtra("OperationNum", isfriend ? 0 : 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mActivity,
						ContactsOperationActivity.class);
				intent.putExtra("OperationNum", isfriend ? 0 : 1);
				intent.putExtra("ContactInfo", contactInfo);
				startActivity(intent);
			}
		}

	}

	private void showMembers(JSONObject json) {
		try {
			groupName = json.optString("gn");
			members = json.getJSONArray("mb");
			int groupType = json.optInt("gt");
			String ownerId = json.optString("oi");

			if (groupType == 4) {
				mIsGreen = true;
			}

			if (mIsGreen) {
				mQuit.setVisibility(View.GONE);
			} else {
				mQuit.setVisibility(View.VISIBLE);
			}
			if (ownerId.equals(AppContext.getCurrentUser().getUri())) {
				mIsOwner = true;
			}
			if (members.length() > 2) {
				if (!mIsGreen) {
					fl_reGroupname.setVisibility(View.VISIBLE);
				} else {
					fl_reGroupname.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(groupName)) {
				tvGroupName.setText(groupName);
			} else {
				tvGroupName.setText(R.string.unnamed);
			}

			adapter = MemberAdapter.load(this, 0, members, mIsGreen);
			int count = adapter.getCount();

			int topMargin = UnitUtils.dip2px(this, 14);
			int margin = UnitUtils.dip2px(this, 20);
			int avatarSize = UnitUtils.dip2px(this, 68);
			int itemHeight = 0;
			int padding = (scrRect.right - margin * 2 - (avatarSize * 4)) / 3;
			int left = margin;
			int top = topMargin;

			if (1 == count % 4) {
				layMembers.setPadding(0, 0, 0, 0);
			}
			for (int i = 0; i < count; i++) {
				View convertView = null;
				if (layMembers.getChildCount() > i) {
					convertView = layMembers.getChildAt(i);
				}
				View v = adapter.getView(i, convertView, layMembers);

				if (itemHeight == 0) {
					if (v.getMeasuredHeight() == 0) {
						v.measure(avatarSize, 0);
					}
					itemHeight = v.getMeasuredHeight();
				}

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

				params.leftMargin = left;
				params.topMargin = top;

				params.width = avatarSize;
				params.height = itemHeight;
				v.setLayoutParams(params);

				final int position = i;
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!mIsGreen) {
							if (position == adapter.getCount() - 1) {
								gotoPhoneActivity();
							} else {
								MemberInfo item = adapter
										.getItem(position);
								IntentUtils.goFriendInfoActivity(mActivity,item.getMid());
							}
						} else {
							MemberInfo item = adapter.getItem(position);
							IntentUtils.goFriendInfoActivity(mActivity,item.getMid());
						}
					}
				});

				if ((i + 1) % 4 == 0) {
					left = margin;
					top = top + itemHeight + padding;
				} else {
					left = left + avatarSize + padding;
				}

				if (convertView == null) {
					layMembers.addView(v);
				}
			}

			if (layMembers.getChildCount() > count) {
				int del = layMembers.getChildCount() - count;
				layMembers.removeViews(count, del);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the group's document list, keyed by "groupID".
	 */
	private void goCheckFileActivity() {
		Intent intent = new Intent(this, CheckDocumentActivity.class);
		intent.putExtra("groupID", mGroupId);
		startActivity(intent);
	}

	/**
	 * Checks the network before launching the scanner. The scan result comes back in
	 * onActivityResult under QR_SCAN_REQUEST and goes to finishScan.
	 */
	private void goQRScanActivity() {
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
					Toast.LENGTH_LONG);
			return;
		}

		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}

	/**
	 * Shows an input dialog prefilled with the current name. onFragmentResult reads the edited
	 * text from its "text" extra and passes it to doRename.
	 */
	private void renameGroup() {
		InputDialog dialog = new InputDialog();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.menu_group_rename));
		args.putString("text", groupName);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "rename");
	}

	/**
	 * Posts {"i": group id, "n": newName} to the rename URL. An empty newName clears the name, and
	 * the label then shows the unnamed string. auto=true suppresses the success toast, for renames
	 * the code starts itself. Success sets dirty and updates groupName, the matching MainActivity
	 * entry and the label. Failure shows the server message and clears dirty.
	 */
	private void doRename(final String newName, final boolean auto) {
		try {
			String url = Config.getGroupRenameUrl();
			JSONObject json = new JSONObject();
			json.put("i", mGroupId);

			json.put("n", newName);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(this, url, json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					dirty = true;

					if (!auto) {
						ToastUtils.makeText(ChatMembersActivity.this,
								"群组重命名成功!");
					}
					groupName = newName;
					for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
						if (!chatGroup.getGroupId().equals(mGroupId)) {
							continue;
						}
						if (!TextUtils.isEmpty(newName)) {
							chatGroup.setGroupName(newName);
						} else {
							chatGroup.setGroupName("");
						}
					}
					if (TextUtils.isEmpty(newName)) {
						tvGroupName.setText(R.string.unnamed);
					} else {
						tvGroupName.setText(newName);
					}

				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(ChatMembersActivity.this, description,
							0);
					dirty = false;
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes with RESULT_OK and "close"=true. This is the exit taken whenever the user is no
	 * longer in the group.
	 */
	private void goChatGroupActivity() {
		Intent data = new Intent();
		data.putExtra("close", true);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Leave path for the owner. A GET to the quit URL; on success it clears the group's local data
	 * and the MainActivity entries the same way as the other leave paths, then closes with
	 * close=true.
	 */
	private void exitGroup() {
		try {
			String url = Config.getQuitGroupUrl(mGroupId);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					LocalDataManager.getInstance(mActivity).deleteChatMessage(
							mGroupId);
					AppConfig.setAppSettingString(mActivity, "group_" + mGroupId
							+ "_last_time", "0");
					LocalDataManager.getInstance(mActivity).deleteChatGroup(
							mGroupId);
					for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
						if (MainActivity.CHAT_GROUP_LIST.get(i).getGroupId()
								.equals(mGroupId)) {
							MainActivity.CHAT_GROUP_LIST.remove(i);
							MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
							// 记录需要移除的群组ID
							MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
						}
					}

					goChatGroupActivity();
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils
							.makeText(ChatMembersActivity.this, description, Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leave path for non-owners. It posts the kick request with the current user's own uri as
	 * "mi", then does the same local cleanup and close as exitGroup.
	 */
	private void selfKillGroupMember() {
		try {
			RequestParams params = new RequestParams();
			params.put("gi", mGroupId);
			params.put("mi", AppContext.getCurrentUser().getUri());
			params.setUseJsonStreamer(true);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(mActivity, Config.getKickGroupMemberUrl(), params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								LocalDataManager.getInstance(mActivity)
										.deleteChatMessage(mGroupId);
								AppConfig.setAppSettingString(mActivity,
										"group_" + mGroupId + "_last_time",
										"0");
								LocalDataManager.getInstance(mActivity)
										.deleteChatGroup(mGroupId);
								for (int i = 0; i < MainActivity.CHAT_GROUP_LIST
										.size(); i++) {
									if (MainActivity.CHAT_GROUP_LIST.get(i)
											.getGroupId().equals(mGroupId)) {
										MainActivity.CHAT_GROUP_LIST.remove(i);
										MainActivity.CHAT_GROUP_IDS_SET
												.remove(mGroupId);
										// 记录需要移除的群组ID
										MainActivity.CHAT_GROUP_REMOVE_ID_SET
												.add(mGroupId);
									}
								}
								goChatGroupActivity();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int code, String description) {
							ToastUtils.makeText(mActivity, description, Toast.LENGTH_SHORT);
						}
					}, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TipsDialog exitGroupDialog;

	/**
	 * Asks for confirmation before leaving. The listener below decides which leave request is
	 * sent.
	 */
	private void showExitGroupDialog() {
		exitGroupDialog = new TipsDialog(this, R.style.PayStyleDialog,
				"确定删除对话记录？", true, exitGroupClickListener);
		exitGroupDialog.show();
	}

	/**
	 * Dismisses the dialog on any button. Only the confirm button btn_tip_ok then starts the leave
	 * request: owners use exitGroup, everyone else selfKillGroupMember.
	 */
	private View.OnClickListener exitGroupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitGroupDialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_tip_ok:
				if (mIsOwner) {
					exitGroup();

				} else {
				
					selfKillGroupMember();

				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRename:
		case R.id.fl_reGroupname:
			renameGroup();
			break;

		case R.id.tvFiles:
			goCheckFileActivity();
			break;

		// The chat-log screen needs the network. It receives the group id, the title, and the raw
		// member JSON as a string once a fetch has stored it in members.
		case R.id.tvChats:

			if (!Tools.isConnection(getApplicationContext())) {
				ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
						Toast.LENGTH_LONG);
				return;
			}

			// go to chat loging history
			LogUtil.e("JULY", "-------toChatUser---------" + mGroupId);
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("groupId", mGroupId);
			maps.put("title", title);
			if (members != null)
				maps.put("group_member", members.toString());
			Tools.activityJump(this, FindChatLogActivity.class, false, maps);

			break;

		case R.id.tvWebLogin:
			goQRScanActivity();
			break;

		case R.id.btnQuit:
			showExitGroupDialog();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The network check runs before the result code is looked at. Without a connection every
		// returned result, including the picker selection and the scan, is dropped with only a
		// toast.
		if (!Tools.isConnection(getApplicationContext())) {
			ToastUtils.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接",
					Toast.LENGTH_LONG);
			return;
		}

		// Only RESULT_OK results are handled. super.onActivityResult runs inside the same try and
		// is skipped when the result is not OK.
		if (Activity.RESULT_OK == resultCode) {
			try {
				switch (requestCode) {
				case QR_SCAN_REQUEST:
					finishScan(data.getStringExtra("result"));
					break;
				case PHONECONTACTSREQUEST:
					addMember(data);
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds the members chosen in the picker. Uris that match a member whose "sas" is 0 are
	 * dropped. The chosen names are joined with commas and the last comma removed, so ["A","B"]
	 * becomes "A,B". If any uris remain, they are posted as array "m" for group "i".
	 */
	private void addMember(Intent data) {
		List<String> selecetions = data
				.getStringArrayListExtra("selectLinkman");
		List<String> selecetionNames = data
				.getStringArrayListExtra("selectLinkman_name");

		try {

			// 过滤掉已在群中的成员
			ArrayList<String> arrString = new ArrayList<String>();
			for (int i = 0; i < selecetions.size(); i++) {
				String uri = selecetions.get(i);
				for (int j = 0; j < members.length(); j++) {
					JSONObject object = members.getJSONObject(j);
					if ((object.optInt("sas") == 0)
							&& (uri.equals(object.optString("i")))) {
						arrString.add(uri);
					}
				}
			}
			selecetions.removeAll(arrString);

			StringBuilder sb=new StringBuilder();
			for(String name:selecetionNames){
				sb.append(name).append(",");
			}
			final String names=sb.substring(0,sb.length()-1);
			
			// When every selection was already an active member, no request is sent and the screen
			// stays as it was.
			if (selecetions.size() > 0) {
				JSONArray arr = new JSONArray(selecetions);
				String url = Config.getAddMemberUrl();
				
				RequestParams params = new RequestParams();
				params.put("i", mGroupId);
				params.put("m", arr);
				GStoneHttpClient client = new GStoneHttpClient();
				client.setEnableAuthorization(true);
				client.post(this, url, params, new IJSONCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						// 生成新增群成员的系统消息
						final EMMessage sysMsg = ChatMessageUtils.makeSystemMessage(AppContext.getCurrentUser().getName()+" 添加 "+names+" 进入群组");
						sysMsg.setFrom(AppContext.getCurrentUser().getUri());
						sysMsg.setReceipt(mGroupId);
						sysMsg.setChatType(EMMessage.ChatType.GroupChat);
						sysMsg.setAttribute("mi", sysMsg.getMsgId());
						try {
							NetHttpClient netHttp = NetHttpClient.create(true);
							netHttp.putJsonObject(ChatMessageUtils.toJSONObject(sysMsg));
							netHttp.post(mActivity, Config.getSendMsgUrl(), new JSONCallback() {
								@Override
								public void onSuccess(JSONObject res) {
									ChatMessageUtils.setMessageReadAndStatus(sysMsg);
									LocalDataManager.getInstance(mActivity).insertChatMessage(sysMsg);
								}

								@Override
								public void onFailure(int errorCode, String msg) {
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 重新刷新群成员
						bindGroupMembers();

					}

					@Override
					public void onFailure(int code, String description) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports the scanned QR string as "si" to the scan-finish URL. On success it opens the
	 * web-login screen for that code; on failure it shows the scan-failed message.
	 */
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
					ToastUtils.makeText(ChatMembersActivity.this,
							R.string.msg_scan_failed, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the web login for this group: "type" 1 with the group id as "value".
	 */
	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 1);
		intent.putExtra("value", mGroupId);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	/**
	 * Opens the address-book picker with the active member ids, and addMember handles its result.
	 */
	private void gotoPhoneActivity() {
		Intent intent = new Intent(this, AddressBookSelectActivity.class);
		intent.putExtra("ids", idSet);
		startActivityForResult(intent, PHONECONTACTSREQUEST);

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case QR_SCAN_REQUEST: // rename group
				try {
					String text = data.getStringExtra("text");
					doRename(text, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}

		}
	}

	@Override
	public void onBackPressed() {
		closeWindow();
	}

	@Override
	protected void onDestroy() {
		ChildGroupMembersActivity.SHOW_DELETE_BUTTON = 0;
		super.onDestroy();
	}
}
