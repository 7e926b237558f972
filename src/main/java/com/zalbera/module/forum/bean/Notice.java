package com.zalbera.module.forum.bean;

/**
 * The user's new notifications (Variables.notice).
 */
public class Notice {
	private int newprompt;

	public int getNewprompt() {
		return newprompt;
	}

	public void setNewprompt(int newprompt) {
		this.newprompt = newprompt;
	}

	/** the count shown on the notification badge */
	public int getMessageNum() {
		return newprompt;
	}
}
