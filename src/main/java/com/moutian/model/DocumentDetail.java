/*
 * Immutable holder for a document's content string, as returned by the detail request.
 */
package com.moutian.model;

// 一篇文档的内容（HTML）
public class DocumentDetail {

	private String content;

	public DocumentDetail(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
