/*
 * Holds one entry of the mutual review list: its rid, the reviewer's uri, nickname, avatar and
 * certification status, and the review text with its time. Every field goes through plain setters
 * with no checks, and uri has no getter in this class.
 */
package com.velvato.exp.data;

/**
 * 互评列表的一条点评；uri、nickname、headPath 属于点评人
 */
public class ReviewsData {
	private int rid;
	private String uri;
	private String nickname;
	private String headPath;
	private int certifiStatus;
	private String content;
	/**
	 * The entry's time as a long; note the field and its accessors are spelled timestep, not
	 * timestamp.
	 */
	private long timestep;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public long getTimestep() {
		return timestep;
	}

	public void setTimestep(long timestep) {
		this.timestep = timestep;
	}
}
