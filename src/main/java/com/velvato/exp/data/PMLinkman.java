/*
 * Holds one project contact for a pick list: name and company, with only the checked flag
 * changeable, starting false.
 */
package com.velvato.exp.data;

/**
 * 可勾选的项目联系人
 */
public class PMLinkman {
	private String name;
	private String company;
	private boolean checked;

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
