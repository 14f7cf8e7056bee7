/*
 * Holds one address-book entry whose name, phone and organisation are set once in the constructor
 * and never change afterwards.
 */
package com.velvato.exp.data;

/**
 * 通讯录联系人：姓名、电话、单位。以姓名判等
 */
public class Directory {
	private String linkman;
	private String phone;
	private String office;

	public Directory(String linkman, String phone, String office) {
		this.linkman = linkman;
		this.phone = phone;
		this.office = office;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getPhone() {
		return phone;
	}

	public String getOffice() {
		return office;
	}

	@Override
	public boolean equals(Object o) {
		// Only linkman is compared, and two null names count as equal, so a set or map keeps one
		// entry per name whatever the phone or office.
		return o instanceof Directory && (linkman == null ? ((Directory) o).linkman == null
				: linkman.equals(((Directory) o).linkman));
	}

	@Override
	public int hashCode() {
		// Hashes linkman alone to match equals; a null name hashes to 0.
		return linkman == null ? 0 : linkman.hashCode();
	}
}
