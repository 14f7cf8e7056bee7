/*
 * Holds one comment on a circle post: the writer's uri, nickname, avatar and certification status,
 * the text and time, an optional reply target and a like list. LocalDataManager keeps the
 * nickname, uri, time, text, comment id, target nickname and target id in a feed's comment JSON
 * and rebuilds them from it. The avatar, certification status and like list are not kept there, so
 * comments read back from that cache have them null, 0 and null.
 */
package com.velvato.exp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 绿石圈评论；destination 为被回复评论的id，没有时为null。
 * 详情页列表第0项只带点赞列表。
 */
public class VelvaToCircleCommentBean implements Serializable {
	private long commentId;
	private String uri;
	private String nickName;
	private String headPath;
	private int certifiStatus;
	private String content;
	private long time;
	/**
	 * Boxed so it can be null, but setDestination takes a primitive long, so once set it is never
	 * null again; getDestination returns the Long as is, so unboxing a null result throws.
	 */
	private Long destination;
	private String destinationNickName;
	/**
	 * Null until setLoveList is called; nothing here fills it.
	 */
	private ArrayList<VelvaToCircleFeedLoveBean> loveList;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Long getDestination() {
		return destination;
	}

	public void setDestination(long destination) {
		this.destination = destination;
	}

	public String getDestinationNickName() {
		return destinationNickName;
	}

	public void setDestinationNickName(String destinationNickName) {
		this.destinationNickName = destinationNickName;
	}

	public ArrayList<VelvaToCircleFeedLoveBean> getLoveList() {
		return loveList;
	}

	public void setLoveList(ArrayList<VelvaToCircleFeedLoveBean> loveList) {
		this.loveList = loveList;
	}
}
