/*
 * Groups the account calls: forum profile, follow, friend and privacy settings, plus user-centre
 * login, registration, password and third-party or WeChat sign-in. Forum calls wrap their callback
 * with ForumApi.forumReply, so their replies also refresh the stored formhash and notice.
 * User-centre and WeChat calls pass the caller's callback through untouched. Several user-centre
 * endpoints take the access token appended to the URL rather than as a parameter. Every request's
 * parameters come from params, which drops any null value.
 */
package com.zalbera.api;

import android.content.Context;

import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.HttpClient;
import com.zalbera.overall.Url;
import com.zalbera.wxapi.WeChatUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心及论坛个人资料相关的接口
 */
public class UserApi {

    /**
     * Pairs keys and values like ForumApi's params. Null values are not sent, which
     * getForumUserInfo relies on for a null uid.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * Reads the formhash that forumReply last stored, so its value is whatever the most recent
     * forum reply carried.
     */
    private static String formhash() {
        return BtApplication.getInstance().getUserInfo().getFormhash();
    }

    /**
     * 论坛个人资料，uid为null时为当前登录用户
     */
    public static void getForumUserInfo(String uid, BtHttpCallBack callBack) {
        // A null uid is dropped by params, so no uid parameter goes out at all.
        HttpClient.get(Url.getForumUserInfo, params("uid", uid), ForumApi.forumReply(callBack));
    }

    /**
     * 用户中心的当前用户信息
     */
    public static void getUserInfo(String accessToken, BtHttpCallBack callBack) {
        // Not wrapped in forumReply, so its reply never touches the stored formhash or notice.
        HttpClient.get(Url.getCurrentUser, params("access_token", accessToken), callBack);
    }

    public static void getPersonIssuePost(String uid, int page, BtHttpCallBack callBack) {
        HttpClient.get(Url.getPersonIssuePost, params("uid", uid, "page", String.valueOf(page)), ForumApi.forumReply(callBack));
    }

    public static void getCollectPostList(int page, BtHttpCallBack callBack) {
        HttpClient.get(Url.getPersonPostCollect, params("page", String.valueOf(page)), ForumApi.forumReply(callBack));
    }

    public static void getFriendList(String uid, int page, BtHttpCallBack callBack) {
        HttpClient.get(Url.getFriendList, params("uid", uid, "page", String.valueOf(page)), ForumApi.forumReply(callBack));
    }

    public static void getFollowerList(String uid, int page, BtHttpCallBack callBack) {
        HttpClient.get(Url.getFollowerList, params("uid", uid, "page", String.valueOf(page)), ForumApi.forumReply(callBack));
    }

    public static void getFollowingList(String uid, int page, BtHttpCallBack callBack) {
        HttpClient.get(Url.getFollowingList, params("uid", uid, "page", String.valueOf(page)), ForumApi.forumReply(callBack));
    }

    public static void addFollow(String uid, String formhash, BtHttpCallBack callBack) {
        // The target user goes out as fuid, together with the formhash the caller supplies.
        HttpClient.post(Url.followSomeone, params("fuid", uid, "formhash", formhash), ForumApi.forumReply(callBack));
    }

    public static void deleteFollow(String uid, BtHttpCallBack callBack) {
        // Unlike addFollow, the formhash comes from UserInfo through formhash() rather than from
        // an argument.
        HttpClient.post(Url.deleteFollowSomeone, params("fuid", uid, "formhash", formhash()), ForumApi.forumReply(callBack));
    }

    public static void deleteFollower(String uid, BtHttpCallBack callBack) {
        HttpClient.post(Url.deleteFollower, params("fuid", uid, "formhash", formhash()), ForumApi.forumReply(callBack));
    }

    public static void addFriend(String uid, String formhash, BtHttpCallBack callBack) {
        // Friend calls send the target as uid, not as fuid like the follow calls.
        HttpClient.post(Url.requestAddFriend, params("uid", uid, "formhash", formhash), ForumApi.forumReply(callBack));
    }

    public static void deleteFriend(String uid, String formhash, BtHttpCallBack callBack) {
        HttpClient.post(Url.requestDeleteFriend, params("uid", uid, "formhash", formhash), ForumApi.forumReply(callBack));
    }

    public static void getFriendPermission(BtHttpCallBack callBack) {
        HttpClient.get(Url.getFriendPermission, null, ForumApi.forumReply(callBack));
    }

    public static void setFriendPermission(int value, String formhash, BtHttpCallBack callBack) {
        // value is sent as its decimal string under the key friend.
        HttpClient.post(Url.setFriendPermission, params("friend", String.valueOf(value), "formhash", formhash), ForumApi.forumReply(callBack));
    }

    public static void getMessageSetting(BtHttpCallBack callBack) {
        HttpClient.get(Url.getMessageSetting, null, ForumApi.forumReply(callBack));
    }

