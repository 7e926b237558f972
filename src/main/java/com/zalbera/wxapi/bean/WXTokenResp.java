/*
 * Bean for the WeChat token reply, with field and accessor names matching the reply's keys.
 */
package com.zalbera.wxapi.bean;

/**
 * 微信 sns/oauth2/access_token 的返回，errcode 为 null 表示成功
 */
public class WXTokenResp {
    /**
     * Integer rather than int, so a reply without the code leaves it null, which the class comment
     * reads as success.
     */
    private Integer errcode;
    private String access_token;
    private String openid;

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
