/*
 * Holds one expert from a search result: uid, name, avatar path, certification status, grade,
 * type, company, introduction and two consultation fees. Every field goes through a plain setter
 * with no checks, so whatever builds the item decides what each value means.
 */
package com.velvato.exp.data;

/**
 * 专家检索结果的一项；两项咨询费为-1表示未开通
 */
public class ExpertsItem2 {
	private int uid;
	private String name;
	private String headPath;
	private int certifiStatus;
	private String grade;
	private int type;
	private String company;
	private String indtroduction;
	/**
	 * Text consultation fee as a float; -1 is a marker, not an amount, so test for it before
	 * showing a price or doing arithmetic with it.
	 */
	private float text_fee;
	/**
	 * Phone consultation fee, using the same -1 marker as text_fee; the two are independent, so an
	 * expert can have one service and not the other.
	 */
	private float phone_fee;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIndtroduction() {
		return indtroduction;
	}

	public void setIndtroduction(String indtroduction) {
		this.indtroduction = indtroduction;
	}

	public float getText_fee() {
		return text_fee;
	}

	public void setText_fee(float text_fee) {
		this.text_fee = text_fee;
	}

	public float getPhone_fee() {
		return phone_fee;
	}

	public void setPhone_fee(float phone_fee) {
		this.phone_fee = phone_fee;
	}

}
