/*
 * Holds one past evaluation: the writer's name, the text, a long timestamp and the rating as an
 * int in ratingbarData. All four are plain accessors that check no value, so no range is enforced
 * on the rating.
 */
package com.velvato.exp.data;

/**
 * 历史评价
 */
public class EvaluationContent {
	private String userName;
	private String content;
	private long timestamp;
	private int ratingbarData;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getRatingbarData() {
		return ratingbarData;
	}

	public void setRatingbarData(int ratingbarData) {
		this.ratingbarData = ratingbarData;
	}
}
