/*
 * Holds the result of a register or bind call alongside the user and token; errors is typed
 * Object, so an error payload of any shape fits.
 */
package com.zalbera.module.person.bean;

/**
 * 注册、绑定账号返回的数据，errors不为null时失败
 */
public class RegisterData {
    private Object errors;
    private UserInfo user;
    private Token token;

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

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

    @Override
    public String toString() {
        // The user is left out of this text.
        return "RegisterData{errors=" + errors + ", token=" + token + "}";
    }
}
