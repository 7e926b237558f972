/*
 * Holds the access and refresh tokens, whose field names match the key strings in ACCESS_TOKEN and
 * REFRESH_TOKEN.
 */
package com.zalbera.module.person.bean;

/**
 * 用户服务器返回的token
 */
public class Token {
    /**
     * The key strings equal the field names, so stored or sent values can use the same keys as the
     * object's fields.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    @Override
    public String toString() {
        return "Token{access_token='" + access_token + "', refresh_token='" + refresh_token + "'}";
    }
}
