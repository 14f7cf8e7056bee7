/*
 * A chat screen for one conversation, shown through a ChatFragment. chatType 1 means the target
 * comes from the "userId" extra; any other value uses "groupId". initView resolves the group in
 * this order: the serialized "group" extra, then a match on "groupId" in
 * MainActivity.CHAT_GROUP_LIST. It titles the screen from that list's entry. initData falls back
 * to the local database for the group and resets the conversation's unread count. A later intent
 * carrying a "message" extra is handed to the fragment to send. Member names, avatar paths and
 * "sts" values can be fetched into three maps keyed by member id.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.fragment.ChatFragment;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSearchResultActivity extends GStoneBaseActivity
{

	private String					TAG				= "ChatSearchResultActivity";

	private ChatSearchResultActivity			mActivity		= this;

	private LocalDataManager		mLocalDataManager;

	// 对方账号或群组id
	private String					toChatUser;

	private String					msgId;

	private String					title;

	// 消息类型
	private int						chatType;

	private ChatFragment			chatFragment;

	private TextView				tvTitle;

	private String					defaultTitle;

	/**
	 * These three maps are filled only by loadGroupMembers. They are all keyed by the member's "i"
	 * value.
	 */
	private HashMap<String, String>	mNameMap		= new HashMap<String, String>();
	private HashMap<String, String>	mHeadPathMap	= new HashMap<String, String>();
	private HashMap<String, Integer>	mCertifyhMap	= new HashMap<String, Integer>();

	private ChatGroupInfo			mChatGroup;

	private int position = -1;

	private String mGroupId;

	@Override
	protected View onCreateView(Bundle savedInstanceState)
	{
		return View.inflate(this, R.layout.activity_chat, null);
	}

	@Override
	protected void initView()
	{
		mLocalDataManager = LocalDataManager.getInstance(mActivity);
		defaultTitle = getIntent().getStringExtra("default_title");
		// When the extra is absent, chatType defaults to 1, which initData treats as a one-to-one
		// chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		position = getIntent().getIntExtra("position", -1);

		mChatGroup = (ChatGroupInfo) getIntent().getSerializableExtra("group");
		if (mChatGroup == null)
		{
			mGroupId = getIntent().getStringExtra("groupId");
			// The loop does not stop at a match, so the last entry with this id wins. If no entry
			// matches, mChatGroup stays null.
			for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST)
			{
				if (chatGroup.getGroupId().equals(mGroupId))
				{
					mChatGroup = chatGroup;
				}
			}
		}
		// mChatGroup may still be null here, in which case no title is set; the database fallback
		// only runs later in initData.
		setGroupTitle();

		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.chat_group);
		chatFragment = new ChatFragment();
		showChatView();
	}

	private void setGroupTitle()
	{
		if (mChatGroup == null)
		{
			return;
		}
		// The title comes from the list's copy of the group, not from mChatGroup itself. A group
		// passed in the extra but missing from the list therefore gets no title.
		for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST)
		{
			if (chatGroup.getGroupId().equals(mChatGroup.getGroupId()))
			{
				// An empty name falls back to a name formatted from the group's existing members.
				if (TextUtils.isEmpty(chatGroup.getGroupName()))
				{
					setTitle(CommonUtils.formatGroupName(chatGroup.getExistMembers()));
				}
				else
				{
					setTitle(chatGroup.getGroupName());
				}
			}
		}
	}

	@Override
	protected void initData()
	{
		// toChatUser must be set here before loadGroupMembers uses it to build its URL.
		if (chatType == 1)
		{
			toChatUser = getIntent().getStringExtra("userId");
		}
		else
		{
			toChatUser = getIntent().getStringExtra("groupId");
		}
		
		if (mChatGroup == null)
		{
			mChatGroup = mLocalDataManager.queryChatGroupByGroupId(toChatUser);
		}
		// position is read again from the intent. When it is absent (-1), the same group icon that
		// initView set is applied again.
		position = getIntent().getIntExtra("position", -1);
		
		if (position == -1)
		{
			setRightDrawable(R.drawable.chat_group);
		}

		// 会话
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUser);
		// Opening the chat clears the unread count of the conversation for toChatUser.
		conversation.resetUnreadMsgCount();

		initialize();
	}

	private void showChatView()
	{
		try
		{
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, chatFragment).show(chatFragment).commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeftCLick()
	{
		closeWindow();
	}

	private void closeWindow()
	{
		chatFragment.setInputmethodHide();
		finish();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		LogUtil.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent rather than the one that
		// first started the activity.
		setIntent(intent);
		
		EMMessage message = intent.getParcelableExtra("message");
		if (message != null)
		{
			chatFragment.sendMessage(message);
		}
	}

	private void initialize()
	{
	}

	/**
	 * 获取成员列表
	 */
	private void loadGroupMembers()
	{
		try
		{
			String url = Config.getGroupInfoUrl(toChatUser);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback()
			{

				@Override
				public void onSuccess(JSONObject object)
				{
					try
					{
						// A response without "mb" throws, and the catch leaves the fragment's maps
						// unchanged. Within the array, a missing "i" becomes the key "", a missing
						// "p" or "n" becomes "", and a missing "sts" becomes 0. A repeated id
						// overwrites the earlier entry.
						JSONArray members = object.getJSONArray("mb");
						for (int i = 0; i < members.length(); i++)
						{
							JSONObject obj = members.getJSONObject(i);
							mHeadPathMap.put(obj.optString("i"), obj.optString("p"));
							mCertifyhMap.put(obj.optString("i"), obj.optInt("sts"));
							mNameMap.put(obj.optString("i"), obj.optString("n"));
						}
						// The maps are handed over only after every member has been read, so the
						// fragment gets one complete update.
						chatFragment.setMemberInfoMap(mNameMap, mHeadPathMap ,mCertifyhMap);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// A failed request is ignored, and whatever the maps held before stays as it was.
				@Override
				public void onFailure(int statusCode, String responseBody)
				{

				}
			}, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
