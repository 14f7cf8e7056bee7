/*
 * Plain Serializable bean for one group member, holding identity, name, avatar path,
 * certification, status and display-role values.
 */
package com.velvato.gstonechat.data;

import java.io.Serializable;

/**
 * 群成员
 */
public class MemberInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Compared against the current user's uri in CommonUtils.formatGroupName.
	 */
	private String mid;
	private int type;
	private String name;
	private String headPath;
	private int certifiStatus;
	private int status;
	/**
	 * 1为添加，2为删除，3为空白
	 */
	private int showType;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
