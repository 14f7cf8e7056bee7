/*
 * Holds one of the user's documents: a numeric id, the file name shown to the user and the storage
 * object name. Only the file name can change after construction, through setDoc_name.
 */
package com.velvato.exp.data;

/**
 * 我的文档：文档id、文件名、存储对象名
 */
public class DocumentData {
	private int doc_id;
	private String doc_name;
	private String obj_name;

	public DocumentData(int doc_id, String doc_name, String obj_name) {
		this.doc_id = doc_id;
		this.doc_name = doc_name;
		this.obj_name = obj_name;
	}

	public int getDoc_id() {
		return doc_id;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getObj_name() {
		return obj_name;
	}
}
