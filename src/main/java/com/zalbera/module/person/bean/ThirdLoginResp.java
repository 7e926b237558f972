/*
 * Pairs the logged-in user with its token; both stay null until their setters are called.
 */
package com.zalbera.module.person.bean;

/**
 * 登录(第三方登录、当前用户)返回的用户和token
 */
public class ThirdLoginResp {
    private UserInfo user;
    private Token token;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
