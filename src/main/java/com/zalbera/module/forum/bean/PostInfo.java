/*
 * Subject and message of a post loaded for editing, both plain Strings.
 */
package com.zalbera.module.forum.bean;

/**
 * A post loaded for editing.
 */
public class PostInfo {
	private String subject;
	private String message;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
