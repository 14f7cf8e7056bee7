/*
 * Serializable holder for one award entry: title, time and description strings plus a list of URL
 * strings. The list is stored and returned as the same object, so changes a caller makes to it
 * show up in this instance.
 */
package com.velvato.exp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardsData implements Serializable {
	private String aTitle;
	private String aTime;
	private String aDescription;
	private ArrayList<String> aUrl;

	public AwardsData() {
	}

	public AwardsData(String aTitle, String aTime, String aDescription,
			ArrayList<String> aUrl) {
		super();
		this.aTitle = aTitle;
		this.aTime = aTime;
		this.aDescription = aDescription;
		this.aUrl = aUrl;
	}

	public String getaTitle() {
		return aTitle;
	}

	public void setaTitle(String aTitle) {
		this.aTitle = aTitle;
	}

	public String getaTime() {
		return aTime;
	}

	public void setaTime(String aTime) {
		this.aTime = aTime;
	}

	
	public String getaDescription() {
		return aDescription;
	}

	public void setaDescription(String aDescription) {
		this.aDescription = aDescription;
	}

	public ArrayList<String> getaUrl() {
		return aUrl;
	}

	public void setaUrl(ArrayList<String> aUrl) {
		this.aUrl = aUrl;
	}

	@Override
	public String toString() {
		// The URL list is printed through its own toString.
		return "AwardsData [aTitle=" + aTitle + ", aTime=" + aTime
				+ ", aDescription=" + aDescription + ", aUrl=" + aUrl + "]";
	}

}