    public static void setMessageSetting(int value, String formhash, BtHttpCallBack callBack) {
        // value is sent as its decimal string under onlyacceptfriendpm.
        HttpClient.post(Url.setMessageSetting, params("onlyacceptfriendpm", String.valueOf(value), "formhash", formhash), ForumApi.forumReply(callBack));
    }

    /**
     * 修改当前登录用户的密码
     */
    public static void alterPassword(String oldPassword, String newPassword, BtHttpCallBack callBack) {
        // The current access token is concatenated onto the URL, while the passwords go in the
        // POST body. The callback is unwrapped, so the reply does not update UserInfo.
        HttpClient.post(Url.alterPassword + BtApplication.getInstance().getUserInfo().getAccess_token(),
                params("oldpassword", oldPassword, "password", newPassword), callBack);
    }

    /**
     * 退出论坛登录
     */
    public static void logoutUser(String formhash, BtHttpCallBack callBack) {
        // Logout is a GET carrying the formhash. It is still wrapped, so any formhash in the reply
        // is stored.
        HttpClient.get(Url.logoutForum, params("formhash", formhash), ForumApi.forumReply(callBack));
    }

    public static void userFeedback(Context context, String content, String contact, BtHttpCallBack callBack) {
        // content and contact are posted with an unwrapped callback; a null contact is left out.
        HttpClient.post(Url.userFeedback, params("content", content, "contact", contact), callBack);
    }

    /**
     * 以客户端身份获取的token，用于注册、找回密码和第三方登录
     */
    public static void getAllowToken(BtHttpCallBack callBack) {
        // Uses the client_credentials grant with the client id and secret from Url, so no user
        // token is involved; the callback is passed unwrapped.
        HttpClient.post(Url.getUserAuthorize, params("grant_type", "client_credentials",
                "client_id", Url.client_id, "client_secret", Url.client_secret), callBack);
    }

    public static void findPassword(String email, String accessToken, BtHttpCallBack callBack) {
        // The token is appended to the URL as in the other user-centre calls, and only email goes
        // in the body.
        HttpClient.post(Url.findPasswrod + accessToken, params("email", email), callBack);
    }

    /**
     * 注册新用户，accessToken为getAllowToken得到的token
     */
    public static void register(String accessToken, String email, String password, String username, BtHttpCallBack callBack) {
        HttpClient.post(Url.getRegister + accessToken, params("email", email, "password", password, "username", username), callBack);
    }

    public static void thirdLogin(String accessToken, String owner, String ownerToken, String ownerUid, String unionid, BtHttpCallBack callBack) {
        // owner, owner_token and owner_uid identify the outside account; unionid is omitted when
        // null.
        HttpClient.post(Url.thirdLogin + accessToken, params("owner", owner, "owner_token", ownerToken,
                "owner_uid", ownerUid, "unionid", unionid), callBack);
    }

    public static void thirdRegister(String accessToken, String username, String avatar, String owner, String ownerToken, String ownerUid, String unionid, BtHttpCallBack callBack) {
        // Same token-in-URL form as thirdLogin, adding username and avatar to the outside-account
        // fields.
        HttpClient.post(Url.thirdRegister + accessToken, params("username", username, "avatar", avatar, "owner", owner,
                "owner_token", ownerToken, "owner_uid", ownerUid, "unionid", unionid), callBack);
    }

    public static void thirdConnect(String accessToken, String username, String password, String owner, String ownerToken, String ownerUid, String unionid, BtHttpCallBack callBack) {
        // Like thirdRegister but with password in place of avatar.
        HttpClient.post(Url.thirdConnect + accessToken, params("username", username, "password", password, "owner", owner,
                "owner_token", ownerToken, "owner_uid", ownerUid, "unionid", unionid), callBack);
    }

    public static void thirdDelete(String accessToken, String owner, BtHttpCallBack callBack) {
        // Sends only owner in the body, with the token on the URL.
        HttpClient.post(Url.thirdDelete + accessToken, params("owner", owner), callBack);
    }

    public static void getWechatAccessToken(String code, BtHttpCallBack callBack) {
        // Exchanges code using the authorization_code grant with the app id and secret from
        // WeChatUtils, unwrapped.
        HttpClient.get(Url.getWechatAccessToken, params("appid", WeChatUtils.AppID, "secret", WeChatUtils.AppSecret,
                "code", code, "grant_type", "authorization_code"), callBack);
    }

    public static void getWechatUserInfo(String accessToken, String openid, BtHttpCallBack callBack) {
        // Sends access_token and openid as query parameters, with no forum wrapping.
        HttpClient.get(Url.getWechatUserInfo, params("access_token", accessToken, "openid", openid), callBack);
    }
}
