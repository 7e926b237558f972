/*
 * Holds the message part of a reply as two plain Strings, messageval and messagestr.
 */
package com.zalbera.module.forum.bean;

/**
 * Message of a forum reply.
 */
public class RqMessage {
	private String messageval;
	private String messagestr;

	public String getMessageval() {
		return messageval;
	}

	public void setMessageval(String messageval) {
		this.messageval = messageval;
	}

	public String getMessagestr() {
		return messagestr;
	}

	public void setMessagestr(String messagestr) {
		this.messagestr = messagestr;
	}
}
