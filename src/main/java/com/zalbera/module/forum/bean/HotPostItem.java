/*
 * Holds one hot thread. Every field is a String, including replies and views, which
 * HotPostChildAdapter joins into its count line without parsing.
 */
package com.zalbera.module.forum.bean;

/**
 * A hot thread of a category (module=new_thread).
 */
public class HotPostItem {
	private String tid;
	private String forumname;
	private String subject;
	private String author;
	/**
	 * Concatenated as text, so a null value shows as "null" in the count line.
	 */
	private String replies;
	private String views;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getForumname() {
		return forumname;
	}

	public void setForumname(String forumname) {
		this.forumname = forumname;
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
