/*
 * Builds the requests for the news section. Each static method puts its arguments into a map with
 * params, which drops null values, and passes that map, an endpoint from Url and the caller's
 * callback straight to HttpClient. No reply wrapper sits in between, unlike the forum calls, so
 * callbacks get the server text untouched. getGroupInfoList alone chooses between endpoints, by
 * comparing the column id with the image and video column constants.
 */
package com.zalbera.api;

import com.zalbera.module.common.constant.Constant;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.HttpClient;
import com.zalbera.overall.Url;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯接口：回调收到服务器返回的原文
 */
public class InformationApi {

    /**
     * Arguments alternate key and value; a null value skips its pair, and an odd count throws when
     * keyValues[i + 1] runs past the end.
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

    /** 栏目列表 {"list":[...]}；图库、视频栏目有各自的地址 */
    public static void getGroupInfoList(String classId, int page, BtHttpCallBack cb) {
        // The constant is the receiver of equals, so a null classId falls through to the normal
        // list URL instead of throwing.
        String url = Constant.KEY_COLUMN_IMAGE.equals(classId) ? Url.infoPicListUrl
                : Constant.KEY_COLUMN_VIDEO.equals(classId) ? Url.infoVideoListUrl : Url.infoNormalListUrl;
        HttpClient.get(url, params("classid", classId, "page", String.valueOf(page)), cb);
    }

    /** 专题列表，JSON 数组 */
    public static void getSubjectList(int page, BtHttpCallBack cb) {
        HttpClient.get(Url.infoSubjectListUrl, params("page", String.valueOf(page)), cb);
    }

    /** 专题下的文章 {"newsList":[...]} */
    public static void getSubjectSubList(String ztid, BtHttpCallBack cb) {
        HttpClient.get(Url.infoSubjectSubListUrl, params("ztid", ztid), cb);
    }

    /** 文章详情 {"details":{...}} */
    public static void getInfoDeatil(String id, BtHttpCallBack cb) {
        HttpClient.get(Url.infoDetailUrl, params("id", id), cb);
    }

    /** 评论列表，JSON 数组 */
    public static void getCommentList(String id, BtHttpCallBack cb) {
        HttpClient.get(Url.infoCommentUrl, params("id", id), cb);
    }

    /** 发表评论，返回只含新评论的 JSON 数组 */
    public static void getSendComment(String id, String classid, String accessToken, String username,
                                      String uid, String content, BtHttpCallBack cb) {
        // The comment body is sent under saytext, and any null among the user fields is simply
        // left out.
        HttpClient.post(Url.infoAddCommentUrl, params("id", id, "classid", classid, "access_token", accessToken,
                "username", username, "uid", uid, "saytext", content), cb);
    }

    /** 评论点赞，url 由调用者拼好 */
    public static void getPraise(String url, BtHttpCallBack cb) {
        // No parameters are added, so everything the request needs must already be in url.
        HttpClient.get(url, null, cb);
    }

    /** 文章收藏：action 为 sync（id 为 null）、add 或 delete */
    public static void getInfoCollect(String accessToken, String username, String uid, String id,
                                      String action, BtHttpCallBack cb) {
        // For a sync call id is null and therefore omitted, leaving only the user fields and
        // action.
        HttpClient.post(Url.infoCollectUrl, params("access_token", accessToken, "username", username,
                "uid", uid, "id", id, "action", action), cb);
    }

    /** 喜欢文章 {"status":"true"} */
    public static void postClickFavored(String aid, String classid, BtHttpCallBack cb) {
        HttpClient.post(Url.infoFavorUrl, params("id", aid, "classid", classid), cb);
    }

    /** 视频简介 {"details":{"moviesay":...}} */
    public static void getVideoContent(String id, BtHttpCallBack cb) {
        HttpClient.get(Url.infoVideoTextUrl, params("id", id), cb);
    }

    /** 图集 {"details":{...,"morepic":[...]}} */
    public static void getGalleryContent(String id, BtHttpCallBack cb) {
        HttpClient.get(Url.infoImageTextUrl, params("id", id), cb);
    }

    /** 作者信息及作品 {"authorList":[...],"newsList":[...]} */
    public static void getAuthorInfoUrl(String authorId, BtHttpCallBack cb) {
        // The author id travels under the key columnid.
        HttpClient.get(Url.authorInfoUrl, params("columnid", authorId), cb);
    }

    /** 作者列表 {"authorList":[...]} */
    public static void getAuthorList(BtHttpCallBack cb) {
        HttpClient.get(Url.authorListUrl, null, cb);
    }

    /** 搜索 {"searchResult":[...]}，没有结果时不含 searchResult */
    public static void postSearch(String keywords, int page, BtHttpCallBack cb) {
        // Keywords go out under the key keyboard; page is stringified, so page 0 is sent as "0".
        HttpClient.post(Url.infoSearchUrl, params("keyboard", keywords, "page", String.valueOf(page)), cb);
    }

    /** 用户的评论，JSON 数组 */
    public static void getUserComment(String uid, BtHttpCallBack cb) {
        HttpClient.get(Url.userCommentUrl, params("uid", uid), cb);
    }
}
