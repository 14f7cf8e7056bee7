/*
 * Holds one circle post: the author's uri, nickname, avatar and certification status, the text and
 * time, the picture urls, comments, likes and the current user's like state. LocalDataManager
 * caches posts in t_circle_feed, storing the three lists as JSON and everything else in columns
 * except certifiStatus and deleted. A post read back from that cache therefore has certifiStatus
 * 0, and deleted has no setter here, so it is always false.
 */
package com.velvato.exp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 绿石圈帖子；loveStatus 0 未判断，1 我已点赞，2 我未点赞
 */
public class VelvaToCircleFeedBean implements Serializable {
	private long feedId;
	private String uri;
	private String nickName;
	private String headPath;
	private int certifiStatus;
	private String content;
	private long time;
	/**
	 * Holds 0, 1 or 2; 0 means the like state is still unknown, so the caller has to find it out
	 * before trusting the like display.
	 */
	private int loveStatus;
	private boolean deleted;
	/**
	 * Starts null; insertCircleFeed passes it to new JSONArray as is.
	 */
	private ArrayList<String> pictureUrls;
	/**
	 * Starts null; insertCircleFeed iterates it without a null check, so set it, even to an empty
	 * list, before caching the post.
	 */
	private List<VelvaToCircleCommentBean> commentList;
	/**
	 * Starts null and must likewise be set before insertCircleFeed, which iterates it directly.
	 */
	private List<VelvaToCircleFeedLoveBean> loveList;

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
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

	public int getLoveStatus() {
		return loveStatus;
	}

	public void setLoveStatus(int loveStatus) {
		this.loveStatus = loveStatus;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public ArrayList<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(ArrayList<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	public List<VelvaToCircleCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<VelvaToCircleCommentBean> commentList) {
		this.commentList = commentList;
	}

	public List<VelvaToCircleFeedLoveBean> getLoveList() {
		return loveList;
	}

	public void setLoveList(List<VelvaToCircleFeedLoveBean> loveList) {
		this.loveList = loveList;
	}
}
