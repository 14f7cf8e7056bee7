/*
 * Holds one free question: its id, the asker's name, id and avatar path, the expert name, the
 * text, a long timestamp, a media url, a type and a status. It implements Serializable, so the
 * whole object, every field included, can go through Java serialization as one value.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 免费提问；status 0 表示尚未被抢答
 */
public class NewQuestion implements Serializable {
	private String question_id;
	private String user_name;
	private String expert_name;
	private String content;
	private long timestamp;
	private String media_url;
	/**
	 * Unlike the other fields, status is public, so it can be changed directly as well as through
	 * setStatus; a value of 0 marks a question that has not yet been taken, and any other value
	 * means it has been.
	 */
	public int status;
	private int usr_id;
	private String headPath;
	private int type;

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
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

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUsr_id() {
		return usr_id;
	}

	public void setUsr_id(int usr_id) {
		this.usr_id = usr_id;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
