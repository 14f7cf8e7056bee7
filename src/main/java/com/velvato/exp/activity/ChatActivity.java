/*
 * Hosts a group or one-to-one chat screen built on the Easemob SDK. It resolves the chat group and
 * target id from the launching intent, embeds a ChatFragment, and routes the fragment's commands
 * and the results of the screens it opens. On startup it fetches messages newer than a per-group
 * time kept in app settings, converts each JSON item into an EMMessage on a background thread,
 * stores them through LocalDataManager and refreshes the fragment on the UI thread. Forwarded
 * text, picture and document messages go through a group picker screen; a new message with a fresh
 * "mi" attribute is then posted over HTTP and stored locally on success. Member names, avatar
 * paths and "sts" values sit in three maps shared with the fragment, and the activity also edits
 * the static group collections held by MainActivity.
 */
package com.velvato.exp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.AfinalHttpQuiet;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.OnRequestListener;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.FileChooserDialog;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.fragment.ChatFragment;
import com.velvato.exp.helper.ITipHelper;
import com.velvato.exp.hx.GStoneChatLib;
import com.velvato.exp.interfaces.IChatActivity;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.gstonechat.util.CommonUtils;
import com.velvato.imagepicker.PickOrTakeImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IChatActivity so the embedded ChatFragment can call back for commands, avatar clicks,
 * member names and the id of the message being played. initData needs initView to have run first,
 * because it uses mLocalDataManager and the group resolved there.
 */
