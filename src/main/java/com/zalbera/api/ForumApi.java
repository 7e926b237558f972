/*
 * Wraps each forum endpoint as a static call that builds a parameter map and hands it, with the
 * endpoint from Url, to HttpClient's get, post or upload. Every call wraps its callback with
 * forumReply. Each successful reply is therefore scanned for Variables.formhash and
 * Variables.notice, and both are stored on the application's UserInfo before the caller's callback
 * sees the raw text. params drops null values, so optional arguments such as authorid or typeid
 * are left out of the request. postParams adds one attachment key per uploaded image id on top of
 * that. The formhash refreshed here is what UserApi's formhash() reads back.
 */
package com.zalbera.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.forum.bean.Notice;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.HttpClient;
import com.zalbera.overall.Url;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛接口. Every call goes through HttpClient, so the forum login cookie goes along.
 */
public class ForumApi {

	/**
	 * 登录后把用户的access_token交给论坛，论坛以cookie保持登录
	 */
	public static void addTokenToForum(String access_token, BtHttpCallBack callBack) {
		// The token is posted, not sent in the query. The reply goes through forumReply like any
		// other, so a formhash in it is stored right away.
		HttpClient.post(Url.addTokenToForum, params("access_token", access_token), forumReply(callBack));
	}

	/**
	 * 论坛首页某一分类的热帖
	 */
	public static void getForumHostHomeList(String forum, int page, BtHttpCallBack callBack) {
		// page becomes its decimal string, and a null forum is not sent at all.
		HttpClient.get(Url.getForumHostHomeList, params("forum", forum, "page", String.valueOf(page)), forumReply(callBack));
	}

	/**
	 * 版块的帖子列表，也带版块的发帖权限和主题分类
	 */
	public static void getForumPostList(String fid, String filter, String orderby, int page, String digest, String typeid, BtHttpCallBack callBack) {
		// Any of filter, orderby, digest or typeid left null is omitted, so only the filters the
		// caller sets go out.
		HttpClient.get(Url.getForumPostList, params("fid", fid, "filter", filter, "orderby", orderby, "page", String.valueOf(page), "digest", digest, "typeid", typeid), forumReply(callBack));
	}

	/**
	 * 帖子的一页回帖; authorid不为空时只看该作者, isOppssite为倒序
	 */
	public static void getPostInformation(String tid, int page, String authorid, boolean isOppssite, BtHttpCallBack callBack) {
		// ordertype is "1" when isOppssite is true and "2" otherwise. A null authorid is dropped
		// by params, so no author filter is sent.
		HttpClient.get(Url.getForumPost, params("tid", tid, "page", String.valueOf(page), "authorid", authorid, "ordertype", isOppssite ? "1" : "2"), forumReply(callBack));
	}

	public static void deletePost(String formhash, String fid, String tid, String pid, BtHttpCallBack callBack) {
		// Sends formhash alongside fid, tid and pid, which together name the post.
		HttpClient.post(Url.deletePost, params("formhash", formhash, "fid", fid, "tid", tid, "pid", pid), forumReply(callBack));
	}

	public static void collectPost(String tid, String formhash, BtHttpCallBack callBack) {
		// The thread id goes out under the key id, not tid.
		HttpClient.post(Url.collectPost, params("id", tid, "formhash", formhash), forumReply(callBack));
	}

	public static void deleteCollect(String favid, String formhash, BtHttpCallBack callBack) {
		// Takes a favid rather than a tid.
		HttpClient.post(Url.deleteCollect, params("favid", favid, "formhash", formhash), forumReply(callBack));
	}

	public static void issuePost(String fid, String subject, String message, String formhash, String typeid, List<String> aids, BtHttpCallBack callBack) {
		// postParams adds an attachnew entry for each id in aids, binding those uploaded images to
		// the new thread; a null aids adds none.
		HttpClient.post(Url.issuePost, postParams(aids, "fid", fid, "subject", subject, "message", message, "formhash", formhash, "typeid", typeid), forumReply(callBack));
	}

	public static void editPost(String fid, String tid, String pid, String subject, String message, String formhash, String typeid, List<String> aids, BtHttpCallBack callBack) {
		// Same parameter set as issuePost, plus tid and pid to select the post being edited.
		HttpClient.post(Url.editPost, postParams(aids, "fid", fid, "tid", tid, "pid", pid, "subject", subject, "message", message, "formhash", formhash, "typeid", typeid), forumReply(callBack));
	}

	/**
	 * 读取要编辑的帖子
	 */
	public static void getEditPostInfo(String fid, String tid, String pid, BtHttpCallBack callBack) {
		HttpClient.get(Url.getEditPostInfo, params("fid", fid, "tid", tid, "pid", pid), forumReply(callBack));
	}

	public static void replyPost(String fid, String tid, String message, String formhash, List<String> aids, BtHttpCallBack callBack) {
		// Replies to the thread itself; replyFloor posts to the same endpoint with reppid and
		// noticetrimstr added.
		HttpClient.post(Url.replyPost, postParams(aids, "fid", fid, "tid", tid, "message", message, "formhash", formhash), forumReply(callBack));
	}

