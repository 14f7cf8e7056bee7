/*
 * Holds one customer group: an id, a name and the list of its members, each read and written
 * through plain getters and setters.
 */
package com.velvato.exp.data;

import com.velvato.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分组
 */
public class ChildGroupBean {
	private String id;
	private String name;
	/**
	 * Starts as an empty list, so callers can add members through the getter, which returns this
	 * same list.
	 */
	private List<MemberInfo> mMemberInfoList = new ArrayList<MemberInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MemberInfo> getmMemberInfoList() {
		return mMemberInfoList;
	}

	public void setmMemberInfoList(List<MemberInfo> mMemberInfoList) {
		this.mMemberInfoList = mMemberInfoList;
	}
}
