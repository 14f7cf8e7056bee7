/*
 * Holds the table names, column names and CREATE TABLE statements for the contact, circle and chat
 * tables that DBHelper runs on creation and upgrade. Each statement is built once, when the class
 * is first loaded. A private builder joins one table name with the constants of one nested Columns
 * class and gives each column an SQL type. The nested classes extend BaseColumns, so each also
 * carries the _id name used for the autoincrement key, and they are public so queries can use the
 * same names.
 */
package com.velvato.exp.db;

import android.provider.BaseColumns;

/**
 * Holds only static members; DBHelper imports them statically, so the SQL_CREATE_TABLE names
 * appear there unqualified.
 */
public class DBHelperSetting {

	public static final String TABLES_TABLE_CONTACTINFOS = "ContactInfos";

	/**
	 * Table names are compile-time constants, so the builders below can read them during static
	 * initialisation wherever they are declared.
	 */
	public static final String TABLE_CONTACT_NOTICE = "t_contact_notice";

	public static final String TABLE_CONTACT_BUDDY = "t_contact_buddy";

	public static final String TABLE_BUDDY_GROUP = "t_buddy_group";

	public static final String TABLE_CIRCLE_NOTICE = "t_circle_notice";

	public static final String TABLE_CIRCLE_FEED = "t_circle_feed";

	public static final String TABLE_CHAT_GROUP = "t_chat_group";

	public static final String TABLE_CHAT_GROUP_MEMBER = "t_chat_group_member";

	public static final String TABLE_CHAT_MESSAGE = "t_chat_message";

	/**
	 * These are filled in textual order as the class initialises. A builder that read a
	 * non-constant static field declared after its own constant would see null, so the builders
	 * use only compile-time constants.
	 */
	public static final String SQL_CREATE_TABLE_CONTACT_NOTICE = buildContactNoticeSql();
	public static final String SQL_CREATE_TABLE_CONTACT_BUDDY = buildContactBuddySql();
	public static final String SQL_CREATE_TABLE_BUDDY_GROUP = buildBuddyGroupSql();
	public static final String SQL_CREATE_TABLE_CIRCLE_NOTICE = bulidCircleNoticeSql();
	public static final String SQL_CREATE_TABLE_CIRCLE_FEED = bulidCircleFeedSql();
	public static final String SQL_CREATE_TABLE_CHAT_GROUP = bulidChatGroupSql();
	public static final String SQL_CREATE_TABLE_CHAT_GROUP_MEMBER = bulidChatGroupMemberSql();
	public static final String SQL_CREATE_TABLE_CHAT_MESSAGE = bulidChatMessageSql();

