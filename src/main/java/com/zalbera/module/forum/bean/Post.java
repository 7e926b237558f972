/*
 * Holds one post of a thread. PostItemAdapter renders message as HTML and reads dbdateline as
 * seconds since the epoch. The other fields are stored as received.
 */
package com.zalbera.module.forum.bean;

import java.util.List;

/**
 * A post of a thread (module=viewthread).
 */
public class Post {
	private String pid;
	private String author;
	private String authorid;
	/**
	 * Seconds, not milliseconds; readers multiply by 1000.
	 */
	private long dbdateline;
	/**
	 * HTML; img tags in it go through the adapter's image getter.
	 */
	private String message;
	private int first;
	private List<String> imagelist;
	private String attachments;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public long getDbdateline() {
		return dbdateline;
	}

	public void setDbdateline(long dbdateline) {
		this.dbdateline = dbdateline;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public List<String> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<String> imagelist) {
		this.imagelist = imagelist;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
}
