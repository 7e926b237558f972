/*
 * Plain holder for one user row: id, display name and avatar address, all Strings that stay null
 * until set. FriendsAdapter shows the name and avatar.
 */
package com.zalbera.module.person.bean;

/**
 * 好友、关注、粉丝列表的一项
 */
public class FriendItem {
    private String uid;
    private String username;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
