/* Replacement server (test side): the user part's endpoints and their state. */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.overall.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.Req.obj;

/**
 * User server: e-mail check, register, password change and reset, third-party login / register / connect /
 * disconnect. Forum: my threads, favourite threads, friends, follows, friend requests, privacy, pm setting, logout.
 * Site: feedback. State (seed key "person"): "privacy" {uid: 0..3}, "pmsetting" {uid: 1|2}, "favourites" {uid: [tid]},
 * "requests" {uid: [uids asked to be friends]}; reset mails and feedback are kept in {@link #mails} and {@link #feedback}.
 */
public class UserEndpoints {
    private static final int PERPAGE = 20;
    private final StubServer server;
    private final Accounts accounts;
    private final Map<String, Integer> privacy = new HashMap<>(), pmsetting = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>(), requests = new HashMap<>();
    /** e-mail addresses a password reset mail was sent to, in order */
    public final List<String> mails = new ArrayList<>();
    /** feedback received: {content, contact} */
    public final List<JSONObject> feedback = new ArrayList<>();

    UserEndpoints(StubServer server) {
        this.server = server;
        this.accounts = server.accounts;
        JSONObject seed = server.seed.getJSONObject("person");
        for (Map.Entry<String, Object> e : seed.getJSONObject("privacy").entrySet()) privacy.put(e.getKey(), (Integer) e.getValue());
        for (Map.Entry<String, Object> e : seed.getJSONObject("pmsetting").entrySet()) pmsetting.put(e.getKey(), (Integer) e.getValue());
        for (Map.Entry<String, Object> e : seed.getJSONObject("favourites").entrySet()) favourites(e.getKey()).addAll(((JSONArray) e.getValue()).toJavaList(String.class));
        for (Map.Entry<String, Object> e : seed.getJSONObject("requests").entrySet()) requests(e.getKey()).addAll(((JSONArray) e.getValue()).toJavaList(String.class));
        String user = Accounts.host(Url.userHost), forum = Accounts.host(Url.forumHost) + "/api/mobile/index.php?module=";
        server.route(user + "/api/user/checkemail.json", this::checkEmail);
        server.route(user + "/api/user/register.json", this::register);
        server.route(user + "/api/user/password.json", this::password);
        server.route(user + "/api/user/reset.json", this::reset);
        server.route(user + "/oauth2/login.json", this::thirdLogin);
        server.route(user + "/oauth2/register.json", this::thirdRegister);
        server.route(user + "/oauth2/connect.json", this::thirdConnect);
        server.route(user + "/oauth2/disconnect.json", this::thirdDisconnect);
        server.route(forum + "mythread", this::myThreads);
        server.route(forum + "myfavthread", this::myFavourites);
        server.route(forum + "friend_all", this::friends);
        server.route(forum + "follow", this::follows);
        server.route(forum + "editfollow", this::editFollow);
        server.route(forum + "friends", this::editFriend);
        server.route(forum + "privacy", this::privacy);
        server.route(forum + "pmsetting", this::pmsetting);
        server.route(forum + "login", this::logout);
        server.route(Accounts.host(Url.infoHome) + "/app.php?a=feedback", this::feedback);
    }

