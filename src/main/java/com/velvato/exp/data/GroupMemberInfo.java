/*
 * Holds one group member for a pick list: uri, name, type and a checked flag that starts false
 * until setChecked changes it.
 */
package com.velvato.exp.data;

/**
 * 可勾选的群成员
 */
public class GroupMemberInfo {
	private String uri;
	private String name;
	private int type;
	private boolean checked;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