	/**
	 * Produces CREATE TABLE IF NOT EXISTS t_contact_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT,
	 * current_uid INTEGER, uri VARCHAR(10), ... message TEXT ). IF NOT EXISTS lets DBHelper run it
	 * again on an existing file without error.
	 */
	private static String buildContactNoticeSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CONTACT_NOTICE);
		builder.append(" (");
		// _id comes from BaseColumns, and AUTOINCREMENT keeps SQLite from reusing the ids of
		// deleted rows.
		builder.append(ContactNoticeColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ContactNoticeColumns.CURRENT_UID)
				.append(" INTEGER, ");
		// SQLite does not enforce the length in VARCHAR(n); the column gets text affinity, and
		// longer values are stored whole.
		builder.append(ContactNoticeColumns.URI).append(" VARCHAR(10), ");
		builder.append(ContactNoticeColumns.TRADE_TYPE)
				.append(" INTEGER, ");
		builder.append(ContactNoticeColumns.MSG_ID).append(
				" VARCHAR(50), ");
		builder.append(ContactNoticeColumns.MSG_TIME).append(" INTEGER, ");
		builder.append(ContactNoticeColumns.TAG).append(" INTEGER, ");
		builder.append(ContactNoticeColumns.NAME).append(" VARCHAR(20), ");
		builder.append(ContactNoticeColumns.HEAD_PATH).append(" VARCHAR(250), ");
		// Each column but the last ends with a comma. A new column must go before message, or the
		// comma must be moved, or the statement will not parse.
		builder.append(ContactNoticeColumns.CERTIFY).append(" INTEGER, ")
				.append(ContactNoticeColumns.SORT_LETTER).append(" VARCHAR(2), ")
				.append(ContactNoticeColumns.MESSAGE).append(" TEXT ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Same shape as the notice table, but it drops trade_type, msg_id, msg_time, tag and message
	 * and adds type and relation. sort_Letter comes last, so it carries no comma.
	 */
	private static String buildContactBuddySql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CONTACT_BUDDY);
		builder.append(" (");
		builder.append(ContactBuddyColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ContactBuddyColumns.CURRENT_UID)
				.append(" INTEGER, ");
		builder.append(ContactBuddyColumns.URI).append(" VARCHAR(10), ");
		builder.append(ContactBuddyColumns.TYPE).append(" INTEGER, ");
		builder.append(ContactBuddyColumns.RELATION).append(" INTEGER, ");
		builder.append(ContactBuddyColumns.NAME).append(" VARCHAR(20), ")
				.append(ContactBuddyColumns.HEAD_PATH).append(" VARCHAR(200), ")
				.append(ContactBuddyColumns.CERTIFY).append(" INTEGER, ")
				.append(ContactBuddyColumns.SORT_LETTER).append(" VARCHAR(2) ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Each row pairs a buddy group (id and name) with one buddy (uri, type, name) plus two integer
	 * columns, all under current_uid. There is no unique constraint, so the same pair can be
	 * inserted twice.
	 */
	private static String buildBuddyGroupSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_BUDDY_GROUP);
		builder.append(" (");
		builder.append(BuddyGroupColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(BuddyGroupColumns.CURRENT_UID).append(" INTEGER, ");
		builder.append(BuddyGroupColumns.BUDDY_GROUP_ID).append(
				" INTEGER, ");
		builder.append(BuddyGroupColumns.BUDDY_GROUP_NAME)
				.append(" VARCHAR(20), ");
		builder.append(BuddyGroupColumns.BUDDY_URI).append(" VARCHAR(20), ");
		builder.append(BuddyGroupColumns.BUDDY_TYPE).append(" INTEGER, ");
		builder.append(BuddyGroupColumns.BUDDY_NAME).append(" VARCHAR(20), ");
		builder.append(BuddyGroupColumns.HAS_CARD).append(" INTEGER, ");
		builder.append(BuddyGroupColumns.HAS_VOUCHER).append(" INTEGER ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Unlike the contact tables, this one has no current_uid column; the current user is held in
	 * the text column named by CURRENT_USER_URI, which ends the list.
	 */
	private static String bulidCircleNoticeSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CIRCLE_NOTICE);
		builder.append(" (");
		builder.append(CircleNoticeColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(CircleNoticeColumns.COMMENT_TIME).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.COMMENT_TYPE).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.FEED_ID).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.IS_READ).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.NAME).append(" VARCHAR(20), ");
		builder.append(CircleNoticeColumns.HEAD_PATH)
				.append(" VARCHAR(250), ");
		builder.append(CircleNoticeColumns.CERTIFY).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.NOTIFY_TYPE).append(" INTEGER, ");
		builder.append(CircleNoticeColumns.URI).append(" VARCHAR(20), ");
		builder.append(CircleNoticeColumns.COMMENT_CONTANT).append(" TEXT, ");
		builder.append(CircleNoticeColumns.FEED_CONTANT).append(" TEXT, ");
		builder.append(CircleNoticeColumns.CURRENT_USER_URI).append(" TEXT ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * image_list, love_list and comment_list are TEXT, so whatever writes a feed row must fold
	 * each list into one string and split it again on read.
	 */
	private static String bulidCircleFeedSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CIRCLE_FEED);
		builder.append(" (");
		builder.append(CircleFeedColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(CircleFeedColumns.FEED_ID).append(" INTEGER, ");
		builder.append(CircleFeedColumns.URI).append(" TEXT, ");
		builder.append(CircleFeedColumns.NICK_NAME).append(" TEXT, ");
		builder.append(CircleFeedColumns.HEAD_PATH).append(" TEXT, ");
		builder.append(CircleFeedColumns.CONTENT).append(" TEXT, ");
		builder.append(CircleFeedColumns.IMAGE_LIST).append(" TEXT, ");
		builder.append(CircleFeedColumns.LOVE_LIST).append(" TEXT, ");
		builder.append(CircleFeedColumns.COMMENT_LIST).append(" TEXT, ");
		builder.append(CircleFeedColumns.LOVE_STATUS).append(" INTEGER, ");
		builder.append(CircleFeedColumns.TAG).append(" INTEGER, ");
		builder.append(CircleFeedColumns.TYPE).append(" INTEGER, ");
		builder.append(CircleFeedColumns.TIME).append(" INTEGER ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Builds t_chat_group, where group_id is TEXT and unique across the whole table, not per
	 * current_uid. A second row with the same group_id, even for another user, is rejected unless
	 * the insert names a conflict action such as REPLACE.
	 */
	private static String bulidChatGroupSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CHAT_GROUP);
		builder.append(" (");
		builder.append(ChatGroupColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ChatGroupColumns.CURRENT_UID).append(" INTEGER, ");
		builder.append(ChatGroupColumns.GROUP_ID).append(" TEXT, ");
		builder.append(ChatGroupColumns.GROUP_TYPE).append(" TEXT, ");
		builder.append(ChatGroupColumns.GROUP_OWNER).append(" TEXT, ");
		builder.append(ChatGroupColumns.GROUP_NAME).append(" TEXT, ");
		builder.append(ChatGroupColumns.GROUP_MEMBERS).append(" TEXT, ");
		// time and last_msg_time are TEXT, so sorting on them compares strings: "900" sorts after
		// "1000".
		builder.append(ChatGroupColumns.TIME).append(" TEXT, ");
		builder.append(ChatGroupColumns.LAST_MSG_NAME).append(" TEXT, ");
		builder.append(ChatGroupColumns.LAST_MSG_CONTENT).append(" TEXT, ");
		builder.append(ChatGroupColumns.LAST_MSG_TIME).append(" TEXT, ");
		// The table constraint follows the last column's comma, so no extra comma is needed before
		// it.
		builder.append(" UNIQUE (").append(ChatGroupColumns.GROUP_ID)
				.append(" ) ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Builds t_chat_group_member with one row per (group_id, uri) pair. The same uri can appear in
	 * many groups, but a second row for it in one group violates the composite UNIQUE constraint.
	 * certify is TEXT here, while the contact tables store it as INTEGER.
	 */
	private static String bulidChatGroupMemberSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CHAT_GROUP_MEMBER);
		builder.append(" (");
		builder.append(ChatGroupMemberColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ChatGroupMemberColumns.CURRENT_UID).append(" INTEGER, ");
		builder.append(ChatGroupMemberColumns.GROUP_ID).append(" TEXT, ");
		builder.append(ChatGroupMemberColumns.URI).append(" TEXT, ");
		builder.append(ChatGroupMemberColumns.HEAD_PATH).append(" TEXT, ");
		builder.append(ChatGroupMemberColumns.NAME).append(" TEXT, ");
		builder.append(ChatGroupMemberColumns.CERTIFY).append(" TEXT, ");
		builder.append(ChatGroupMemberColumns.STATUS).append(" TEXT, ");
		builder.append(" UNIQUE (").append(ChatGroupMemberColumns.GROUP_ID)
				.append(" , ").append(ChatGroupMemberColumns.URI).append(" ) ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Builds t_chat_message, whose UNIQUE (msg_id) makes a plain insert of an already stored
	 * message fail. INSERT OR REPLACE or INSERT OR IGNORE decides whether the repeat overwrites
	 * the stored row or is dropped.
	 */
	private static String bulidChatMessageSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_CHAT_MESSAGE);
		builder.append(" (");
		builder.append(ChatMessageColumns._ID).append(
				" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		builder.append(ChatMessageColumns.CURRENT_UID).append(" INTEGER, ");
		builder.append(ChatMessageColumns.GROUP_ID).append(" TEXT, ");
		builder.append(ChatMessageColumns.MSG_ID).append(" TEXT, ");
		builder.append(ChatMessageColumns.MSG_TYPE).append(" INTEGER, ");
		builder.append(ChatMessageColumns.MSG_BODY).append(" TEXT, ");
		builder.append(ChatMessageColumns.MSG_JSON).append(" TEXT, ");
		builder.append(ChatMessageColumns.MSG_URI).append(" TEXT, ");
		builder.append(ChatMessageColumns.MSG_NAME).append(" TEXT, ");
		builder.append(ChatMessageColumns.PARTICIPANT).append(" TEXT, ");
		builder.append(ChatMessageColumns.NOTICE_TYPE).append(" TEXT, ");
		builder.append(ChatMessageColumns.NOTICE_URI).append(" TEXT, ");
		builder.append(ChatMessageColumns.STATUS).append(" INTEGER, ");
		builder.append(ChatMessageColumns.DIRECTION).append(" TEXT, ");
		builder.append(ChatMessageColumns.IS_READ).append(" INTEGER, ");
		builder.append(ChatMessageColumns.PAY_STATUS).append(" INTEGER, ");
		builder.append(ChatMessageColumns.LISTENER_STATUS).append(
				" INTEGER, ");
		builder.append(ChatMessageColumns.MSG_TIME).append(" INTEGER, ");
		builder.append(" UNIQUE (").append(ChatMessageColumns.MSG_ID)
				.append(" ) ");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Column names for t_contact_notice, with _ID inherited from BaseColumns. Names such as uri,
	 * name, head_path and certify repeat across these classes, so a constant from the wrong class
	 * still yields SQL that runs on any table that has that column.
	 */
	public static class ContactNoticeColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";
		public static final String URI = "uri";
		public static final String TRADE_TYPE = "trade_type";
		public static final String MSG_ID = "msg_id";
		public static final String MSG_TIME = "msg_time";
		public static final String TAG = "tag";
		public static final String NAME = "name";
		public static final String HEAD_PATH = "head_path";
		public static final String CERTIFY = "certify";
		public static final String SORT_LETTER = "sort_Letter";
		public static final String MESSAGE = "message";
	}

	/**
	 * Column names for t_contact_buddy, appended by buildContactBuddySql in the order they are
	 * declared.
	 */
	public static class ContactBuddyColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";
		public static final String URI = "uri";
		public static final String TYPE = "type";
		public static final String RELATION = "relation";
		public static final String NAME = "name";
		public static final String HEAD_PATH = "head_path";
		public static final String CERTIFY = "certify";
		public static final String SORT_LETTER = "sort_Letter";
	}

	public static class BuddyGroupColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";
		public static final String BUDDY_GROUP_ID = "buddy_group_id";
		public static final String BUDDY_GROUP_NAME = "buddy_group_name";
		public static final String BUDDY_URI = "buddy_uri";
		public static final String BUDDY_TYPE = "buddy_type";
		public static final String BUDDY_NAME = "buddy_name";
		public static final String HAS_CARD = "has_card";
		public static final String HAS_VOUCHER = "has_voucher";
	}

	/**
	 * Column names for t_circle_notice, appended by bulidCircleNoticeSql in declaration order
	 * after _ID.
	 */
	public static class CircleNoticeColumns implements BaseColumns {
		public static final String COMMENT_TIME = "comment_time";
		public static final String COMMENT_TYPE = "comment_type";
		public static final String FEED_ID = "feed_id";
		public static final String IS_READ = "is_read";
		public static final String NAME = "name";
		public static final String HEAD_PATH = "head_path";
		public static final String CERTIFY = "certify";
		public static final String NOTIFY_TYPE = "notify_type";
		public static final String URI = "uri";
		public static final String COMMENT_CONTANT = "comment_content";
		public static final String FEED_CONTANT = "feed_contant";
		public static final String CURRENT_USER_URI = "currnet_user_uri";
	}

	/**
	 * Column names for t_circle_feed; this table and t_circle_notice both carry a feed_id INTEGER
	 * column under the same name.
	 */
	public static class CircleFeedColumns implements BaseColumns {
		public static final String FEED_ID = "feed_id";
		public static final String URI = "uri";
		public static final String NICK_NAME = "nick_name";
		public static final String HEAD_PATH = "head_path";
		public static final String CONTENT = "content";
		public static final String IMAGE_LIST = "image_list";
		public static final String LOVE_LIST = "love_list";
		public static final String COMMENT_LIST = "comment_list";
		public static final String LOVE_STATUS = "love_status";
		public static final String TAG = "tag";
		public static final String TYPE = "type";
		public static final String TIME = "time";
	}

	/**
	 * Column names for t_chat_group. GROUP_ID has the same value in the member and message
	 * classes, so the three chat tables can be joined on group_id.
	 */
	public static class ChatGroupColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";

		public static final String GROUP_ID = "group_id";
		public static final String GROUP_TYPE = "group_type";
		public static final String GROUP_OWNER = "group_owner";
		public static final String GROUP_NAME = "group_name";
		public static final String GROUP_MEMBERS = "group_members";
		public static final String TIME = "time";
		public static final String LAST_MSG_NAME = "last_msg_name";
		public static final String LAST_MSG_CONTENT = "last_msg_content";
		public static final String LAST_MSG_TIME = "last_msg_time";
	}

	public static class ChatGroupMemberColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";

		public static final String GROUP_ID = "group_id";
		public static final String URI = "uri";
		public static final String HEAD_PATH = "head_path";
		public static final String NAME = "name";
		public static final String CERTIFY = "certify";
		public static final String STATUS = "status";
	}

	/**
	 * Column names for t_chat_message; MSG_ID is the unique key, while _ID is only the local row
	 * number.
	 */
	public static class ChatMessageColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid";

		public static final String GROUP_ID = "group_id";
		public static final String MSG_ID = "msg_id";
		public static final String MSG_TYPE = "msg_type";
		public static final String MSG_BODY = "msg_body";
		public static final String MSG_JSON = "msg_json";
		public static final String MSG_URI = "msg_uri";
		public static final String MSG_NAME = "msg_name";
		public static final String PARTICIPANT = "participant";
		public static final String NOTICE_TYPE = "notice_type";
		public static final String NOTICE_URI = "notice_uri";
		public static final String STATUS = "status";
		public static final String DIRECTION = "direction";
		public static final String IS_READ = "is_read";
		public static final String PAY_STATUS = "pay_status";
		public static final String LISTENER_STATUS = "listener_status";
		public static final String MSG_TIME = "msg_time";
	}

}