    /** the favourite thread ids of a user (the forum's favthread adds to it) */
    public Set<String> favourites(String uid) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private Set<String> requests(String uid) {
        return requests.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** the forum's threads: {tid, authorid, author, subject, dateline, replies, views} */
    private List<JSONObject> threads() {
        return server.forum.threads.toJavaList(JSONObject.class);
    }

    private static Reply error(int status, String error, String description) {
        return Reply.of(status, obj("error", error, "error_description", description));
    }

    private static JSONObject errors(String message) {
        return obj("errors", message);
    }

    private JSONObject login(Accounts.User u) {
        return obj("errors", null, "user", accounts.userJson(u), "token", accounts.tokenJson(accounts.issueToken(u)));
    }

    private Object checkEmail(Req req) {
        String email = req.p("email");
        if (email == null || !email.contains("@")) return error(400, "invalid_email", "邮箱地址格式有误");
        if (accounts.byEmail(email) != null) return error(409, "email_taken", "该邮箱已被注册");
        return obj("email", email, "available", true);
    }

    private Object register(Req req) {
        if (!accounts.isAppToken(req.p("access_token"))) return error(401, "invalid_token", "The access token provided is invalid");
        String email = req.p("email"), password = req.p("password"), username = req.p("username");
        if (email == null || accounts.byEmail(email) != null) return errors("该邮箱已被注册");
        if (username == null || username.isEmpty() || accounts.byName(username) != null) return errors("该用户名已被使用");
        if (password == null || password.length() < 6) return errors("密码为6~16位字符");
        return login(accounts.add(username, email, password));
    }

    private Object password(Req req) {
        Accounts.User u = accounts.userByToken(req.p("access_token"));
        if (u == null) return error(401, "invalid_token", "The access token provided is invalid");
        if (u.password != null && !u.password.equals(req.p("oldpassword"))) return obj("error", "invalid_password", "error_description", "原密码错误");
        String password = req.p("password");
        if (password == null || password.length() < 6) return obj("error", "invalid_password", "error_description", "新密码为6~16位字符");
        u.password = password;
        return obj("error", "success", "error_description", "修改成功");
    }

    private Object reset(Req req) {
        if (!accounts.isAppToken(req.p("access_token"))) return error(401, "invalid_token", "The access token provided is invalid");
        Accounts.User u = accounts.byEmail(String.valueOf(req.p("email")));
        if (u == null) return error(404, "email_not_found", "该邮箱未注册");
        mails.add(u.email);
        return obj("error", "success", "error_description", "重置密码邮件已发送");
    }

    private Accounts.User linked(String owner, String ownerUid) {
        if (ownerUid == null) return null;
        for (Accounts.User u : accounts.users) {
            String id = "qq".equals(owner) ? u.qq : "weibo".equals(owner) ? u.weibo : "weixin".equals(owner) ? u.weixin : null;
            if (ownerUid.equals(id)) return u;
        }
        return null;
    }

    private static void link(Accounts.User u, Req req) {
        String owner = req.p("owner"), id = req.p("owner_uid");
        if ("qq".equals(owner)) u.qq = id;
        else if ("weibo".equals(owner)) u.weibo = id;
        else if ("weixin".equals(owner)) {
            u.weixin = id;
            u.weixinUnion = req.p("unionid");
        }
    }

    private Object thirdLogin(Req req) {
        if (!accounts.isAppToken(req.p("access_token"))) return error(401, "invalid_token", "The access token provided is invalid");
        Accounts.User u = linked(req.p("owner"), req.p("owner_uid"));
        if (u == null) return error(404, "not_connected", "该账号尚未绑定");
        JSONObject reply = login(u);
        reply.remove("errors");
        return reply;
    }

    private Object thirdRegister(Req req) {
        if (!accounts.isAppToken(req.p("access_token"))) return error(401, "invalid_token", "The access token provided is invalid");
        String username = req.p("username");
        if (linked(req.p("owner"), req.p("owner_uid")) != null) return errors("该账号已绑定");
        if (username == null || username.isEmpty() || accounts.byName(username) != null) return errors("该用户名已被使用");
        Accounts.User u = accounts.add(username, null, null);
        if (req.p("avatar") != null) u.avatar = req.p("avatar");
        link(u, req);
        return login(u);
    }

    private Object thirdConnect(Req req) {
        if (!accounts.isAppToken(req.p("access_token"))) return error(401, "invalid_token", "The access token provided is invalid");
        String name = String.valueOf(req.p("username"));
        Accounts.User u = accounts.byName(name) != null ? accounts.byName(name) : accounts.byEmail(name);
        if (u == null || u.password == null || !u.password.equals(req.p("password"))) return errors("用户名或者密码错误");
        if (linked(req.p("owner"), req.p("owner_uid")) != null) return errors("该账号已绑定");
        link(u, req);
        return login(u);
    }

    private Object thirdDisconnect(Req req) {
        Accounts.User u = accounts.userByToken(req.p("access_token"));
        if (u == null) return error(401, "invalid_token", "The access token provided is invalid");
        String owner = req.p("owner");
        if (linked(owner, "qq".equals(owner) ? u.qq : "weibo".equals(owner) ? u.weibo : "weixin".equals(owner) ? u.weixin : null) != u) {
            return error(400, "not_connected", "未绑定该账号");
        }
        if ("qq".equals(owner)) u.qq = null;
        else if ("weibo".equals(owner)) u.weibo = null;
        else u.weixin = u.weixinUnion = null;
        return obj("error", "success", "error_description", "解除绑定成功");
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PERPAGE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PERPAGE));
    }

    /** the uid the request asks about: "uid" or the forum user */
    private Accounts.User subject(Req req) {
        String uid = req.p("uid");
        return uid == null || uid.isEmpty() ? accounts.forumUser(req) : accounts.byUid(uid);
    }

    private JSONObject toLogin(Req req) {
        return accounts.discuz(req, null, "to_login", "请先登录后才能继续浏览");
    }

    private Object myThreads(Req req) {
        Accounts.User u = subject(req);
        if (u == null) return toLogin(req);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : threads()) {
            if (u.uid.equals(t.getString("authorid"))) mine.add(obj("tid", t.getString("tid"), "subject", t.getString("subject"),
                    "dateline", t.getString("dateline"), "replies", t.getString("replies"), "views", t.getString("views")));
        }
        return accounts.discuz(req, obj("data", page(mine, req.intP("page", 1))), null, null);
    }

    private Object myFavourites(Req req) {
        Accounts.User u = accounts.forumUser(req);
        if (u == null) return toLogin(req);
        List<JSONObject> list = new ArrayList<>();
        for (String tid : favourites(u.uid)) {
            for (JSONObject t : threads()) {
                if (tid.equals(t.getString("tid"))) list.add(obj("favid", tid, "tid", tid, "title", t.getString("subject"),
                        "author", t.getString("author"), "dateline", t.getString("dateline"), "replies", t.getString("replies")));
            }
        }
        List<JSONObject> p = page(list, req.intP("page", 1));
        return accounts.discuz(req, obj("list", p, "count", p.size(), "perpage", PERPAGE), null, null);
    }

    private JSONObject person(Accounts.User u) {
        return obj("uid", u.uid, "username", u.username, "avatar", Url.infoHeadIconUrl + u.uid);
    }

    private Object friends(Req req) {
        Accounts.User u = subject(req), me = accounts.forumUser(req);
        if (u == null) return toLogin(req);
        int p = privacy.getOrDefault(u.uid, 0);
        boolean visible = u == me || p == 0 || (p == 1 && me != null && u.friends.contains(me.uid)) || (p == 3 && me != null);
        List<JSONObject> list = new ArrayList<>();
        if (visible) for (String f : u.friends) list.add(person(accounts.byUid(f)));
        return accounts.discuz(req, obj("list", page(list, req.intP("page", 1))), null, null);
    }

    private Object follows(Req req) {
        Accounts.User u = subject(req);
        if (u == null) return toLogin(req);
        List<JSONObject> list = new ArrayList<>();
        if ("follower".equals(req.p("do"))) {
            for (Accounts.User o : accounts.users) if (o.follows.contains(u.uid)) list.add(person(o));
        } else {
            for (String f : u.follows) list.add(person(accounts.byUid(f)));
        }
        return accounts.discuz(req, obj("data", page(list, req.intP("page", 1))), null, null);
    }

    /** the forum user of a form submit with the right formhash, or null */
    private Accounts.User submitter(Req req) {
        Accounts.User me = accounts.forumUser(req);
        return me != null && accounts.formhash(me).equals(req.p("formhash")) ? me : null;
    }

    private JSONObject refused(Req req) {
        return accounts.forumUser(req) == null ? accounts.discuz(req, null, "to_login", "请先登录后才能继续浏览")
                : accounts.discuz(req, null, "submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
    }

    private Object editFollow(Req req) {
        Accounts.User me = submitter(req), other = accounts.byUid(req.p("fuid"));
        if (me == null) return refused(req);
        if (other == null || other == me) return accounts.discuz(req, null, "follow_not_follow_self", "不能关注自己或不存在的用户");
        String op = req.p("op");
        if ("add".equals(op)) {
            if (!me.follows.add(other.uid)) return accounts.discuz(req, null, "follow_followed_ta", "您已经关注了TA");
            return accounts.discuz(req, null, "follow_add_succeed", "成功关注");
        }
        if ("del".equals(op)) {
            me.follows.remove(other.uid);
            return accounts.discuz(req, null, "follow_cancel_succeed", "取消关注成功");
        }
        other.follows.remove(me.uid);
        return accounts.discuz(req, null, "follow_remove_follower_succeed", "移除粉丝成功");
    }

    /** friend request (addsubmit: both must ask, then they are friends), or removal (op=ignore) */
    private Object editFriend(Req req) {
        Accounts.User me = submitter(req), other = accounts.byUid(req.p("uid"));
        if (me == null) return refused(req);
        if (other == null || other == me) return accounts.discuz(req, null, "friend_self_error", "不能添加自己或不存在的用户为好友");
        if ("ignore".equals(req.p("op"))) {
            me.friends.remove(other.uid);
            other.friends.remove(me.uid);
            return accounts.discuz(req, null, "do_success", "好友已删除");
        }
        if (me.friends.contains(other.uid)) return accounts.discuz(req, null, "friends_add_exist", "你们已经是好友了");
        if (requests(other.uid).remove(me.uid)) {
            me.friends.add(other.uid);
            other.friends.add(me.uid);
            return accounts.discuz(req, null, "friends_add", "你们已成为好友");
        }
        requests(me.uid).add(other.uid);
        accounts.notify(other, obj("type", "friend", "note", me.username + " 请求加您为好友", "authorid", me.uid, "author", me.username));
        return accounts.discuz(req, null, "request_has_been_sent", "好友请求已发送，请等待对方验证");
    }

    private Object privacy(Req req) {
        Accounts.User me = accounts.forumUser(req);
        if (me == null) return toLogin(req);
        if (req.p("privacysubmit") != null) {
            int v = req.intP("friend", -1);
            if (submitter(req) == null || v < 0 || v > 3) return refused(req);
            privacy.put(me.uid, v);
            return accounts.discuz(req, null, "do_success", "隐私设置已更新");
        }
        return accounts.discuz(req, obj("friend", privacy.getOrDefault(me.uid, 0)), null, null);
    }

    private Object pmsetting(Req req) {
        Accounts.User me = accounts.forumUser(req);
        if (me == null) return toLogin(req);
        if (req.p("settingsubmit") != null) {
            int v = req.intP("onlyacceptfriendpm", -1);
            if (submitter(req) == null || (v != 1 && v != 2)) return refused(req);
            pmsetting.put(me.uid, v);
            return accounts.discuz(req, null, "do_success_pm", "消息设置已更新");
        }
        return accounts.discuz(req, obj("onlyacceptfriendpm", pmsetting.getOrDefault(me.uid, 2)), null, null);
    }

    private Object logout(Req req) {
        if (!"logout".equals(req.p("action")) || submitter(req) == null) return refused(req);
        accounts.forumLogout(req);
        return Reply.of(200, accounts.discuz(req, null, "logout_succeed", "您已退出站点")).cookie(Accounts.FORUM_COOKIE + "=");
    }

    private Object feedback(Req req) {
        String content = req.p("content"), contact = req.p("contact");
        if (content == null || content.trim().isEmpty() || contact == null || contact.trim().isEmpty()) return obj("status", false);
        feedback.add(obj("content", content, "contact", contact));
        return obj("status", true);
    }
}
