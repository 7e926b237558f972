/*
 * Bean for the WeChat user-info reply, holding the error code, nickname, avatar URL and unionid,
 * with accessors whose names match the reply's keys.
 */
package com.zalbera.wxapi.bean;

/**
 * 微信 sns/userinfo 的返回，errcode 为 null 表示成功
 */
public class WXUserInfo {
    /**
     * Integer, so an absent code stays null (success) and differs from any code the server sends.
     */
    private Integer errcode;
    private String nickname;
    private String headimgurl;
    private String unionid;

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // errcode is left out, so a failed reply prints with its three other fields null.
        return "WXUserInfo{nickname='" + nickname + "', headimgurl='" + headimgurl + "', unionid='" + unionid + "'}";
    }
}
