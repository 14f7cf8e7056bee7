/*
 * Keeps the app's local cache in SQLite: chat messages and notices, buddies, friend notices, chat
 * groups and circle feed pages. Each table has a pair of mappers, one turning model objects into
 * ContentValues and one turning cursor rows back into models. Selections are built from shared
 * WHERE constants and filled by args; most scope their rows through uid(), which is read at each
 * call, while some take the uid as a parameter. Batch writes run inside one transaction, so a
 * batch is stored whole or rolled back. Messages come back partly from columns and partly from the
 * stored message JSON, which toMessage parses again on every read.
 */
package com.velvato.exp.db;

import static com.velvato.exp.db.DBHelperSetting.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;
import com.velvato.gstonechat.data.ChatGroupInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the tables DBHelper creates. Rows of the chat, buddy and notice tables belong
 * to the user whose uid is in current_uid. Chat messages and notices share t_chat_message: a chat
 * message has notice type 0, a notice has the "nt" it arrived with.
 */
public class LocalDataManager {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static LocalDataManager instance;
	private final DBHelper dbHelper;

	private LocalDataManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Synchronized so two threads cannot build two instances; the context only matters on the
	 * first call, and later calls reuse the helper built from it.
	 */
	public static synchronized LocalDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataManager(context);
		}
		return instance;
	}

	/**
	 * Every read and write goes through here, so queries use the writable database too.
	 */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Reads the signed-in user at call time, so results follow whoever is current when a method
	 * runs; a current user must be set before any method that calls this.
	 */
	private static String uid() {
		return String.valueOf(AppContext.getCurrentUser().getUid());
	}

	/**
	 * Turns each value into a selection argument with String.valueOf, so ints, longs and strings
	 * can be mixed; e.g. args(7, "g1") gives {"7", "g1"}. A null becomes the text "null", not SQL
	 * NULL, so it never matches a NULL column.
	 */
	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Counts with a COUNT query instead of loading rows; the long result is cast to int.
	 */
	private int count(String table, String selection, String[] args) {
		return (int) DatabaseUtils.queryNumEntries(db(), table, selection, args);
	}

	// ---------------- chat messages and notices (t_chat_message)

	private static final String MSG_OF_USER = ChatMessageColumns.CURRENT_UID + "=?";
	/**
	 * Unread rows of one notice type for the current user; passing 0 selects plain chat messages.
	 */
	private static final String MSG_UNREAD_OF_TYPE = MSG_OF_USER + " AND "
			+ ChatMessageColumns.NOTICE_TYPE + "=? AND " + ChatMessageColumns.IS_READ + "=0";
	/**
	 * The key the notice update and delete methods use: one user, one notice type, one uri.
	 */
	private static final String MSG_OF_TYPE_AND_URI = MSG_OF_USER + " AND "
			+ ChatMessageColumns.NOTICE_TYPE + "=? AND " + ChatMessageColumns.NOTICE_URI + "=?";
	private static final String MSG_OF_GROUP = MSG_OF_USER + " AND " + ChatMessageColumns.GROUP_ID + "=?";
	private static final String MSG_TIME_ASC = ChatMessageColumns.MSG_TIME + " ASC";
	private static final String MSG_TIME_DESC = ChatMessageColumns.MSG_TIME + " DESC";

	/**
	 * Builds a row for the message. The group id is passed in apart from the message's to field,
	 * so insertChatMessageList can file a batch under the caller's group. Only a text body fills
	 * MSG_BODY; other bodies leave it null, and toMessage then adds no body. A missing "nt"
	 * attribute gives notice type 0, which marks the row as chat. Read state is stored inverted
	 * from isUnread: 1 means read.
	 */
	private static ContentValues toValues(EMMessage message, String groupId) {
		ContentValues values = new ContentValues();
		values.put(ChatMessageColumns.CURRENT_UID, AppContext.getCurrentUser().getUid());
		values.put(ChatMessageColumns.GROUP_ID, groupId);
		values.put(ChatMessageColumns.MSG_ID, message.getMsgId());
		// Type and status are stored as enum ordinals, so toMessage reads them back by position in
		// the enum.
		values.put(ChatMessageColumns.MSG_TYPE, message.getType().ordinal());
		MessageBody body = message.getBody();
		if (body instanceof TextMessageBody) {
			values.put(ChatMessageColumns.MSG_BODY, ((TextMessageBody) body).getMessage());
		}
		values.put(ChatMessageColumns.MSG_JSON, message.toString());
		values.put(ChatMessageColumns.MSG_URI, message.getFrom());
		values.put(ChatMessageColumns.MSG_NAME, message.getStringAttribute("nm", ""));
		values.put(ChatMessageColumns.NOTICE_TYPE, message.getIntAttribute("nt", 0));
		values.put(ChatMessageColumns.NOTICE_URI, message.getStringAttribute("u", ""));
		values.put(ChatMessageColumns.STATUS, message.status.ordinal());
		// Direction is stored by name; toMessage treats any value other than SEND as received.
		values.put(ChatMessageColumns.DIRECTION, message.direct.name());
		values.put(ChatMessageColumns.IS_READ, message.isUnread() ? 0 : 1);
		values.put(ChatMessageColumns.LISTENER_STATUS, message.isListened() ? 1 : 0);
		values.put(ChatMessageColumns.MSG_TIME, message.getMsgTime());
		return values;
	}

	/**
	 * The message JSON (EMMessage.toString, the shape the chat server uses) gives the chat type
	 * and the attributes ("p"."ext"); the other fields come from their columns. The notice type
	 * column is the message's "nt" attribute, so a notice moved to another type reads back with
	 * the new one.
	 */
	private static EMMessage toMessage(Cursor c) {
		// Indexes the stored ordinal straight into the enum values; a value outside that range
		// throws.
		EMMessage.Type type = EMMessage.Type.values()[c.getInt(c.getColumnIndex(ChatMessageColumns.MSG_TYPE))];
		EMMessage message = EMMessage.Direct.SEND.name().equals(
				c.getString(c.getColumnIndex(ChatMessageColumns.DIRECTION)))
				? EMMessage.createSendMessage(type) : EMMessage.createReceiveMessage(type);
		message.setMsgId(c.getString(c.getColumnIndex(ChatMessageColumns.MSG_ID)));
		message.setFrom(c.getString(c.getColumnIndex(ChatMessageColumns.MSG_URI)));
		// The group column becomes the recipient, so a row filed under a caller-given group reads
		// back with that group as its to field.
		message.setTo(c.getString(c.getColumnIndex(ChatMessageColumns.GROUP_ID)));
		message.setMsgTime(c.getLong(c.getColumnIndex(ChatMessageColumns.MSG_TIME)));
		String body = c.getString(c.getColumnIndex(ChatMessageColumns.MSG_BODY));
		// A null body column means the stored message had no text body, and none is added.
		if (body != null) {
			message.addBody(new TextMessageBody(body));
		}
		message.status = EMMessage.Status.values()[c.getInt(c.getColumnIndex(ChatMessageColumns.STATUS))];
		// Inverts IS_READ back, matching how toValues wrote it.
		message.setUnread(c.getInt(c.getColumnIndex(ChatMessageColumns.IS_READ)) == 0);
		message.setListened(c.getInt(c.getColumnIndex(ChatMessageColumns.LISTENER_STATUS)) == 1);
		try {
			JSONObject json = new JSONObject(c.getString(c.getColumnIndex(ChatMessageColumns.MSG_JSON)));
			// A missing "ct", "p" or "ext" key throws a JSONException, rethrown below as
			// IllegalStateException, and an unknown chat type name makes valueOf throw; either way
			// one bad row aborts the whole query.
			message.setChatType(EMMessage.ChatType.valueOf(json.getString("ct")));
			JSONObject ext = json.getJSONObject("p").getJSONObject("ext");
			Iterator<String> keys = ext.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = ext.get(key);
				// Only Integer and Boolean keep their types; anything else, including Long,
				// Double, nested objects and JSON null, is stored as its string form, e.g. a
				// stored attribute 5000000000 reads back as the text "5000000000".
				if (value instanceof Integer) {
					message.setAttribute(key, (Integer) value);
				} else if (value instanceof Boolean) {
					message.setAttribute(key, (Boolean) value);
				} else {
					message.setAttribute(key, value.toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Must follow the ext loop, or the "nt" copied from the JSON would overwrite the column's
		// value. A 0 in the column sets nothing and keeps whatever "nt" the JSON held, if any.
		int noticeType = c.getInt(c.getColumnIndex(ChatMessageColumns.NOTICE_TYPE));
		if (noticeType != 0) {
			message.setAttribute("nt", noticeType);
		}
		return message;
	}

	/**
	 * Maps each row with toMessage and closes the cursor in finally, even when a row fails to map;
	 * a null orderBy or limit leaves the order or row count unset.
	 */
	private ArrayList<EMMessage> queryMessages(String selection, String[] args, String orderBy, String limit) {
		ArrayList<EMMessage> list = new ArrayList<EMMessage>();
		Cursor c = db().query(TABLE_CHAT_MESSAGE, null, selection, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				list.add(toMessage(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Newest matching message, found by ordering on time descending and limiting the query to one
	 * row; null when nothing matches.
	 */
	private EMMessage queryLastMessage(String selection, String[] args) {
		ArrayList<EMMessage> list = queryMessages(selection, args, MSG_TIME_DESC, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** A row with the same message id is replaced. */
	public void insertChatMessage(EMMessage message) {
		// Files the row under message.getTo(); with CONFLICT_REPLACE SQLite deletes any clashing
		// row before inserting, so the replacement gets a new row id.
		db().insertWithOnConflict(TABLE_CHAT_MESSAGE, null, toValues(message, message.getTo()),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Files every message under groupId whatever its own to field says, all in one transaction; an
	 * exception part way skips the success mark, so none of the batch is kept, and an empty list
	 * writes nothing.
	 */
	public void insertChatMessageList(String groupId, ArrayList<EMMessage> messages) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (EMMessage message : messages) {
				db.insertWithOnConflict(TABLE_CHAT_MESSAGE, null, toValues(message, groupId),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this mark, endTransaction rolls the whole batch back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Writes the message's current state (status, read and listened flags, attributes). */
	public void updateChatMessageStatus(EMMessage message) {
		// Rewrites every column from the message, not only the status, on rows matched by message
		// id alone; the group column is set to message.getTo() again.
		db().update(TABLE_CHAT_MESSAGE, toValues(message, message.getTo()),
				ChatMessageColumns.MSG_ID + "=?", args(message.getMsgId()));
	}

	/**
	 * True when any row, for any user, carries this message id.
	 */
	public boolean queryChatMessageExsit(String msgId) {
		return count(TABLE_CHAT_MESSAGE, ChatMessageColumns.MSG_ID + "=?", args(msgId)) > 0;
	}

	/**
	 * Removes every row the current user has under this group id, whatever its notice type.
	 */
	public void deleteChatMessage(String groupId) {
		db().delete(TABLE_CHAT_MESSAGE, MSG_OF_GROUP, args(uid(), groupId));
	}

	/**
	 * Oldest first, with no limit.
	 */
	public List<EMMessage> queryChatMessageByGroupIdAsc(String groupId) {
		return queryMessages(MSG_OF_GROUP, args(uid(), groupId), MSG_TIME_ASC, null);
	}

	public EMMessage queryLastChatMessageByGroupId(String groupId) {
		return queryLastMessage(MSG_OF_GROUP, args(uid(), groupId));
	}

	/**
	 * Notice type 0 is chat, so the chat unread count is the type-0 case of the notice count.
	 */
	public int queryChatMessageAllUnreadCount() {
		return queryNoticeMessageUnreadCountByNoticeType(0);
	}

	public ArrayList<EMMessage> queryChatMessageAllUnreadList() {
		return queryNoticeMessageUnreadByNoticeType(0);
	}

	/**
	 * Newest unread chat message of the current user, or null when there is none.
	 */
	public EMMessage queryChatMessageUnreadLast() {
		return queryLastMessage(MSG_UNREAD_OF_TYPE, args(uid(), 0));
	}

	/** Chat messages and notices together. */
	public ArrayList<EMMessage> queryMessageAllUnread() {
		// Newest first.
		return queryMessages(MSG_OF_USER + " AND " + ChatMessageColumns.IS_READ + "=0", args(uid()),
				MSG_TIME_DESC, null);
	}

	/**
	 * Counts the same set of rows that queryMessageAllUnread returns.
	 */
	public int queryMessageAllUnreadCount() {
		return count(TABLE_CHAT_MESSAGE, MSG_OF_USER + " AND " + ChatMessageColumns.IS_READ + "=0", args(uid()));
	}

	/**
	 * Every row of one type for the current user, read or not, newest first; type 0 returns chat
	 * messages.
	 */
	public ArrayList<EMMessage> queryNoticeMessageByNoticeType(int noticeType) {
		return queryMessages(MSG_OF_USER + " AND " + ChatMessageColumns.NOTICE_TYPE + "=?",
				args(uid(), noticeType), MSG_TIME_DESC, null);
	}

	public ArrayList<EMMessage> queryNoticeMessageUnreadByNoticeType(int noticeType) {
		return queryMessages(MSG_UNREAD_OF_TYPE, args(uid(), noticeType), MSG_TIME_DESC, null);
	}

	/**
	 * Runs the same query as queryNoticeMessageUnreadByNoticeType.
	 */
	public ArrayList<EMMessage> queryUnreadFriendNoticeMessageByNoticeType(int noticeType) {
		return queryNoticeMessageUnreadByNoticeType(noticeType);
	}

	public int queryNoticeMessageUnreadCountByNoticeType(int noticeType) {
		return count(TABLE_CHAT_MESSAGE, MSG_UNREAD_OF_TYPE, args(uid(), noticeType));
	}

	/**
	 * True when the current user has at least one row of this notice type about this uri.
	 */
	public boolean queryNoticeMessageExsitByUri(int noticeType, String uri) {
		return count(TABLE_CHAT_MESSAGE, MSG_OF_TYPE_AND_URI, args(uid(), noticeType, uri)) > 0;
	}

	/**
	 * Marks every row of the type read for the current user; passing 0 marks all chat messages
	 * read.
	 */
	public void updateNoticeMessageRead(int noticeType) {
		ContentValues values = new ContentValues();
		values.put(ChatMessageColumns.IS_READ, 1);
		db().update(TABLE_CHAT_MESSAGE, values, MSG_OF_USER + " AND " + ChatMessageColumns.NOTICE_TYPE + "=?",
				args(uid(), noticeType));
	}

	/**
	 * Changes only the type column; the stored JSON keeps its old "nt", which toMessage then
	 * overrides with the new type.
	 */
	public void updateNoticeMessageNoticeType(int noticeType, String uri, int newNoticeType) {
		ContentValues values = new ContentValues();
		values.put(ChatMessageColumns.NOTICE_TYPE, newNoticeType);
		db().update(TABLE_CHAT_MESSAGE, values, MSG_OF_TYPE_AND_URI, args(uid(), noticeType, uri));
	}

	/**
	 * Removes only the current user's rows of this type about this uri; other types about the uri
	 * stay.
	 */
	public void deleteNoticeMessage(int noticeType, String uri) {
		db().delete(TABLE_CHAT_MESSAGE, MSG_OF_TYPE_AND_URI, args(uid(), noticeType, uri));
	}

	/** Every notice about the uri, whatever its type; chat messages stay. */
	public void deleteNoticeMessageByNoticeUri(String uri) {
		// The <>0 test keeps chat rows whose notice uri happens to match; e.g. rows of types 0, 2
		// and 5 for the uri leave only the type-0 row.
		db().delete(TABLE_CHAT_MESSAGE, MSG_OF_USER + " AND " + ChatMessageColumns.NOTICE_URI + "=? AND "
				+ ChatMessageColumns.NOTICE_TYPE + "<>?", args(uid(), uri, 0));
	}

	// ---------------- buddies (t_contact_buddy)

	private static final String BUDDY_OF_USER = ContactBuddyColumns.CURRENT_UID + "=?";
	private static final String BUDDY_OF_URI = BUDDY_OF_USER + " AND " + ContactBuddyColumns.URI + "=?";

	/**
	 * Maps each buddy row to a ContactInfo and closes the cursor in finally; with no ORDER BY the
	 * row order is whatever SQLite returns.
	 */
	private ArrayList<ContactInfo> queryBuddies(String selection, String[] args) {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor c = db().query(TABLE_CONTACT_BUDDY, null, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.set_id(c.getInt(c.getColumnIndex(ContactBuddyColumns._ID)));
				info.setCurrentUsrUid(c.getInt(c.getColumnIndex(ContactBuddyColumns.CURRENT_UID)));
				info.setUsr_uri(c.getString(c.getColumnIndex(ContactBuddyColumns.URI)));
				info.setType(c.getInt(c.getColumnIndex(ContactBuddyColumns.TYPE)));
				info.setRelation(c.getInt(c.getColumnIndex(ContactBuddyColumns.RELATION)));
				info.setName(c.getString(c.getColumnIndex(ContactBuddyColumns.NAME)));
				info.setHeadPath(c.getString(c.getColumnIndex(ContactBuddyColumns.HEAD_PATH)));
				info.setCertifiStatus(c.getInt(c.getColumnIndex(ContactBuddyColumns.CERTIFY)));
				info.setSortLetters(c.getString(c.getColumnIndex(ContactBuddyColumns.SORT_LETTER)));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** One row per user and uri: an earlier row for the uri is replaced. */
	public void insertContactBuddy(ContactInfo info) {
		// The row belongs to the info's own current uid, not necessarily the signed-in user's.
		ContentValues values = new ContentValues();
		values.put(ContactBuddyColumns.CURRENT_UID, info.getCurrentUsrUid());
		values.put(ContactBuddyColumns.URI, info.getUsr_uri());
		values.put(ContactBuddyColumns.TYPE, info.getType());
		values.put(ContactBuddyColumns.RELATION, info.getRelation());
		values.put(ContactBuddyColumns.NAME, info.getName());
		values.put(ContactBuddyColumns.HEAD_PATH, info.getHeadPath());
		values.put(ContactBuddyColumns.CERTIFY, info.getCertifiStatus());
		values.put(ContactBuddyColumns.SORT_LETTER, info.getSortLetters());
		SQLiteDatabase db = db();
		// Delete and insert share one transaction, so a failed insert leaves the old row in place;
		// the new row gets a new id.
		db.beginTransaction();
		try {
			db.delete(TABLE_CONTACT_BUDDY, BUDDY_OF_URI, args(info.getCurrentUsrUid(), info.getUsr_uri()));
			db.insert(TABLE_CONTACT_BUDDY, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Buddies of the given uid, which need not be the signed-in user.
	 */
	public ArrayList<ContactInfo> queryContactBuddy(int uid) {
		return queryBuddies(BUDDY_OF_USER, args(uid));
	}

	/**
	 * First matching buddy or null; insertContactBuddy keeps one row per user and uri.
	 */
	public ContactInfo queryContactBuddyByUri(int uid, String uri) {
		ArrayList<ContactInfo> list = queryBuddies(BUDDY_OF_URI, args(uid, uri));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Applies the caller's values to the matching row as given; their keys must be
	 * ContactBuddyColumns names.
	 */
	public void upadeContactBuddyByUri(int uid, String uri, ContentValues values) {
		db().update(TABLE_CONTACT_BUDDY, values, BUDDY_OF_URI, args(uid, uri));
	}

	/**
	 * Removes every buddy row of the given uid.
	 */
	public void deleteContactBuddyByUid(int uid) {
		db().delete(TABLE_CONTACT_BUDDY, BUDDY_OF_USER, args(uid));
	}

	/**
	 * Scoped to the signed-in user, unlike the buddy methods that take a uid.
	 */
	public void deleteContactBuddyByUri(String uri) {
		db().delete(TABLE_CONTACT_BUDDY, BUDDY_OF_URI, args(uid(), uri));
	}

	// ---------------- friend notices (t_contact_notice)

	private static final String NOTICE_OF_URI = ContactNoticeColumns.CURRENT_UID + "=? AND "
			+ ContactNoticeColumns.URI + "=?";
	private static final String NOTICE_OF_URI_AND_TYPE = NOTICE_OF_URI + " AND "
			+ ContactNoticeColumns.TRADE_TYPE + "=?";

	/**
	 * A plain insert: unlike insertContactBuddy, nothing about the same uri is deleted first.
	 */
	public void insertContactInfoNotice(ContactInfo info) {
		ContentValues values = new ContentValues();
		values.put(ContactNoticeColumns.CURRENT_UID, info.getCurrentUsrUid());
		values.put(ContactNoticeColumns.URI, info.getUsr_uri());
		values.put(ContactNoticeColumns.TRADE_TYPE, info.getTradeType());
		values.put(ContactNoticeColumns.MSG_ID, info.getMsgId());
		values.put(ContactNoticeColumns.MSG_TIME, info.getMsgTime());
		values.put(ContactNoticeColumns.TAG, info.getTag());
		values.put(ContactNoticeColumns.NAME, info.getName());
		values.put(ContactNoticeColumns.HEAD_PATH, info.getHeadPath());
		values.put(ContactNoticeColumns.CERTIFY, info.getCertifiStatus());
		values.put(ContactNoticeColumns.SORT_LETTER, info.getSortLetters());
		values.put(ContactNoticeColumns.MESSAGE, info.getMessage());
		db().insert(TABLE_CONTACT_NOTICE, null, values);
	}

	/**
	 * Newest first by message time; maps every column back and closes the cursor in finally.
	 */
	private List<ContactInfo> queryNotices(String selection, String[] args) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor c = db().query(TABLE_CONTACT_NOTICE, null, selection, args, null, null,
				ContactNoticeColumns.MSG_TIME + " DESC");
		try {
			while (c.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.set_id(c.getInt(c.getColumnIndex(ContactNoticeColumns._ID)));
				info.setCurrentUsrUid(c.getInt(c.getColumnIndex(ContactNoticeColumns.CURRENT_UID)));
				info.setUsr_uri(c.getString(c.getColumnIndex(ContactNoticeColumns.URI)));
				info.setTradeType(c.getInt(c.getColumnIndex(ContactNoticeColumns.TRADE_TYPE)));
				info.setMsgId(c.getString(c.getColumnIndex(ContactNoticeColumns.MSG_ID)));
				info.setMsgTime(c.getLong(c.getColumnIndex(ContactNoticeColumns.MSG_TIME)));
				info.setTag(c.getInt(c.getColumnIndex(ContactNoticeColumns.TAG)));
				info.setName(c.getString(c.getColumnIndex(ContactNoticeColumns.NAME)));
				info.setHeadPath(c.getString(c.getColumnIndex(ContactNoticeColumns.HEAD_PATH)));
				info.setCertifiStatus(c.getInt(c.getColumnIndex(ContactNoticeColumns.CERTIFY)));
				info.setSortLetters(c.getString(c.getColumnIndex(ContactNoticeColumns.SORT_LETTER)));
				info.setMessage(c.getString(c.getColumnIndex(ContactNoticeColumns.MESSAGE)));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Every friend notice of the given uid, of any uri and trade type.
	 */
	public List<ContactInfo> queryContactInfoNotice(int uid) {
		return queryNotices(ContactNoticeColumns.CURRENT_UID + "=?", args(uid));
	}

	/**
	 * Notices about one uri with one trade type.
	 */
	public List<ContactInfo> queryContactInfoNotice(int uid, String uri, int tradeType) {
		return queryNotices(NOTICE_OF_URI_AND_TYPE, args(uid, uri, tradeType));
	}

	/**
	 * Changes only the trade type of the matching rows; their ids and times stay.
	 */
	public void updateContactInfoNotice(int uid, String uri, int tradeType, int newTradeType) {
		ContentValues values = new ContentValues();
		values.put(ContactNoticeColumns.TRADE_TYPE, newTradeType);
		db().update(TABLE_CONTACT_NOTICE, values, NOTICE_OF_URI_AND_TYPE, args(uid, uri, tradeType));
	}

	/**
	 * Removes the uri's notices of every trade type.
	 */
	public void deleteContactInfoNotice(int uid, String uri) {
		db().delete(TABLE_CONTACT_NOTICE, NOTICE_OF_URI, args(uid, uri));
	}

	/**
	 * Removes only the uri's notices of the given trade type.
	 */
	public void deleteContactInfoNotice(int uid, String uri, int tradeType) {
		db().delete(TABLE_CONTACT_NOTICE, NOTICE_OF_URI_AND_TYPE, args(uid, uri, tradeType));
	}

	// ---------------- chat groups (t_chat_group)

	private static final String GROUP_OF_USER = ChatGroupColumns.CURRENT_UID + "=?";
	private static final String GROUP_OF_ID = GROUP_OF_USER + " AND " + ChatGroupColumns.GROUP_ID + "=?";

	/** The member list is stored as the group's member JSON. A row with the same group id is replaced. */
	public void insertChatGroup(ChatGroupInfo group) {
		ContentValues values = new ContentValues();
		// Rows belong to the signed-in user, whatever the group holds.
		values.put(ChatGroupColumns.CURRENT_UID, AppContext.getCurrentUser().getUid());
		values.put(ChatGroupColumns.GROUP_ID, group.getGroupId());
		values.put(ChatGroupColumns.GROUP_TYPE, group.getGroupType());
		values.put(ChatGroupColumns.GROUP_OWNER, group.getOwnerId());
		values.put(ChatGroupColumns.GROUP_NAME, group.getGroupName());
		values.put(ChatGroupColumns.GROUP_MEMBERS, group.getMemberJson());
		values.put(ChatGroupColumns.TIME, group.getUpdatetime());
		ChatGroupInfo.GroupLastMessage lastMsg = group.getLastMsg();
		// With no last message the three columns stay unset, and queryGroups then builds no
		// GroupLastMessage.
		if (lastMsg != null) {
			values.put(ChatGroupColumns.LAST_MSG_NAME, lastMsg.getMsgName());
			values.put(ChatGroupColumns.LAST_MSG_CONTENT, lastMsg.getMsgContent());
			values.put(ChatGroupColumns.LAST_MSG_TIME, lastMsg.getMsgTime());
		}
		// With CONFLICT_REPLACE the clashing row is deleted and a new one inserted, so the row id
		// changes.
		db().insertWithOnConflict(TABLE_CHAT_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Runs every insertChatGroup inside one transaction, marked successful only after the last
	 * one, so an exception part way ends it without the mark.
	 */
	public void insertChatGroupList(ArrayList<ChatGroupInfo> groups) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ChatGroupInfo group : groups) {
				insertChatGroup(group);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each row's member JSON is set and then parsed into the member list, so
	 * convertMembersJsonToMemberList must come after setMemberJson. A row whose last message
	 * content is null gets no last message, even if the name and time columns hold values.
	 */
	private ArrayList<ChatGroupInfo> queryGroups(String selection, String[] args) {
		ArrayList<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		Cursor c = db().query(TABLE_CHAT_GROUP, null, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				ChatGroupInfo group = new ChatGroupInfo();
				group.setId(c.getInt(c.getColumnIndex(ChatGroupColumns._ID)));
				group.setGroupId(c.getString(c.getColumnIndex(ChatGroupColumns.GROUP_ID)));
				group.setGroupType(c.getInt(c.getColumnIndex(ChatGroupColumns.GROUP_TYPE)));
				group.setOwnerId(c.getString(c.getColumnIndex(ChatGroupColumns.GROUP_OWNER)));
				group.setGroupName(c.getString(c.getColumnIndex(ChatGroupColumns.GROUP_NAME)));
				group.setUpdatetime(c.getLong(c.getColumnIndex(ChatGroupColumns.TIME)));
				group.setMemberJson(c.getString(c.getColumnIndex(ChatGroupColumns.GROUP_MEMBERS)));
				group.convertMembersJsonToMemberList();
				String lastContent = c.getString(c.getColumnIndex(ChatGroupColumns.LAST_MSG_CONTENT));
				if (lastContent != null) {
					ChatGroupInfo.GroupLastMessage lastMsg = group.new GroupLastMessage();
					lastMsg.setMsgName(c.getString(c.getColumnIndex(ChatGroupColumns.LAST_MSG_NAME)));
					lastMsg.setMsgContent(lastContent);
					lastMsg.setMsgTime(c.getLong(c.getColumnIndex(ChatGroupColumns.LAST_MSG_TIME)));
					group.setLastMsg(lastMsg);
				}
				list.add(group);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Every group the signed-in user has cached, in no set order.
	 */
	public ArrayList<ChatGroupInfo> queryChatGroupAll() {
		return queryGroups(GROUP_OF_USER, args(uid()));
	}

	/**
	 * The signed-in user's group with this id, or null.
	 */
	public ChatGroupInfo queryChatGroupByGroupId(String groupId) {
		ArrayList<ChatGroupInfo> list = queryGroups(GROUP_OF_ID, args(uid(), groupId));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Removes only the group row; its messages stay until deleteChatMessage is called for the same
	 * id.
	 */
	public void deleteChatGroup(String groupId) {
		db().delete(TABLE_CHAT_GROUP, GROUP_OF_ID, args(uid(), groupId));
	}

	// ---------------- circle (t_circle_feed, t_circle_notice)

	private static final String FEED_OF_TYPE_AND_TAG = CircleFeedColumns.TYPE + "=? AND "
			+ CircleFeedColumns.TAG + "=?";

	/**
	 * Caches one page of feeds for a list order (type) and channel (tag). The picture, like and
	 * comment lists are kept as JSON arrays with the keys the feed timeline uses.
	 */
	public void insertCircleFeed(List<VelvaToCircleFeedBean> feeds, int type, int tag) {
		// Adds rows without clearing earlier ones, so calling deleteCircleFeed for the same type
		// and tag first is what keeps an old page from being returned with the new one.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (VelvaToCircleFeedBean feed : feeds) {
				JSONArray loves = new JSONArray();
				// The like and comment lists must be non-null: a null throws a
				// NullPointerException, which ends the transaction without the success mark and
				// rolls the page back.
				for (VelvaToCircleFeedLoveBean love : feed.getLoveList()) {
					// Each like keeps only its nickname and uri; avatar and certification status
					// are dropped.
					loves.put(new JSONObject().put("nm", love.getNickName()).put("uri", love.getUri()));
				}
				JSONArray comments = new JSONArray();
				for (VelvaToCircleCommentBean comment : feed.getCommentList()) {
					// org.json removes a key given null, so a comment with no reply target or
					// target nickname is stored without "d" or "dnm".
					comments.put(new JSONObject().put("nm", comment.getNickName()).put("uri", comment.getUri())
							.put("ts", comment.getTime()).put("c", comment.getContent())
							.put("cid", comment.getCommentId()).put("dnm", comment.getDestinationNickName())
							.put("d", comment.getDestination()));
				}
				ContentValues values = new ContentValues();
				values.put(CircleFeedColumns.FEED_ID, feed.getFeedId());
				values.put(CircleFeedColumns.URI, feed.getUri());
				values.put(CircleFeedColumns.NICK_NAME, feed.getNickName());
				values.put(CircleFeedColumns.HEAD_PATH, feed.getHeadPath());
				values.put(CircleFeedColumns.CONTENT, feed.getContent());
				// Picture urls are stored as a JSON array of strings.
				values.put(CircleFeedColumns.IMAGE_LIST, new JSONArray(feed.getPictureUrls()).toString());
				values.put(CircleFeedColumns.LOVE_LIST, loves.toString());
				values.put(CircleFeedColumns.COMMENT_LIST, comments.toString());
				values.put(CircleFeedColumns.LOVE_STATUS, feed.getLoveStatus());
				values.put(CircleFeedColumns.TAG, tag);
				values.put(CircleFeedColumns.TYPE, type);
				values.put(CircleFeedColumns.TIME, feed.getTime());
				// The growing row id fixes the read order within a type and tag.
				db.insert(TABLE_CIRCLE_FEED, null, values);
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			// The success mark was not set, so endTransaction rolls the page back before the
			// unchecked exception leaves.
			throw new IllegalStateException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** In the order the page was cached. */
	public ArrayList<VelvaToCircleFeedBean> queryCircleFeedByTypeAndTag(int type, int tag) {
		ArrayList<VelvaToCircleFeedBean> list = new ArrayList<VelvaToCircleFeedBean>();
		Cursor c = db().query(TABLE_CIRCLE_FEED, null, FEED_OF_TYPE_AND_TAG, args(type, tag), null, null,
				CircleFeedColumns._ID);
		try {
			while (c.moveToNext()) {
				VelvaToCircleFeedBean feed = new VelvaToCircleFeedBean();
				// Certification status is not stored, so every post read here has 0.
				feed.setFeedId(c.getLong(c.getColumnIndex(CircleFeedColumns.FEED_ID)));
				feed.setUri(c.getString(c.getColumnIndex(CircleFeedColumns.URI)));
				feed.setNickName(c.getString(c.getColumnIndex(CircleFeedColumns.NICK_NAME)));
				feed.setHeadPath(c.getString(c.getColumnIndex(CircleFeedColumns.HEAD_PATH)));
				feed.setContent(c.getString(c.getColumnIndex(CircleFeedColumns.CONTENT)));
				feed.setLoveStatus(c.getInt(c.getColumnIndex(CircleFeedColumns.LOVE_STATUS)));
				feed.setTime(c.getLong(c.getColumnIndex(CircleFeedColumns.TIME)));
				// Each list column is parsed back from JSON; a malformed value throws
				// JSONException, rethrown unchecked once the cursor is closed in finally.
				JSONArray images = new JSONArray(c.getString(c.getColumnIndex(CircleFeedColumns.IMAGE_LIST)));
				ArrayList<String> pictureUrls = new ArrayList<String>();
				for (int i = 0; i < images.length(); i++) {
					pictureUrls.add(images.getString(i));
				}
				feed.setPictureUrls(pictureUrls);
				JSONArray loves = new JSONArray(c.getString(c.getColumnIndex(CircleFeedColumns.LOVE_LIST)));
				ArrayList<VelvaToCircleFeedLoveBean> loveList = new ArrayList<VelvaToCircleFeedLoveBean>();
				for (int i = 0; i < loves.length(); i++) {
					VelvaToCircleFeedLoveBean love = new VelvaToCircleFeedLoveBean();
					// optString gives an empty string for a missing key.
					love.setNickName(loves.getJSONObject(i).optString("nm"));
					love.setUri(loves.getJSONObject(i).optString("uri"));
					loveList.add(love);
				}
				feed.setLoveList(loveList);
				JSONArray comments = new JSONArray(c.getString(c.getColumnIndex(CircleFeedColumns.COMMENT_LIST)));
				ArrayList<VelvaToCircleCommentBean> commentList = new ArrayList<VelvaToCircleCommentBean>();
				for (int i = 0; i < comments.length(); i++) {
					JSONObject item = comments.getJSONObject(i);
					VelvaToCircleCommentBean comment = new VelvaToCircleCommentBean();
					comment.setNickName(item.optString("nm"));
					comment.setUri(item.optString("uri"));
					comment.setTime(item.optLong("ts"));
					comment.setContent(item.optString("c"));
					comment.setCommentId(item.optLong("cid"));
					comment.setDestinationNickName(item.optString("dnm"));
					// optLong gives 0 when "d" was left out, so a comment stored with no reply
					// target reads back with destination 0.
					comment.setDestination(item.optLong("d"));
					commentList.add(comment);
				}
				feed.setCommentList(commentList);
				list.add(feed);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Removes one type and tag page from the cache.
	 */
	public void deleteCircleFeed(int type, int tag) {
		db().delete(TABLE_CIRCLE_FEED, FEED_OF_TYPE_AND_TAG, args(type, tag));
	}

	/** Marks read the circle notices whose column equals the value. */
	public void updateCircleNotice(String column, String value) {
		// The column name is joined into the SQL while only the value is bound, so column must be
		// a CircleNoticeColumns name; no user filter applies, so every matching row is marked
		// read.
		ContentValues values = new ContentValues();
		values.put(CircleNoticeColumns.IS_READ, 1);
		db().update(TABLE_CIRCLE_NOTICE, values, column + "=?", args(value));
	}
}
