/*
 * Replacement server (test side): the user server's accounts and tokens, the forum login (a cookie), the forum's
 * formhash and notices, WeChat's web API, and the images of every image host the app names.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.overall.Url;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.Req.obj;

public class Accounts {
    /** the forum login cookie's name */
    public static final String FORUM_COOKIE = "bbs_auth";

    /** One account of the user server, which is also a forum member (same uid). */
    public static class User {
        public String uid, username, email, password;
        /** the avatar's URL */
        public String avatar;
        /** registration time, epoch seconds */
        public long regdate;
        /** linked third-party accounts (null = none): QQ openid, Weibo uid, WeChat openid and unionid */
        public String qq, weibo, weixin, weixinUnion;
        /** forum profile (module=profile): 0 unknown, 1 male, 2 female; user group; residence and birth provinces */
        public int gender;
        public String grouptitle = "Member", resideprovince = "", birthprovince = "";
        /** forum credits and the coin (extcredits5) */
        public int credits, extcredits5;
        /** uids this user follows, and uids of this user's (accepted) friends; kept symmetric by the friend endpoints */
        public final Set<String> follows = new LinkedHashSet<>(), friends = new LinkedHashSet<>();
        /** forum notices to this user, oldest first (see {@link #notify}) */
        public final List<JSONObject> notices = new ArrayList<>();
    }

    /** every account, in uid order */
    public final List<User> users = new ArrayList<>();

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final String formhashKey = secret();
    private final Map<String, User> tokens = new HashMap<>(), forumSessions = new HashMap<>();
    private final Map<String, String> refreshOf = new HashMap<>();
    private final Set<String> appTokens = new HashSet<>();
    /** WeChat's side: its accounts (openid, unionid, nickname, headimgurl) and the tokens it handed out */
    private final JSONArray wechat;
    private final Map<String, JSONObject> wechatTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> imageHosts = new HashSet<>();
    private int noticeIds;

    Accounts(StubServer server) {
        this.server = server;
        for (Object o : server.seed.getJSONArray("users")) {
            users.add(((JSONObject) o).toJavaObject(User.class));
        }
        wechat = server.seed.getJSONArray("wechat");
        for (String url : new String[]{Url.forumHost, Url.userHost, Url.infoHome, Url.groupHome, Url.infoHeadIconUrl,
                Url.serverPicUrl, "http://bbs.cycling-forum.example/", "http://bbs.cyclingforum.example/",
                "http://avatars.example/", "http://wx.qlogo.cn/"}) {
            imageHosts.add(URI.create(url).getHost());
        }
        server.route(host(Url.getUserToken) + "/oauth2/token", this::token);
        server.route(host(Url.getCurrentUser) + "/api/user/current.json", this::current);
        server.route(host(Url.addTokenToForum) + "/api/ucenter_plus/ucenter_plus.php", this::forumLogin);
        server.route(host(Url.getForumUserInfo) + "/api/mobile/index.php?module=profile", this::profile);
        server.route("api.weixin.qq.com/sns/oauth2/access_token", this::wechatToken);
        server.route("api.weixin.qq.com/sns/userinfo", this::wechatUser);
    }

    static String host(String url) {
        return URI.create(url).getHost();
    }

    private String secret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public User byUid(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    public User byName(String username) {
        for (User u : users) if (u.username.equals(username)) return u;
        return null;
    }

    public User byEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** Registers a new account with the next uid; its avatar is the avatar host's default until one is stored. */
    public User add(String username, String email, String password) {
        User u = new User();
        u.uid = String.valueOf(Integer.parseInt(users.get(users.size() - 1).uid) + 1);
        u.username = username;
        u.email = email;
        u.password = password;
        u.regdate = System.currentTimeMillis() / 1000;
        u.avatar = Url.infoHeadIconUrl + u.uid;
        users.add(u);
        return u;
    }

    /** A new user access token (with its refresh token) for this user. */
    public String issueToken(User u) {
        String access = secret();
        tokens.put(access, u);
        refreshOf.put(access, secret());
        return access;
    }

    /** the user of a user access token, or null (unknown, app token or null) */
    public User userByToken(String accessToken) {
        return accessToken == null ? null : tokens.get(accessToken);
    }

    /** whether this is a token of the client-credentials grant */
    public boolean isAppToken(String accessToken) {
        return appTokens.contains(accessToken);
    }

    /** the token object of the user server's replies: {access_token, expires_in, token_type, refresh_token} */
    public JSONObject tokenJson(String accessToken) {
        return obj("access_token", accessToken, "expires_in", 3600, "token_type", "Bearer",
                "refresh_token", refreshOf.get(accessToken));
    }

    /** the user object of the user server's replies, as module/person/bean/UserInfo reads it */
    public JSONObject userJson(User u) {
        return obj("id", u.uid, "username", u.username, "email", u.email, "avatar", u.avatar, "regdate", u.regdate,
                "haspass", u.password != null, "hasQQ", u.qq != null, "hasWeibo", u.weibo != null,
                "hasWeiboMobile", u.weibo != null, "hasWeixin", u.weixin != null, "hasWeixinMobile", u.weixin != null,
                "locked", false, "enabled", true);
    }

    /** The user of the forum login cookie that ucenter_plus.php set, or null when not logged in to the forum. */
    public User forumUser(Req req) {
        String session = req.cookies.get(FORUM_COOKIE);
        return session == null ? null : forumSessions.get(session);
    }

    /** Ends the forum login of this request (forum logout); the reply should also clear the cookie: {@link #FORUM_COOKIE} + "=". */
    public void forumLogout(Req req) {
        forumSessions.remove(req.cookies.get(FORUM_COOKIE));
    }

    /** The forum's form hash of this user (null = guest): 8 hex digits, the same for the whole server run. */
    public String formhash(User u) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((formhashKey + (u == null ? "0" : u.uid)).getBytes(StandardCharsets.UTF_8));
            return String.format("%02x%02x%02x%02x", d[0], d[1], d[2], d[3]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A forum (Discuz mobile API) reply for the forum user of this request: {"Version":4, "Charset":"UTF-8",
     * "Variables":{formhash, member_uid, member_username, member_avatar, notice:{newpush, newpm, newprompt, newmypost},
     * ...variables}, "Message":{messageval, messagestr}}; "Message" only when messageval is not null.
     */
    public JSONObject discuz(Req req, JSONObject variables, String messageval, String messagestr) {
        return discuz(forumUser(req), variables, messageval, messagestr);
    }

    private JSONObject discuz(User u, JSONObject variables, String messageval, String messagestr) {
        int unread = 0, mypost = 0;
        if (u != null) {
            for (JSONObject n : u.notices) {
                if (n.getIntValue("new") == 1) {
                    unread++;
                    if ("post".equals(n.getString("type"))) mypost++;
                }
            }
        }
        JSONObject v = obj("formhash", formhash(u), "member_uid", u == null ? "0" : u.uid,
                "member_username", u == null ? "" : u.username,
                "member_avatar", u == null ? "" : Url.infoHeadIconUrl.replace("middle", "small") + u.uid,
                "notice", obj("newpush", "0", "newpm", "0", "newprompt", String.valueOf(unread), "newmypost", String.valueOf(mypost)));
        if (variables != null) v.putAll(variables);
        JSONObject reply = obj("Version", "4", "Charset", "UTF-8", "Variables", v);
        if (messageval != null) reply.put("Message", obj("messageval", messageval, "messagestr", messagestr));
        return reply;
    }

    /**
     * Adds a forum notice for a user; it counts in Variables.notice (newprompt; newmypost too for type "post") while
     * its "new" is 1. Fills in "id", "new" (1), "dateline" (epoch seconds) and "uid" when missing. The notice list
     * endpoint reads {@link User#notices} and sets "new" to 0.
     */
    public void notify(User to, JSONObject notice) {
        notice.putIfAbsent("id", String.valueOf(++noticeIds));
        notice.putIfAbsent("uid", to.uid);
        notice.putIfAbsent("new", 1);
        notice.putIfAbsent("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        to.notices.add(notice);
    }

    /** Stores an image under http://host/path (path without the leading "/") and returns that URL. */
    public String storeImage(String host, String path, byte[] data) {
        path = path.startsWith("/") ? path.substring(1) : path;
        images.put(host + "/" + path, data);
        return "http://" + host + "/" + path;
    }

    /**
     * The image at this URL: a stored one, else (on an image host) the seed image named by the last path segment;
     * avatar.php?uid= serves the image of that user's avatar URL (the default "noavatar.png" when there is none).
     */
    byte[] image(String host, String path, String uid) throws Exception {
        if (!imageHosts.contains(host)) return null;
        if (path.endsWith("/avatar.php")) {
            User u = byUid(uid);
            if (u == null || u.avatar == null || u.avatar.contains("/avatar.php")) return seedImage("noavatar.png");
            URI a = URI.create(u.avatar);
            return image(a.getHost(), a.getPath(), null);
        }
        if (images.containsKey(host + path)) return images.get(host + path);
        return seedImage(path.substring(path.lastIndexOf('/') + 1));
    }

    private static byte[] seedImage(String name) throws Exception {
        if (name.isEmpty() || name.contains("..")) return null;
        try (InputStream in = Accounts.class.getResourceAsStream("/images/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** the handler of an image request (stored or seed image), or null when there is none */
    Handler images(Req req) {
        byte[] data;
        try {
            data = image(req.host, req.path, req.p("uid"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (data == null) return null;
        String type = data.length > 3 && data[0] == (byte) 0x89 ? "image/png"
                : data.length > 3 && data[0] == (byte) 0xFF ? "image/jpeg"
                : data.length > 3 && data[0] == 'G' ? "image/gif" : "application/octet-stream";
        return r -> Reply.bytes(type, data);
    }

    /** oauth2/token: client credentials (an app token) or password grant (a user token, by username or e-mail) */
    private Object token(Req req) {
        if (!Url.client_id.equals(req.p("client_id")) || !Url.client_secret.equals(req.p("client_secret"))) {
            return Reply.of(401, obj("error", "invalid_client", "error_description", "Client authentication failed"));
        }
        String grant = String.valueOf(req.p("grant_type"));
        if (grant.equals("client_credentials")) {
            String t = secret();
            appTokens.add(t);
            return obj("access_token", t, "expires_in", 3600, "token_type", "Bearer");
        }
        User u;
        if (grant.equals("password")) {
            String name = String.valueOf(req.p("username"));
            u = byName(name) != null ? byName(name) : byEmail(name);
            if (u == null || u.password == null || !u.password.equals(req.p("password"))) {
                return Reply.of(400, obj("error", "invalid_grant", "error_description", "Invalid username and password combination"));
            }
        } else {
            return Reply.of(400, obj("error", "unsupported_grant_type", "error_description", "Grant type not supported"));
        }
        return tokenJson(issueToken(u));
    }

    private static Reply invalidToken() {
        return Reply.of(401, obj("error", "invalid_token", "error_description", "The access token provided is invalid"));
    }

    /** api/user/current.json: {user, token} of a user access token */
    private Object current(Req req) {
        User u = userByToken(req.p("access_token"));
        if (u == null) return invalidToken();
        return obj("user", userJson(u), "token", tokenJson(req.p("access_token")));
    }

    /** ucenter_plus.php: logs the user of an access token in to the forum (cookie) */
    private Object forumLogin(Req req) {
        User u = userByToken(req.p("access_token"));
        if (u == null) return Reply.of(401, discuz((User) null, null, "login_invalid", "登录失败"));
        String session = secret();
        forumSessions.put(session, u);
        return Reply.of(200, discuz(u, null, "login_succeed", "欢迎您回来，" + u.username)).cookie(FORUM_COOKIE + "=" + session);
    }

    /** module=profile: the forum profile (Variables.space) of uid, or of the forum user when uid is empty */
    private Object profile(Req req) {
        User me = forumUser(req);
        String uid = req.p("uid");
        User u = uid == null || uid.isEmpty() ? me : byUid(uid);
        if (u == null) {
            return me == null && (uid == null || uid.isEmpty())
                    ? discuz(req, null, "to_login", "请先登录后才能继续浏览")
                    : discuz(req, null, "space_does_not_exist", "抱歉，您指定的用户空间不存在");
        }
        int followers = 0;
        for (User o : users) if (o.follows.contains(u.uid)) followers++;
        JSONObject space = obj("uid", u.uid, "username", u.username,
                "avatar", Url.infoHeadIconUrl.replace("middle", "small") + u.uid, "gender", u.gender,
                "group", obj("grouptitle", u.grouptitle), "credits", u.credits, "extcredits5", u.extcredits5,
                "following", u.follows.size(), "follower", followers, "friends", u.friends.size(),
                "resideprovince", u.resideprovince, "birthprovince", u.birthprovince, "regdate", u.regdate,
                "isfollow", me != null && me.follows.contains(u.uid) ? 1 : 0,
                "isfriend", me != null && me.friends.contains(u.uid) ? 1 : 0);
        return discuz(req, obj("space", space), null, null);
    }

    private JSONObject wechatAccount(String key, String value) {
        for (Object o : wechat) if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    /** WeChat sns/oauth2/access_token: an auth code ("wxcode-" + openid, as the SDK stand-in hands out) → tokens */
    private Object wechatToken(Req req) {
        String code = String.valueOf(req.p("code"));
        JSONObject a = code.startsWith("wxcode-") ? wechatAccount("openid", code.substring(7)) : null;
        if (a == null || req.p("appid") == null || req.p("secret") == null) return obj("errcode", 40029, "errmsg", "invalid code");
        String t = secret();
        wechatTokens.put(t, a);
        return obj("access_token", t, "expires_in", 7200, "refresh_token", secret(), "openid", a.getString("openid"),
                "scope", "snsapi_userinfo", "unionid", a.getString("unionid"));
    }

    /** WeChat sns/userinfo: the profile of the token's account */
    private Object wechatUser(Req req) {
        JSONObject a = wechatTokens.get(req.p("access_token"));
        if (a == null || !a.getString("openid").equals(req.p("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential");
        return obj("openid", a.getString("openid"), "nickname", a.getString("nickname"), "sex", 1, "province", "", "city", "",
                "country", "CN", "headimgurl", a.getString("headimgurl"), "privilege", new JSONArray(), "unionid", a.getString("unionid"));
    }
}
