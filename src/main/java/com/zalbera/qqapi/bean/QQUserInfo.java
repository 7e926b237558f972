/*
 * Holds the nickname and the figureurl_qq_2 picture address read from a QQ profile, exposed
 * through plain getters and setters.
 */
package com.zalbera.qqapi.bean;

/**
 * QQ 用户资料（UserInfo.getUserInfo 的返回）
 */
public class QQUserInfo {
	private String nickname;
	private String figureurl_qq_2;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}
}
