/*
 * Holds one publication record. equals ignores the title, so two records that differ only in title
 * compare equal, and sets and lists will treat them as the same record.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 发表物：标题、期刊、简介、发表时间（时间戳字符串）、链接。
 * 判等比较编辑页可改的四项（简介、期刊、时间、链接）
 */
public class Posten implements Serializable {
	private String title;
	private String journal;
	private String content;
	private String timewstamp;
	private String url;

	public Posten() {
	}

	/**
	 * Fills the four fields that equals compares and leaves title null.
	 */
	public Posten(String content, String journal, String timewstamp, String url) {
		this.content = content;
		this.journal = journal;
		this.timewstamp = timewstamp;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJournal() {
		return journal;
	}

	public void setJournal(String journal) {
		this.journal = journal;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimewstamp() {
		return timewstamp;
	}

	public void setTimewstamp(String timewstamp) {
		this.timewstamp = timewstamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Posten)) {
			return false;
		}
		Posten p = (Posten) o;
		// Every field is compared through same, so null matches only null; e.g. two records with
		// equal content, journal and url but timestamps "1" and "2" are not equal.
		return same(content, p.content) && same(journal, p.journal) && same(timewstamp, p.timewstamp)
				&& same(url, p.url);
	}

	@Override
	public int hashCode() {
		// Hashes content alone, which equal records always share; String.valueOf turns a null
		// content into "null", so this never throws.
		return String.valueOf(content).hashCode();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

}
