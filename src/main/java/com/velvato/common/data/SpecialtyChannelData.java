/*
 * Serializable holder for one channel entry: an index, a specialty label, a checked flag and an
 * int type. The check flag is plain mutable state, so a deserialized copy keeps its own selection
 * apart from the original.
 */
package com.velvato.common.data;

import java.io.Serializable;

/**
 * 绿石圈频道（专业领域）
 */
public class SpecialtyChannelData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int index;
	private String specialty;
	private boolean check;
	private int type;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
