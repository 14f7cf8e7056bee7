/*
 * Holds one review of an expert: reviewer name, star count, text and a long timestamp, all through
 * plain accessors that apply no range check to stars.
 */
package com.velvato.exp.data;

/**
 * 专家评价
 */
public class ReviewInfo {
	private String name;
	private int stars;
	private String content;
	private long timestamp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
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
}
