/*
 * Holds the signed-in user's uid, name, tokens and avatar, both in memory and in
 * SharePreferencUtils storage under the application context. Each of those getters reads storage
 * only when its field is null or empty. Each setter writes both storage and the field, so the
 * values outlive this object. The upload hash and form hash live only in memory, and notice is
 * created on demand.
 */
package com.zalbera.module.common.bean;

import android.text.TextUtils;

import com.zalbera.module.forum.bean.Notice;
import com.zalbera.module.person.bean.Token;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SharePreferencUtils;

public class UserInfo {
    private String uid;
    private String username;
    private String access_token;
    private String refresh_token;
    private String avatar;

    private Notice notice;//用户通知

    private String uploadHash;
    private String formhash;

    /**
     * Creates an empty Notice on first use, so callers never get null.
     */
    public Notice getNotice() {
        if (notice == null)
            notice = new Notice();
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    /**
     * Lookup order is memory, then the stored "avatar", then a URL built from getUid(). The built
     * URL is cached in the field but is not written to storage.
     */
    public String getAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            avatar = SharePreferencUtils.getString(BtApplication.getInstance(), "avatar");
            if (TextUtils.isEmpty(avatar))
                avatar = "http://avatars.example/avatar.php?size=middle&uid=" + getUid();
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        // Null becomes empty here, as in setAccess_token. setUid, setUsername and setRefresh_token
        // pass their argument to storage as is.
        if (avatar == null) avatar = "";
        this.avatar = avatar;
        SharePreferencUtils.setString(BtApplication.getInstance(), "avatar", avatar);
    }

    public String getAccess_token() {
        if (access_token == null || access_token.equals("")) {
            access_token = SharePreferencUtils.getString(BtApplication.getInstance(), Token.ACCESS_TOKEN);
        }
        return access_token;
    }

    public void setAccess_token(String access_token) {
        if (access_token == null) access_token = "";
        SharePreferencUtils.setString(BtApplication.getInstance(), Token.ACCESS_TOKEN, access_token);
        this.access_token = access_token;
    }

    public String getUid() {
        if (uid == null || uid.equals("")) {
            uid = SharePreferencUtils.getString(BtApplication.getInstance(), "uid");
        }
        return uid;
    }

    public void setUid(String uid) {
        SharePreferencUtils.setString(BtApplication.getInstance(), "uid", uid);
        this.uid = uid;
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

    public String getRefresh_token() {
        if (refresh_token == null || refresh_token.equals("")) {
            refresh_token = SharePreferencUtils.getString(BtApplication.getInstance(), Token.REFRESH_TOKEN);
        }
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        SharePreferencUtils.setString(BtApplication.getInstance(), Token.REFRESH_TOKEN, refresh_token);
        this.refresh_token = refresh_token;
    }

    public String getUsername() {
        if (username == null || username.equals("")) {
            username = SharePreferencUtils.getString(BtApplication.getInstance(), "username");
        }
        return username;
    }

    public void setUsername(String username) {
        SharePreferencUtils.setString(BtApplication.getInstance(), "username", username);
        this.username = username;
    }

    /**
     * Writes empty strings to memory and storage for the five stored fields. uploadHash, formhash
     * and notice are left untouched. Because empty means unloaded, the next getter call re-reads
     * storage, and getAvatar may then rebuild its URL fallback from whatever getUid returns.
     */
    public void clearCache() {
        setUsername("");
        setAccess_token("");
        setRefresh_token("");
        setUid("");
        setAvatar("");
    }

}
