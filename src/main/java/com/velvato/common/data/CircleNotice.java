/*
 * Mutable bean for one notice, filled through setters with no checks. Every field keeps its Java
 * default, 0 or null, until it is set.
 */
package com.velvato.common.data;

/**
 * 绿石圈的评论/喜欢提醒
 */
public class CircleNotice {
	private int commentType;
	/**
	 * Feed ids are long, so keep them long when passing them on.
	 */
	private long feedId;
	/**
	 * hasRead, notifyType and currentUserUri have setters but no getters, so they can be stored
	 * but not read back through this class.
	 */
	private int hasRead;
	private int notifyType;
	private String uri;
	private String feedContent;
	private long commentTime;
	private String name;
	private String commentContent;
	private String currentUserUri;
	private String headPath;
	/**
	 * A raw int code, with no constants defined alongside it to restrict its values.
	 */
	private int certifiStatus;

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFeedContent() {
		return feedContent;
	}

	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCurrentUserUri(String currentUserUri) {
		this.currentUserUri = currentUserUri;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}
}