	/**
	 * 回复某一楼, noticetrimstr为引用
	 */
	public static void replyFloor(String fid, String tid, String reppid, String message, String noticetrimstr, String formhash, List<String> aids, BtHttpCallBack callBack) {
		// Shares Url.replyPost with replyPost. Only the extra reppid and noticetrimstr keys set it
		// apart as a reply to one floor.
		HttpClient.post(Url.replyPost, postParams(aids, "fid", fid, "tid", tid, "reppid", reppid, "message", message, "noticetrimstr", noticetrimstr, "formhash", formhash), forumReply(callBack));
	}

	/**
	 * 评分的范围
	 */
	public static void getRateScope(String tid, String pid, BtHttpCallBack callBack) {
		HttpClient.get(Url.getRateScore, params("tid", tid, "pid", pid), forumReply(callBack));
	}

	/**
	 * 评分: score为威望(score2), coin为金币(score5)
	 */
	public static void markPost(String tid, String pid, String reason, int score, int coin, String formhash, BtHttpCallBack callBack) {
		// Both amounts are sent as decimal strings, so a negative int such as -1 goes out as "-1".
		HttpClient.post(Url.markPost, params("tid", tid, "pid", pid, "reason", reason, "score2", String.valueOf(score), "score5", String.valueOf(coin), "formhash", formhash), forumReply(callBack));
	}

	public static void getForumNotice(int page, BtHttpCallBack callBack) {
		HttpClient.get(Url.getForumNotice, params("page", String.valueOf(page)), forumReply(callBack));
	}

	public static void getUploadHash(BtHttpCallBack callBack) {
		HttpClient.get(Url.getUploadHash, null, forumReply(callBack));
	}

	/**
	 * 上传图片, 回复为纯文本: DISCUZUPLOAD|0|错误码|aid|...|路径
	 */
	public static void uploadForumPic(String uploadHash, String filePath, BtHttpCallBack callBack) throws FileNotFoundException {
		// Checked up front so a missing path throws FileNotFoundException to the caller
		// synchronously instead of reaching HttpClient.
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException(filePath);
		}
		// The file goes in the multipart field Filedata. The plain-text reply still passes through
		// forumReply, whose JSON parse fails and is swallowed, so the caller receives the text
		// unchanged.
		HttpClient.upload(Url.uploadForumPic, params("hash", uploadHash), "Filedata", file, forumReply(callBack));
	}

	/**
	 * Wraps the callback of a forum request: a reply's Variables.formhash and Variables.notice go into
	 * the user's UserInfo before the caller reads the reply. Every forum request goes through it
	 * (UserApi's forum requests too).
	 */
	public static BtHttpCallBack forumReply(final BtHttpCallBack callBack) {
		// Every method except onSucceed only forwards to callBack, so start, failure, finish and
		// progress reach the caller unchanged.
		return new BtHttpCallBack() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSucceed(String data) {
				try {
					// JSON.parseObject fails on non-JSON text, and getJSONObject returns null when
					// Variables is absent. In either case the next line throws and the catch below
					// skips straight to the forward.
					JSONObject variables = JSON.parseObject(data).getJSONObject("Variables");
					UserInfo userInfo = BtApplication.getInstance().getUserInfo();
					// An empty or missing formhash keeps the previous one, so a reply without a
					// form token does not wipe the stored value.
					if (variables.getString("formhash") != null && !variables.getString("formhash").equals("")) {
						userInfo.setFormhash(variables.getString("formhash"));
					}
					// The stored notice is replaced only when the reply carries one.
					if (variables.getJSONObject("notice") != null) {
						userInfo.setNotice(variables.getObject("notice", Notice.class));
					}
				} catch (Exception e) {
					// not a forum JSON reply (e.g. the upload's plain text)
				}
				// Outside the try, so the caller gets data even when parsing failed, and it comes
				// only after UserInfo has been updated.
				callBack.onSucceed(data);
			}

			@Override
			public void onFailed(Throwable throwable, String msg) {
				callBack.onFailed(throwable, msg);
			}

			@Override
			public void onFinish() {
				callBack.onFinish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				callBack.onProgress(bytesWritten, totalSize);
			}
		};
	}

	/**
	 * 请求参数, 值为null的不发
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new HashMap<>();
		// Walks key/value pairs two at a time; an odd number of arguments makes keyValues[i + 1]
		// run past the end and throw. A null value drops its key, e.g. params("fid", "2",
		// "typeid", null) gives {fid=2}.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return params;
	}

	/**
	 * 发帖和回帖的参数, 上传的图片以attachnew[aid][description]绑定
	 */
	private static Map<String, String> postParams(List<String> aids, String... keyValues) {
		Map<String, String> params = params(keyValues);
		if (aids != null) {
			for (String aid : aids) {
				// Each aid becomes a key like attachnew[15][description] with an empty value.
				// Duplicate ids in aids collapse into one map entry.
				params.put("attachnew[" + aid + "][description]", "");
			}
		}
		return params;
	}
}
