package com.zalbera.module.forum.bean;

/**
 * Wrapper of a forum reply: Variables and Message.
 */
public class ForumDataBase {
	private String Version;
	private String Charset;
	private ForumVariables Variables;
	private RqMessage Message;

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getCharset() {
		return Charset;
	}

	public void setCharset(String charset) {
		Charset = charset;
	}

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
