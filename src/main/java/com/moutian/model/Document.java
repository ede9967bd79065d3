/*
 * Immutable id and title pair; DocumentFactory fills it from one row of the list response.
 */
package com.moutian.model;

// 文档列表的一项
public class Document {

	private String id;
	private String title;

	public Document(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
