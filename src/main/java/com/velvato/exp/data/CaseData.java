/*
 * Plain mutable holder for a representative case. Both fields are Strings that stay null until
 * set, and the time is never parsed here.
 */
package com.velvato.exp.data;

/**
 * 代表性案例：时间（时间戳字符串）和描述
 */
public class CaseData {
	private String time;
	private String description;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
