/*
 * Plain holder that pairs a reply's ForumVariables with its RqMessage; either may be null when a
 * reply lacks it.
 */
package com.zalbera.module.forum.bean;

/**
 * Wrapper of a forum reply: Variables and Message.
 */
public class ForumDataBase {
	private ForumVariables Variables;
	private RqMessage Message;

	public ForumVariables getVariables() {
		return Variables;
	}

	public void setVariables(ForumVariables variables) {
		Variables = variables;
	}

	public RqMessage getMessage() {
		return Message;
	}

	public void setMessage(RqMessage message) {
		Message = message;
	}
}
