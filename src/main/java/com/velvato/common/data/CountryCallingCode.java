/*
 * Plain holder for a region's name, calling code and sortLetters, all strings stored unvalidated.
 * sortLetters is taken as given, not derived from name.
 */
package com.velvato.common.data;

/**
 * 国家/地区及其电话区号
 */
public class CountryCallingCode {
	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
