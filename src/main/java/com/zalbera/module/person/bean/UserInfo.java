/*
 * Holds the signed-in user's profile and mirrors three fields into shared preferences through
 * SharePreferencUtils and the application instance: id under "uid", username under "username", and
 * avatar under "avatar". The id and username getters fall back to the stored value when the field
 * is null or empty and then cache it, so a freshly built instance can still report the last saved
 * user. All other fields live only in memory.
 */
package com.zalbera.module.person.bean;

import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SharePreferencUtils;

/**
 * 用户信息
 */
public class UserInfo{
    private String id;
    private boolean hasWeixin;
    private boolean hasWeixinMobile;
    private String avatar;
    private boolean hasWeibo;
    private boolean hasQQ;
    private boolean locked;
    private boolean enabled;
    private String username;
    private long regdate;
    /**
     * Records whether the account has ever set a password.
     */
    private boolean haspass;//是否设置过密码
    private String email;
    private boolean hasWeiboMobile;//微博
    private String uploadHash;
    private String formhash;

    public String getId() {
        // For example, new UserInfo().getId() finds the field null, reads "uid" from preferences,
        // caches it, and returns it. Later calls return the cached field without reading again.
        if (id == null || id.equals("")) {
            id = SharePreferencUtils.getString(BtApplication.getInstance(), "uid");
        }
        return id;
    }

    public void setId(String id) {
        // The value is written to preferences before the field, so the stored id follows every
        // call, including calls that pass null or an empty string.
        SharePreferencUtils.setString(BtApplication.getInstance(),"uid",id);
        this.id = id;
    }

    public boolean isHasWeixin() {
        return hasWeixin;
    }

    public void setHasWeixin(boolean hasWeixin) {
        this.hasWeixin = hasWeixin;
    }

    public boolean isHasWeixinMobile() {
        return hasWeixinMobile;
    }

    public void setHasWeixinMobile(boolean hasWeixinMobile) {
        this.hasWeixinMobile = hasWeixinMobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        // The stored "avatar" value is never read back here, so getAvatar on a new instance
        // returns null until setAvatar is called.
        SharePreferencUtils.setString(BtApplication.getInstance(),"avatar",avatar);
        this.avatar = avatar;
    }

    public boolean isHasWeibo() {
        return hasWeibo;
    }

    public void setHasWeibo(boolean hasWeibo) {
        this.hasWeibo = hasWeibo;
    }

    public boolean isHasQQ() {
        return hasQQ;
    }

    public void setHasQQ(boolean hasQQ) {
        this.hasQQ = hasQQ;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUsername() {
        // Works like getId: a null or empty field is replaced by the stored "username" and cached.
        if (username==null ||username.equals("")){
            username = SharePreferencUtils.getString(BtApplication.getInstance(),"username");
        }
        return username;
    }

    public void setUsername(String username) {
        SharePreferencUtils.setString(BtApplication.getInstance(),"username",username);
        this.username = username;
    }

    public long getRegdate() {
        return regdate;
    }

    public void setRegdate(long regdate) {
        this.regdate = regdate;
    }

    public boolean isHaspass() {
        return haspass;
    }

    public void setHaspass(boolean haspass) {
        this.haspass = haspass;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isHasWeiboMobile() {
        return hasWeiboMobile;
    }

    public void setHasWeiboMobile(boolean hasWeiboMobile) {
        this.hasWeiboMobile = hasWeiboMobile;
    }

    @Override
    public String toString() {
        // Reads the fields directly instead of through the getters, so it shows null for id and
        // username if they have not been loaded yet. uploadHash and formhash are not printed.
        return "User{" +
                "id='" + id + '\'' +
                ", hasWeixin=" + hasWeixin +
                ", hasWeixinMobile=" + hasWeixinMobile +
                ", avatar='" + avatar + '\'' +
                ", hasWeibo=" + hasWeibo +
                ", hasQQ=" + hasQQ +
                ", locked=" + locked +
                ", enabled=" + enabled +
                ", username='" + username + '\'' +
                ", regdate=" + regdate +
                ", haspass=" + haspass +
                ", email='" + email + '\'' +
                ", hasWeiboMobile=" + hasWeiboMobile +
                '}';
    }

    public String getUploadHash() {
        return uploadHash;
    }

    public void setUploadHash(String uploadHash) {
        this.uploadHash = uploadHash;
    }

    public String getFormhash() {
        return formhash;
    }

    public void setFormhash(String formhash) {
        this.formhash = formhash;
    }
}
