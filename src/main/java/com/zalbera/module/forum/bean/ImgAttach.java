/*
 * Holds one picture attached to a post being edited: its aid, url and attachment, all plain
 * Strings.
 */
package com.zalbera.module.forum.bean;

/**
 * A picture attached to a post loaded for editing.
 */
public class ImgAttach {
	private String aid;
	private String url;
	private String attachment;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
