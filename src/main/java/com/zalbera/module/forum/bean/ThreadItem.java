/*
 * Holds one thread of a board. Like HotPostItem but without a board name, which ThreadItemAdapter
 * supplies through setForumname. replies and views stay Strings and are concatenated as text.
 */
package com.zalbera.module.forum.bean;

/**
 * A thread of a board (module=forumdisplay).
 */
public class ThreadItem {
	private String tid;
	private String subject;
	private String author;
	private String replies;
	private String views;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
