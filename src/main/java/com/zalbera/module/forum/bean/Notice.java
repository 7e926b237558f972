package com.zalbera.module.forum.bean;

/**
 * The user's new notifications (Variables.notice).
 */
public class Notice {
	private int newpush;
	private int newpm;
	private int newprompt;
	private int newmypost;

	public int getNewpush() {
		return newpush;
	}

	public void setNewpush(int newpush) {
		this.newpush = newpush;
	}

	public int getNewpm() {
		return newpm;
	}

	public void setNewpm(int newpm) {
		this.newpm = newpm;
	}

	public int getNewprompt() {
		return newprompt;
	}

	public void setNewprompt(int newprompt) {
		this.newprompt = newprompt;
	}

	public int getNewmypost() {
		return newmypost;
	}

	public void setNewmypost(int newmypost) {
		this.newmypost = newmypost;
	}

	/** the count shown on the notification badge */
	public int getMessageNum() {
		return newprompt;
	}
}
