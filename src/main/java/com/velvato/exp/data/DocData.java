/*
 * Holds one group file entry: a numeric type, an id, a display name and a creation time kept as a
 * long, all filled in through setters.
 */
package com.velvato.exp.data;

/**
 * 群文件
 */
public class DocData {
	private int type;
	private String id;
	private String name;
	private long created_time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}
}