public class ChatActivity extends GStoneBaseActivity implements
		IChatActivity {
	/**
	 * Request code for the image picker started by command 1; its result carries the chosen path
	 * under "upload_path".
	 */
	public static final int CHAT_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 203;
	private String TAG = "ChatActivity";
	private TextView tvTitle;
	private String defaultTitle;
	/**
	 * Private request codes, each matched in onActivityResult, where the literal 1000 is also
	 * handled for the camera upload.
	 */
	private static final int CHOOSE_DOC_REQUEST = 1;
	private static final int CHOOSE_CERT_REQUEST = 2;
	private static final int SHOW_MEMBER_REQUEST = 3;
	private static final int PRESET_ANSWER_REQUEST = 6;
	private static final int MSG_FORWARD_REQUEST = 7;
	private static final int MSG_FORWARD_PICTURE_REQUEST = 8;
	private static final int MSG_FORWARD_DOC_REQUEST = 9;
	private ChatFragment chatFragment;
	private String title;
	private int chatType;
	private String toChatUser;
	/**
	 * Id of the message currently being played, read and written by the fragment through
	 * getPlayMsgId and setPlayMsgId.
	 */
	private String msgId;
	private ChatActivity mActivity = this;
	/**
	 * Keyed by each member's "i" value; filled by loadGroupMembers or replaced wholesale from the
	 * members screen result, and handed to the fragment each time.
	 */
	private HashMap<String,String> mNameMap = new HashMap<String, String>();
	private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
	private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();
	/**
	 * True only while the group-info request is in flight.
	 */
	private boolean mIsLoadingGroupInfo = false;
	/**
	 * -1 means no position was passed: the members button is shown and refresh() reloads the list;
	 * any other value uses refresh(position).
	 */
	private int position = -1;
	private ChatGroupInfo mChatGroup;
	/**
	 * Text captured by goForwardActivity and read back when the group picker returns
	 * MSG_FORWARD_REQUEST.
	 */
	private String forwardMsg;
	private String mGroupId;
	/**
	 * Picture message captured before the picker opens, rebuilt into a new message on
	 * MSG_FORWARD_PICTURE_REQUEST.
	 */
	private EMMessage mForwardPictureMsg;
	private LocalDataManager mLocalDataManager;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters itself on the first broadcast it gets, so it acts at most once;
			// onDestroy then unregisters again, and its catch absorbs the exception that raises.
			unregisterReceiver(mBroadcastReceiver);
			if (intent.getAction().equals("close_chatactivity")) {
				closeWindow();
			}
		}
	};

	/**
	 * Called from initData; listens only for the "close_chatactivity" action, which closes the
	 * screen through closeWindow.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("close_chatactivity");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		return View.inflate(mActivity, R.layout.activity_chat, null);
	}

	@Override
	protected void initView() {
		mLocalDataManager = LocalDataManager.getInstance(mActivity);
		// Reads the launch extras; "chatType" defaults to 1 and "position" to -1 when absent.
		fromQuestionPage = getIntent().getBooleanExtra("question_page", false);
		defaultTitle = getIntent().getStringExtra("default_title");
		chatType = getIntent().getIntExtra("chatType", 1);
		position = getIntent().getIntExtra("position", -1);
		
		// A serialized group wins; otherwise the "groupId" extra is matched against
		// MainActivity.CHAT_GROUP_LIST, keeping the last match or null when none matches, which
		// initData later fills from the local database.
		mChatGroup = (ChatGroupInfo) getIntent().getSerializableExtra("group");
		if(mChatGroup == null){
			mGroupId = getIntent().getStringExtra("groupId");
			for(ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST){
				if(chatGroup.getGroupId().equals(mGroupId)){
					mChatGroup = chatGroup;
				}
			}
		}else{
			mGroupId = mChatGroup.getGroupId();
		}
		setGroupTitle();
		
		
		setLeftDrawable(R.drawable.back);
		// The members button appears only when no position was given, matching the check in
		// onRightClick.
		if(position == -1){
			setRightDrawable(R.drawable.chat_group);
		}
		// The fragment is only attached by showChatView, so setFromQuestionPage is applied before
		// the transaction commits.
		chatFragment = new ChatFragment();
		chatFragment.setFromQuestionPage(fromQuestionPage);
		
		showChatView();
	}
	
	
	
	/**
	 * Finds mChatGroup's id in the shared group list and titles the screen with that group's name,
	 * or with a name formatted from its existing members when the name is empty; if mChatGroup is
	 * null the exception is caught and the title stays unchanged.
	 */
	private void setGroupTitle() {
		try {
			for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
				if (chatGroup.getGroupId().equals(mChatGroup.getGroupId())) {
					if (TextUtils.isEmpty(chatGroup.getGroupName())) {
						setTitle(CommonUtils.formatGroupName(chatGroup.getExistMembers()));
					} else {
						setTitle(chatGroup.getGroupName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void initData() {
		registerBoradcastReceiver();
		// chatType 1 takes the "userId" extra, any other value the "groupId" extra, as the
		// conversation and sync target.
		if (chatType == 1) {
			toChatUser = getIntent().getStringExtra("userId");
		} else {
			toChatUser = getIntent().getStringExtra("groupId");
		}
	
		// Falls back to the locally stored group when neither the extra nor the shared list
		// supplied one.
		if(mChatGroup == null){
			mChatGroup = mLocalDataManager.queryChatGroupByGroupId(toChatUser);
		}
		position = getIntent().getIntExtra("position", -1);
		if(position == -1){
			setRightDrawable(R.drawable.chat_group);
		}	
		// Clears the Easemob unread counter for this conversation before the server sync starts.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUser);
		conversation.resetUnreadMsgCount();
		initialize();
	}

	/**
	 * A failure while adding the fragment is only logged, leaving the container empty.
	 */
	private void showChatView(){
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, chatFragment).show(chatFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onLeftCLick() {
		closeWindow();
	}

	@Override
	protected void onRightClick() {
		if(position == -1){
			goChatMoreActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setGroupTitle();
		
		LogUtil.i(TAG, "onResume");
	}

	/**
	 * Hides the keyboard through the fragment before finishing, so chatFragment must already
	 * exist.
	 */
	public void closeWindow() {
		chatFragment.setInputmethodHide();
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras; a "message"
		// extra is sent at once through the fragment.
		setIntent(intent);

		EMMessage message = intent
				.getParcelableExtra("message");
		if (message != null) {
			chatFragment.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	
	/**
	 * Wraps syncGroupMessage so a failure while building the request does not break initData.
	 */
	private void initialize() {
		try {
			syncGroupMessage();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests group info for toChatUser and, for each entry of the "mb" array, stores its "p",
	 * "sts" and "n" values keyed by its "i" value before handing all three maps to the fragment.
	 * Existing keys are overwritten, never cleared. The loading flag is reset on both success and
	 * failure, and failure shows the server's description as a toast.
	 */
	private void loadGroupMembers() {
		mIsLoadingGroupInfo = true;
		try {
			String url = Config.getGroupInfoUrl(toChatUser);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(ChatActivity.this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray members = json.getJSONArray("mb");
						for (int i = 0; i < members.length(); i++) {
							JSONObject member = members.getJSONObject(i);
							mHeadPathMap.put(member.optString("i"), member.optString("p"));
							mCertifyhMap.put(member.optString("i"), member.optInt("sts"));
							mNameMap.put(member.optString("i"), member.optString("n"));
						}
						
						chatFragment.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mIsLoadingGroupInfo = false;
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(ChatActivity.this, description, Toast.LENGTH_SHORT);
					mIsLoadingGroupInfo = false;
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncGroupMessage() {
		// Stays 0 when no value is stored or the stored value is "0", as written by removeChat, so
		// the request then starts from 0.
		long timestamp = 0;
		try {
			String isFreshStr = AppConfig.getAppSettingString(mActivity, "group_"
					+ toChatUser + "_last_time");
			LogUtil.i(TAG, "isFreshStr:" + isFreshStr);
			
			if (!TextUtils.isEmpty(isFreshStr) && !isFreshStr.equals("0")) {
				// A non-numeric stored value makes Long.valueOf throw, and the outer catch skips
				// the sync entirely.
				timestamp = Long.valueOf(isFreshStr);
			} else {
				LogUtil.i(TAG, "isFreshStr2:" + isFreshStr);
			}

			String url = Config.getGroupMsgUrl(toChatUser, 2000, timestamp);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(final JSONObject json) {
					// Parsing and the database insert run on a plain thread to keep them off the
					// UI thread; saveGroupMessageToLocal posts the refresh back itself. A response
					// without "s" is only logged, and request failures are ignored.
					new Thread() {
						@Override
						public void run() {
							try {
								saveGroupMessageToLocal(json
										.getJSONArray("s"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				@Override
				public void onFailure(int code, String description) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a group-chat EMMessage from one sync item. Only a "type" of "audio" maps to VOICE;
	 * every other type gets a text body from the inner "msg" string. A sender equal to the current
	 * user's uri yields a send message, any other a receive message; both are addressed to
	 * toChatUser, marked SUCCESS and read.
	 */
	private EMMessage createEMMessageFromJSON(String msgId, String from,
			JSONObject json) {
		EMMessage message = null;
		try {
			JSONObject payload = json.getJSONObject("p");
			JSONObject extItem = payload.getJSONObject("ext");
			EMMessage.Type msgType = EMMessage.Type.TXT;
			JSONObject bodyItem = payload.getJSONObject("msg");
			MessageBody body = null;
			String typeText = bodyItem.getString("type");
			if ("audio".equals(typeText)) {
				msgType = EMMessage.Type.VOICE;
			} else {
				body = new TextMessageBody(bodyItem.getString("msg"));
			}
			if (from.equals(AppContext.getCurrentUser().getUri())) {
				message = EMMessage.createSendMessage(msgType);
				message.setMsgId(msgId);
				message.setReceipt(toChatUser);
				message.addBody(body);
				message.setFrom(AppContext.getCurrentUser().getUri());
				message.setTo(toChatUser);
			} else {
				message = EMMessage.createReceiveMessage(msgType);
				message.setMsgId(msgId);
				message.setReceipt(toChatUser);
				message.addBody(body);
				message.setFrom(from);
				message.setTo(toChatUser);
			}
			EMMessage.ChatType chatType = EMMessage.ChatType.GroupChat;
			message.setChatType(chatType);
			message.status = EMMessage.Status.SUCCESS;
			message.setUnread(false);

			// Copies every "ext" key as an attribute: Integer and Boolean values keep their type,
			// while all others, including longs, doubles and nested JSON, are stored as their
			// toString text.
			Iterator<?> iter = extItem.keys();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				Object obj = extItem.get(key);

				if (obj instanceof Integer) {
					message.setAttribute(key, Integer.parseInt(obj.toString()));
				} else if (obj instanceof Boolean) {
					message.setAttribute(key,
							Boolean.parseBoolean(obj.toString()));
				} else {
					message.setAttribute(key, obj.toString());
				}
			}
			message.setMsgTime(json.getLong("ts"));
			return message;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Converts each item of the "s" array and collects them for one bulk insert. The whole loop
	 * sits in one try, so an item that throws, for example one without an "mi" attribute, stops
	 * the batch: nothing is inserted and no refresh is posted.
	 */
	private void saveGroupMessageToLocal(JSONArray arr) {
		try {
			ArrayList<EMMessage> msgList = new ArrayList<EMMessage>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				String msgId = item.getString("i");
				EMMessage message = createEMMessageFromJSON(msgId,
						item.getString("f"), item);
				// The id taken from "i" is replaced by the "mi" attribute, the same attribute
				// sendMsgToServer sets on outgoing messages, so both paths store messages under
				// that id.
				message.setMsgId(message.getStringAttribute("mi"));
				message.setUnread(false);
				message.status = EMMessage.Status.SUCCESS;
				msgList.add(message);
				// If the last item has time 5000, "5001" is written under
				// group_<toChatUser>_last_time; an empty array writes nothing.
				if (i == arr.length() - 1) {
					// next sync starts just after the newest stored message
					long lasttime = message.getMsgTime() + 1;
					AppConfig.setAppSettingString(mActivity, "group_" + toChatUser
							+ "_last_time", String.valueOf(lasttime));
				}
			}
			if(msgList.size() > 0){
				mLocalDataManager.insertChatMessageList(toChatUser, msgList);
			}
			// The refresh is posted even when the array was empty.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					switch (position) {
					case -1:
						chatFragment.refresh();
						break;
					default:
						chatFragment.refresh(position);
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
	private void goLawyerDrawerActivity() {
		AppUser currentUser = AppContext.getCurrentUser();
		// Uncertified users get the certification tip instead; a null current user passes through
		// to the drawer screen.
		if (currentUser != null && !currentUser.isCertified()) {
			new ITipHelper().toCertify(this);
		} else {
			Intent intent = new Intent(this, LawyerDrawerActivity.class);
			intent.putExtra("groupId", toChatUser);
			startActivity(intent);
		}
	}

	private void goMyDocumentActivity() {
		Intent intent = new Intent(this, MyDocumentActivity.class);
		intent.putExtra("choose", true);
		startActivityForResult(intent, CHOOSE_DOC_REQUEST);
	}

	private void goMyCertActivity() {
		Intent intent = new Intent(this, MyCertificateActivity.class);
		intent.putExtra("choose", true);
		startActivityForResult(intent, CHOOSE_CERT_REQUEST);
	}

	private void goPayActivity(Intent data) {
		AppUser currentUser = AppContext.getCurrentUser();
		if (currentUser != null && !currentUser.isCertified()) {
			new ITipHelper().toCertify(this);
			return;
		}
	}

	private void gotoCashCouponDetailsActivity(Intent data) {
		
		// Passes the fragment's extras through unchanged, as the document, photo and tender
		// viewers below also do.
		Intent intent = new Intent(this, CashCouponDetailsActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	private void goDocViewerActivity(Intent data) {
		Intent intent = new Intent(this, DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	private void goPhotoViewerActivity(Intent data) {
		Intent intent = new Intent(this, BigPhotoActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Opened only when position is -1; its result returns as SHOW_MEMBER_REQUEST, handled in
	 * onActivityResult.
	 */
	private void goChatMoreActivity(){
		Intent intent = new Intent(this, ChatMembersActivity.class);
		intent.putExtra("groupId", toChatUser);
		intent.putExtra("default_title", defaultTitle);
		intent.putExtra("title", title);
		intent.putExtra("group", mChatGroup);
		startActivityForResult(intent, SHOW_MEMBER_REQUEST);
	}
	
	
	private void goForwardActivity(Intent data){
		// Reads the adapter item at the "position" extra and keeps its text, which requires a text
		// body, before opening the group picker; the send happens when the picker returns.
		EMMessage msg = chatFragment.getAdapter().getItem(data.getIntExtra("position", -1));
		forwardMsg = ((TextMessageBody) msg.getBody()).getMessage();
		Intent intent = new Intent(this, ChatAllGroupActivity.class);
		startActivityForResult(intent, MSG_FORWARD_REQUEST);
	}

	private void goForwardPictureActivity(Intent data){
		mForwardPictureMsg = chatFragment.getAdapter().getItem(data.getIntExtra("position", -1));
		Intent intent = new Intent(this, ChatAllGroupActivity.class);
		startActivityForResult(intent, MSG_FORWARD_PICTURE_REQUEST);
	}
	
	private void doMessageForward(String text,final String groupId){
		// Wraps the saved text in a new message, starts an Easemob login if disconnected, and
		// posts it to the chosen group.
		EMMessage message = ChatMessageUtils.makeTextMessage(text);
		emConnection();
		sendMsgToServer(groupId,message);
	}

	private void doMessageForwardPicture(EMMessage pictureMsg,final String groupId){
		EMMessage message = makeMessagePicture(pictureMsg);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		emConnection();
		sendMsgToServer(groupId,message);
	}
	

	/**
	 * Gives the message a new random "mi" id and the "isFromServer" flag, addresses it to the
	 * chosen group, and posts its JSON form over HTTP. On success it is passed to
	 * setMessageReadAndStatus and stored locally, and the list is refreshed only when the target
	 * is the group on screen. Errors before the post are only logged, without a toast.
	 */
	private void sendMsgToServer(final String groupId,final EMMessage message){
		try {
			String msgId = UUID.randomUUID().toString();
			message.setAttribute("mi", msgId);
			message.setAttribute("isFromServer", 1);
			message.setTo(groupId);
			
			LogUtil.i(TAG, "sendMsgToServer0");
			
			JSONObject json = ChatMessageUtils.toJSONObject(message);
			LogUtil.i(TAG, "sendMsgToServer json:" + json.toString());
			String url = Config.getSendMsgUrl();
			AfinalHttpQuiet httpQuiet = new AfinalHttpQuiet(mActivity);
			httpQuiet.requestNetworkPost(mActivity, json.toString(), url, new OnRequestListener() {

				@Override
				public void loadDataSuccess(String str) {
					ChatMessageUtils.setMessageReadAndStatus(message);
					mLocalDataManager.insertChatMessage(message);
					if(chatFragment != null && toChatUser.equals(groupId)){
						chatFragment.refresh();
					}
					ToastUtils.makeText(mActivity, "转发成功");
				}

				@Override
				public void loadDataError(Throwable t, int errorNo, String strMsg) {
					ToastUtils.makeText(mActivity, "转发失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The copy is a TXT message whose body is the localized picture string, with "mt" 1 and the
	 * "mm", "on" and "file" attributes taken from the source; if one of those is missing, it and
	 * the later copies are skipped but the message is still returned.
	 */
	private EMMessage makeMessagePicture(EMMessage pictureMsg) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setAttribute("nm", AppContext.getCurrentUser().getName());
		String msg = getString(R.string.picture);
		TextMessageBody body = new TextMessageBody(msg);
		message.setAttribute("mt", 1);
		try {
			message.setAttribute("mm", pictureMsg.getStringAttribute("mm"));
			message.setAttribute("on", pictureMsg.getStringAttribute("on"));
			message.setAttribute("file", pictureMsg.getStringAttribute("file"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		message.addBody(body);
		return message;
	}
	
	private void sendFile(Intent data) {
	
		// Sends the chosen document by its "fn" and "on" extras; used for both the document and
		// certificate pickers.
		String filename = data.getStringExtra("fn");
		String objectName = data.getStringExtra("on");
		chatFragment.sendFileDocument(filename, objectName);
	}

	private void goPresetAnswerActivity() {
		Intent intent = new Intent(this, PresetAnswerActivity.class);
		startActivityForResult(intent, PRESET_ANSWER_REQUEST);
	}
	
	private void goViewTenderActivity(Intent data) {
		Intent intent = new Intent(this, TendersPreviewActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}


	@Override
	public String getPlayMsgId() {
		return msgId;
	}

	@Override
	public void setPlayMsgId(String playMsgId) {
		msgId = playMsgId;
	}

	@Override
	public void onAvatarClick(String mid) {
		
		goContactsOperationActivity(mid);
	}

	private void goContactsOperationActivity(String mid) {
		// Ids starting with "c" are ignored. For an "e" id the rest is parsed as an int, so "e42"
		// opens LawyerActivity with id 42; other ids open the contact screen with a ContactInfo
		// built here. Both pass OperationNum 0 for a friend and 1 otherwise.
		if (!mid.startsWith("c")) {
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.setUsr_uri(mid);
			contactInfo.setPhoneNumber("");
			boolean isfriend = Utils.checkIsFriend(mActivity, mid);
			contactInfo.setInFriendList(isfriend);
			contactInfo.setRegistered(true);
			Intent intent;
			if (mid.startsWith("e")) {
				intent = new Intent(this, LawyerActivity.class);
				intent.putExtra("id", Integer.parseInt(mid.substring(1)));
				intent.putExtra("OperationNum", isfriend == true ? 0 : 1); 
			}else{
				intent = new Intent(this, ContactsOperationActivity.class);
				intent.putExtra("OperationNum", isfriend == true ? 0 : 1);
				intent.putExtra("ContactInfo", contactInfo);					
			}
			startActivity(intent);
		}
	}

	@Override
	public void onCommand(int commandId, Intent data) {
		
		// Dispatches fragment commands by numeric id, and unknown ids do nothing. Ids 32, 33 and
		// 34 first check the network and stop with a toast when it is unavailable.
		if (1 == commandId) {
			
			Intent pickIntent = new Intent(mActivity,
					PickOrTakeImageActivity.class);
			pickIntent.putExtra("extra_nums", 1);
			pickIntent.putExtra("from_page", 1);
			startActivityForResult(pickIntent, CHAT_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE);
		} else if (2 == commandId) {
			goMyDocumentActivity();
		} else if (99 == commandId) {
			goPayActivity(data);
		} else if (11 == commandId) {
			goDocViewerActivity(data);
		} else if (12 == commandId) {
			goPhotoViewerActivity(data);
		} else if (3 == commandId) {
			goPresetAnswerActivity();
		} else if (21 == commandId) {
			goViewTenderActivity(data);
		} else if (4 == commandId) {
			goLawyerDrawerActivity();
		} else if (5 == commandId) {
			gotoCashCouponDetailsActivity(data);
		} else if (31 == commandId) {
			chatFragment.copyMessage(data);
		} else if (32 == commandId) {
			if(!AndroidUtil.isNetworkAvailable(mActivity)){
				ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				return;
			}
			goForwardActivity(data);
		} else if (33 == commandId) {
			if(!AndroidUtil.isNetworkAvailable(mActivity)){
				ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				return;
			}
			goForwardPictureActivity(data);
		} else if (34 == commandId) {
			if(!AndroidUtil.isNetworkAvailable(mActivity)){
				ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
				return;
			}
			Intent intent = new Intent(this, ChatAllGroupActivity.class);
			// Keeps the document data until the group picker returns as MSG_FORWARD_DOC_REQUEST.
			mIntent = data;
			startActivityForResult(intent, MSG_FORWARD_DOC_REQUEST);
		}
	}
	
	Intent mIntent;

	void choiseLogical() {
		// Only the first dialog row acts: it opens the document picker.
		FileChooserDialog dialog = new FileChooserDialog(this);
		dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					goMyDocumentActivity();
				}
			}
		});
		dialog.show();
	}

	@Override
	public ChatFragment getFragment() {
		return chatFragment;
	}

	@Override
	public void loadMemberName(TextView tv, String uri) {
		// Leaves the view's current text when the uri is not in the map yet.
		if (mNameMap.containsKey(uri)) {
			tv.setText(mNameMap.get(uri));
		} 
	}
	
	@Override
	public void getGroupMemberInfo() {
		// Skips the request silently when offline.
		if (AndroidUtil.isNetworkAvailable(mActivity)) {
			loadGroupMembers();
		}
	}
	

	/**
	 * Runs only with a known group id: clears stored messages, resets the sync time to "0" so a
	 * later sync starts from 0, deletes the group row, drops it from MainActivity's list and id
	 * set, and records it in the removal set before finishing.
	 */
	public void removeChat() {
		if (!TextUtils.isEmpty(mGroupId)) {
			chatFragment.hideKeyboard();
			LocalDataManager.getInstance(mActivity).deleteChatMessage(mGroupId);
			AppConfig.setAppSettingString(mActivity, "group_" + mGroupId + "_last_time", "0");
			LocalDataManager.getInstance(mActivity).deleteChatGroup(mGroupId);
			for (int i = 0; i < MainActivity.CHAT_GROUP_LIST.size(); i++) {
				if(MainActivity.CHAT_GROUP_LIST.get(i).getGroupId().equals(mGroupId)){
					MainActivity.CHAT_GROUP_LIST.remove(i);
					MainActivity.CHAT_GROUP_IDS_SET.remove(mGroupId);
					MainActivity.CHAT_GROUP_REMOVE_ID_SET.add(mGroupId);
				}
			}
			ToastUtils.makeText(mActivity, "您已被移出群组");
			finish();
		}
	}
	boolean fromQuestionPage = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Member-screen codes 1, 3 and 8 are handled before the RESULT_OK check, since those
			// results arrive with other result codes.
			if (SHOW_MEMBER_REQUEST == requestCode)
				switch (resultCode) {
				case 1:
					chatFragment.copyMessage(data);
					break;
				case 3:
					goForwardActivity(data);
					break;
				case 8:
					goForwardPictureActivity(data);
					break;
				default:
					break;
				}
			
			// -1 is Activity.RESULT_OK; any other result code stops here, so the cases below only
			// see successful returns.
			if(-1 != resultCode)
				return;	
			
			switch (requestCode) {
				case CHOOSE_DOC_REQUEST:
					sendFile(data);
					break;
				case CHOOSE_CERT_REQUEST:
					sendFile(data);
					break;
				case SHOW_MEMBER_REQUEST:
					// A true "close" flag finishes this screen and removes the group from
					// MainActivity's shared collections; otherwise the three member maps are
					// replaced with the returned ones and the title is recomputed.
					boolean close = data.getBooleanExtra("close", false);
					if (close) {
						this.closeWindow();
						
						MainActivity.CHAT_GROUP_LIST.remove(mChatGroup);
						MainActivity.CHAT_GROUP_IDS_SET.remove(mChatGroup.getGroupId());
					}else{
						String tempName = data.getStringExtra("name"); 
						mNameMap = (HashMap<String, String>) data.getSerializableExtra("name_map");
						mHeadPathMap = (HashMap<String, String>) data.getSerializableExtra("head_map");
						mCertifyhMap = (HashMap<String, Integer>) data.getSerializableExtra("certify_map");
						chatFragment.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
						LogUtil.i("ChatActivity", "temp name: " + tempName + " | default" + defaultTitle);
						setGroupTitle();
					}
					break;
				case PRESET_ANSWER_REQUEST:

					chatFragment.setSendText(data.getStringExtra("text"));
					break;
				case MSG_FORWARD_REQUEST:
					String groupId = data.getStringExtra("group_id");
					LogUtil.i("ChatActivity", "groupId："
							+ groupId + " | default" + defaultTitle);
					// Forwards only when the picker returned a non-empty group id.
					if (!TextUtils.isEmpty(groupId)) {
						doMessageForward(forwardMsg,groupId);
					}
					break;
				case MSG_FORWARD_PICTURE_REQUEST:
					String groupId2 = data.getStringExtra("group_id");
					LogUtil.i("ChatActivity", "groupId2："
							+ groupId2 + " | default" + defaultTitle);
					if (!TextUtils.isEmpty(groupId2)) {
						doMessageForwardPicture(mForwardPictureMsg,groupId2);
					}
					break;
				case CHAT_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
					if(data != null){
						
						String uploadPath = data.getStringExtra("upload_path");
						chatFragment.sendPicture(uploadPath);
						
					}
					break;
				case 1000:
					if(chatFragment != null){
						chatFragment.upLoadCameraPicture();
					}
					break;
				case MSG_FORWARD_DOC_REQUEST:
					String groupId3 = data.getStringExtra("group_id");
					// Needs both the saved mIntent and a non-empty group id; if either is missing
					// a toast is shown instead.
					if(mIntent!=null){
						String docName = mIntent.getStringExtra("name");
						String filename = mIntent.getStringExtra("filename");
						if (!TextUtils.isEmpty(groupId3)) {
							doMessageDocForward(groupId3,docName,filename);
						} else {
							ToastUtils.makeText(mActivity, "转发失败");
						}	
					}else{
						ToastUtils.makeText(mActivity, "转发失败");
					}		
					break;
					
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doMessageDocForward(String groupId, String docName,
			String filename) {
		// docName becomes the object name and filename the display name in buildDocMsg, matching
		// its parameter order.
		EMMessage message = buildDocMsg(docName,filename);
		emConnection();
		sendMsgToServer(groupId,message);
		
	}	
	
	/**
	 * Starts a login only when the Easemob connection is down, using the current user's uri and
	 * the MD5 of their token; both callbacks are empty, so the result is not checked.
	 */
	private void emConnection() {
		// 连接环信服务器
		if (!EMChatManager.getInstance().isConnected()) {
			AppUser user = AppContext.getCurrentUser();
			String mpwd = TextUtil.toMD5String(user.getToken());
			GStoneChatLib.getInstance().login(user.getUri(), mpwd, new GStoneChatCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFail() {
				}
			});
		}
	}	
	
	private EMMessage buildDocMsg(String objectName,String fileName) {
		EMMessage message = null;
		// The lowercased text after the last dot picks the MIME type: Word, Excel and PowerPoint
		// extensions all map to "application/msword" and "pdf" to "application/pdf", so
		// "Brief.PDF" gives "application/pdf". A name with no dot or any other extension returns
		// null.
		int index = objectName.lastIndexOf('.');
		if(index >=0 ) {
			String extension = objectName.substring(index + 1).toLowerCase(Locale.getDefault());
			Log.v(TAG, extension);
			String mime = null;
			if(extension.equals("doc") || extension.equals("docx") || 
				extension.equals("xls") || extension.equals("xlsx") || 
					extension.equals("ppt") || extension.equals("pptx")) {
				mime = "application/msword";
			} else if(extension.equals("pdf"))
				mime = "application/pdf";
		
			if(mime != null) {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setAttribute("nm", AppContext.getCurrentUser().getName());
				message.setChatType(EMMessage.ChatType.GroupChat);
				message.setAttribute("mt", 1);
				message.setAttribute("fn", fileName);
				message.setAttribute("on", objectName);
				message.setAttribute("mm", mime);
				TextMessageBody body = new TextMessageBody(fileName);
				message.addBody(body);
			}
		}
		return message;
	}
}
