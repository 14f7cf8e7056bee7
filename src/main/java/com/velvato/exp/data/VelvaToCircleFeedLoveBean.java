/*
 * Holds one user who liked a circle post: nickname, uri, avatar path and certification status. The
 * feed cache keeps only the nickname and uri, so likes read back from it have a null headPath and
 * a certifiStatus of 0.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 绿石圈点赞人
 */
public class VelvaToCircleFeedLoveBean implements Serializable {
	private String nickName;
	private String uri;
	private String headPath;
	private int certifiStatus;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}
}
