/*
 * Holds a third-party account's name, avatar, provider tag, provider token and ids as Strings.
 * Because it is Serializable, the whole object can be placed in a Bundle or Intent extra. Field
 * names keep their underscores and the accessors follow them, as in getOwner_token.
 */
package com.zalbera.module.person.bean;

import java.io.Serializable;

/**
 * 第三方账号的用户信息，用于第三方注册或绑定
 */
public class ThirdUserInfo implements Serializable {
    private String avatar;
    private String username;
    private String owner;
    private String owner_token;
    private String owner_uid;
    private String unionid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner_token() {
        return owner_token;
    }

    public void setOwner_token(String owner_token) {
        this.owner_token = owner_token;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
