/*
 * Holds one parsed response envelope: a message, a version number, a charset and a generic
 * PersonVariables payload whose item type is chosen by the caller through T. It only stores and
 * returns these values. Its toString prints version, charset and variables but leaves out the
 * message.
 */
package com.zalbera.module.person.bean;

import com.zalbera.module.forum.bean.RqMessage;

public class PersonDataBase<T> {
	private  RqMessage message;
	private int Version;
	private String Charset;

	private PersonVariables<T> Variables;
	public RqMessage getMessage() {
		return message;
	}

	public void setMessage(RqMessage message) {
		this.message = message;
	}

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	public String getCharset() {
		return Charset;
	}

	public void setCharset(String charset) {
		Charset = charset;
	}

	public PersonVariables<T> getVariables() {
		return Variables;
	}

	public void setVariables(PersonVariables<T> forumVariables) {
		Variables = forumVariables;
	}

	@Override
	public String toString() {
		return "HotPostDataBase{" +
				"Version=" + Version +
				", Charset='" + Charset + '\'' +
				", variables=" + Variables +
				'}';
	}
}
