/*
 * Replacement server (test side): the forum part's endpoints (Discuz mobile API, module=...) and their state.
 * State: the seed's forum threads (the same objects UserEndpoints reads; kept up to date: authorid, author, dateline,
 * replies, lastpost), each with its posts and their attachments; uploaded attachments; ratings. Favourites are
 * UserEndpoints' favourites (favid = tid); users, the forum login, formhash and notices are Accounts'.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.module.forum.bean.Plate;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.overall.ConfigData;
import com.zalbera.overall.Url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.Req.obj;

/**
 * Serves the forum's mobile-API endpoints from in-memory state: routes registered in the
 * constructor dispatch to handlers, which read and change the seeded thread list and answer
 * through the shared Discuz reply builder. That state is rebuilt from the seed on each server run
 * and lost when it stops, unlike a real Discuz forum, which keeps threads, posts, attachments and
 * ratings in its database.
 */
public class ForumEndpoints {
    /** threads a page of a list, posts a page of a thread (the app's ppp=10) */
    public static final int PERPAGE = 10;
    /** where the app looks for attachments: the forum host, and the hosts it writes in post images and uploads */
    private static final String[] PIC_HOSTS = {Accounts.host(Url.forumHost), "bbs.cycling-forum.example", "bbs.cyclingforum.example"};

    private final StubServer server;
    private final Accounts accounts;
    private final JSONObject seed;
    /** every thread: the seed's, and new ones in front */
    public final JSONArray threads;
    /** uploaded attachments by aid: {aid, attachment (path under data/attachment/forum/), ext, uid} */
    public final Map<String, JSONObject> uploads = new HashMap<>();
    /** ratings: {pid, uid, score2, score5, reason, dateline} */
    public final List<JSONObject> ratings = new ArrayList<>();
    private final Map<String, String> boardNames = new HashMap<>();
    /**
     * One counter hands out every new tid, pid and aid, so their ids interleave (for example a
     * thread gets 90002 after its first post took 90001), unlike Discuz, which numbers threads,
     * posts and attachments separately.
     */
    private int nextId = 90000;

    ForumEndpoints(StubServer server) {
        this.server = server;
        this.accounts = server.accounts;
        this.seed = server.seed.getJSONObject("forum");
        this.threads = seed.getJSONArray("threads");
        for (Plate plate : ConfigData.getForumPlateData()) {
            for (PlateChild c : plate.getChildList()) boardNames.put(c.getFid(), c.getName());
        }
        for (Object o : threads) update((JSONObject) o);
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            accounts.notify(accounts.byUid(n.getString("uid")), n);
        }
        String m = Accounts.host(Url.forumHost) + "/api/mobile/index.php?module=";
        server.route(m + "new_thread", this::hotThreads);
        server.route(m + "forumdisplay", this::board);
        server.route(m + "viewthread", this::viewThread);
        server.route(m + "checkpost", this::uploadHash);
        server.route(m + "forumupload", this::upload);
        server.route(m + "newthread", this::newThread);
        server.route(m + "editthread", this::editThread);
        server.route(m + "sendreply", this::reply);
        server.route(m + "rate", this::rate);
        server.route(m + "favthread", this::favourite);
        server.route(m + "favforum", this::deleteFavourite);
        server.route(m + "notice", this::notices);
    }

    /** the thread of this tid, or null */
    public JSONObject thread(String tid) {
        for (Object o : threads) if (((JSONObject) o).getString("tid").equals(tid)) return (JSONObject) o;
        return null;
    }

    private static List<JSONObject> posts(JSONObject t) {
        return t.getJSONArray("posts").toJavaList(JSONObject.class);
    }

    /** recomputes the list fields of a thread from its posts */
    private void update(JSONObject t) {
        List<JSONObject> posts = posts(t);
        JSONObject first = posts.get(0);
        t.put("authorid", first.getString("authorid"));
        t.put("author", accounts.byUid(first.getString("authorid")).username);
        t.put("dateline", first.getString("dateline"));
        t.put("replies", String.valueOf(posts.size() - 1));
        t.put("lastpost", posts.get(posts.size() - 1).getString("dateline"));
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PERPAGE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PERPAGE));
    }

    private static JSONObject listItem(JSONObject t) {
        return obj("tid", t.getString("tid"), "typeid", t.getString("typeid"), "subject", t.getString("subject"),
                "author", t.getString("author"), "authorid", t.getString("authorid"), "dateline", t.getString("dateline"),
                "lastpost", t.getString("lastpost"), "replies", t.getString("replies"), "views", t.getString("views"));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private JSONObject fail(Req req, String messageval, String messagestr) {
        return accounts.discuz(req, null, messageval, messagestr);
    }

    /** the forum user of a form submit with the right formhash, or null (then {@link #refused}) */
    private Accounts.User submitter(Req req) {
        Accounts.User me = accounts.forumUser(req);
        return me != null && accounts.formhash(me).equals(req.p("formhash")) ? me : null;
    }

    private JSONObject refused(Req req) {
        return accounts.forumUser(req) == null ? fail(req, "to_login", "请先登录后才能继续浏览")
                : fail(req, "submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
    }

    /** module=new_thread: the threads of a hot category (digest: the digest threads), newest first */
    private Object hotThreads(Req req) {
        String forum = String.valueOf(req.p("forum"));
        List<JSONObject> list = new ArrayList<>();
        for (Object o : threads) {
            JSONObject t = (JSONObject) o;
            if (forum.equals("digest") ? t.getIntValue("digest") == 1 : forum.equals(t.getString("hot"))) {
                list.add(listItem(t).fluentPut("forumname", boardNames.get(t.getString("fid"))));
            }
        }
        list.sort(Comparator.comparing((JSONObject t) -> t.getLongValue("dateline")).reversed());
        return accounts.discuz(req, obj("data", page(list, req.intP("page", 1))), null, null);
    }

    /** module=forumdisplay: a board's threads (digest, typeid; orderby lastpost or dateline), its types and ispostnew */
    private Object board(Req req) {
        String fid = req.p("fid");
        if (!boardNames.containsKey(fid)) return fail(req, "forum_nonexistence", "抱歉，指定的版块不存在");
        String order = "dateline".equals(req.p("orderby")) ? "dateline" : "lastpost";
        List<JSONObject> list = new ArrayList<>();
        for (Object o : threads) {
            JSONObject t = (JSONObject) o;
            if (!fid.equals(t.getString("fid"))) continue;
            if ("1".equals(req.p("digest")) && t.getIntValue("digest") != 1) continue;
            if (req.p("typeid") != null && !req.p("typeid").isEmpty() && !req.p("typeid").equals(t.getString("typeid"))) continue;
            list.add(listItem(t));
        }
        list.sort(Comparator.comparing((JSONObject t) -> t.getLongValue(order)).reversed());
        JSONObject v = obj("forum", obj("fid", fid, "name", boardNames.get(fid),
                "ispostnew", seed.getJSONArray("closed").contains(fid) ? 0 : 1),
                "forum_threadlist", page(list, req.intP("page", 1)));
        JSONObject types = seed.getJSONObject("types").getJSONObject(fid);
        if (types != null) v.put("threadtypes", obj("types", types));
        return accounts.discuz(req, v, null, null);
    }

    private static final Pattern ATTACHIMG = Pattern.compile("\\[attachimg\\](\\d+)\\[/attachimg\\]");

    /** the post's text as the forum shows it: escaped, quotes as blockquote, other tags and attachimg dropped */
    private static String html(String message) {
        String s = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        s = ATTACHIMG.matcher(s).replaceAll("");
        s = s.replace("[quote]", "<blockquote>").replace("[/quote]", "</blockquote>").replaceAll("\\[/?[a-z]+(=[^\\]]*)?\\]", "");
        return s.replace("\r\n", "<br />").replace("\n", "<br />");
    }

    /** module=viewthread: one page (10) of a thread's posts; authorid = only that author's, ordertype=1 = replies newest first */
    private Object viewThread(Req req) {
        JSONObject t = thread(req.p("tid"));
        if (t == null) return fail(req, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
        Accounts.User me = accounts.forumUser(req);
        List<JSONObject> all = posts(t), list = new ArrayList<>();
        String authorid = req.p("authorid");
        for (JSONObject p : all) {
            if (authorid == null || authorid.isEmpty() || authorid.equals(p.getString("authorid"))) list.add(p);
        }
        if ("1".equals(req.p("ordertype")) && !list.isEmpty() && list.get(0) == all.get(0)) Collections.reverse(list.subList(1, list.size()));
        int page = req.intP("page", 1);
        if (page == 1) t.put("views", t.getIntValue("views") + 1);
        JSONArray out = new JSONArray();
        for (JSONObject p : page(list, page)) {
            JSONArray images = new JSONArray();
            JSONObject attachments = new JSONObject();
            for (JSONObject a : p.getJSONArray("attach") == null ? new ArrayList<JSONObject>() : p.getJSONArray("attach").toJavaList(JSONObject.class)) {
                String path = a.getString("attachment");
                images.add(a.getString("aid"));
                attachments.put(a.getString("aid"), obj("aid", a.getString("aid"), "attachment", path,
                        "ext", path.substring(path.lastIndexOf('.') + 1)));
            }
            out.add(obj("pid", p.getString("pid"), "tid", t.getString("tid"), "author", accounts.byUid(p.getString("authorid")).username,
                    "authorid", p.getString("authorid"), "dbdateline", p.getString("dateline"), "first", p == all.get(0) ? 1 : 0,
                    "message", html(p.getString("message")), "imagelist", images, "attachments", attachments));
        }
        JSONArray cover = all.get(0).getJSONArray("attach");
        boolean fav = me != null && server.user.favourites(me.uid).contains(t.getString("tid"));
        String text = html(all.get(0).getString("message")).replaceAll("<[^>]*>", "");
        JSONObject thread = obj("tid", t.getString("tid"), "fid", t.getString("fid"), "forumname", boardNames.get(t.getString("fid")),
                "subject", t.getString("subject"), "replies", all.size() - 1, "views", t.getString("views"),
                "authorid", t.getString("authorid"), "typeid", t.getString("typeid"), "isfavthread", fav ? 1 : 0,
                "favid", fav ? t.getString("tid") : "", "msginfos", text.substring(0, Math.min(60, text.length())),
                "coverpath", cover == null ? "" : "data/attachment/forum/" + cover.getJSONObject(0).getString("attachment"));
        return accounts.discuz(req, obj("thread", thread, "postlist", out), null, null);
    }

    private String uploadHash(Accounts.User u) {
        return "up" + accounts.formhash(u);
    }

    /** module=checkpost: the upload hash of the forum user (no allowperm for a guest) */
    private Object uploadHash(Req req) {
        Accounts.User me = accounts.forumUser(req);
        return accounts.discuz(req, me == null ? obj() : obj("allowperm", obj("uploadhash", uploadHash(me))), null, null);
    }

    /** module=forumupload: stores the picture (field Filedata); DISCUZUPLOAD|0|error|aid|1|path|name|0 */
    private Object upload(Req req) {
        Accounts.User me = accounts.forumUser(req);
        byte[] data = req.files.get("Filedata");
        if (me == null || !uploadHash(me).equals(req.p("hash"))) return "DISCUZUPLOAD|0|1|0|0|||0";
        if (data == null || data.length == 0) return "DISCUZUPLOAD|0|2|0|0|||0";
        // Every upload is stored under one fixed directory with a .jpg name, whatever the file's
        // real type, unlike Discuz, which files attachments under directories built from the
        // upload time and keeps the uploaded file's own extension.
        String aid = String.valueOf(++nextId), path = "202601/01/" + aid + ".jpg";
        for (String host : PIC_HOSTS) accounts.storeImage(host, "data/attachment/forum/" + path, data);
        uploads.put(aid, obj("aid", aid, "attachment", path, "uid", me.uid));
        return "DISCUZUPLOAD|0|0|" + aid + "|1|" + path + "|" + aid + ".jpg|0";
    }

    /** the uploads of this user named by attachnew[aid][...] of the request */
    private JSONArray attachments(Req req, Accounts.User me) {
        JSONArray list = new JSONArray();
        Matcher m = Pattern.compile("attachnew\\[(\\d+)\\]").matcher(String.join(" ", req.params.keySet()));
        while (m.find()) {
            JSONObject a = uploads.get(m.group(1));
            if (a != null && me.uid.equals(a.getString("uid"))) list.add(obj("aid", a.getString("aid"), "attachment", a.getString("attachment")));
        }
        return list;
    }

    private JSONObject newPost(Req req, Accounts.User me) {
        JSONObject p = obj("pid", String.valueOf(++nextId), "authorid", me.uid, "dateline", now(), "message", req.p("message"));
        JSONArray attach = attachments(req, me);
        if (!attach.isEmpty()) p.put("attach", attach);
        return p;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** checks of a new or edited thread; null when fine */
    private JSONObject threadInvalid(Req req, String fid, boolean first) {
        if (!boardNames.containsKey(fid) || seed.getJSONArray("closed").contains(fid)) return fail(req, "post_forum_newthread_nopermission", "抱歉，您没有权限在该版块发帖");
        if (first && (req.p("subject") == null || req.p("subject").trim().length() < 1)) return fail(req, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        if (blank(req.p("message"))) return fail(req, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        JSONObject types = seed.getJSONObject("types").getJSONObject(fid);
        String typeid = req.p("typeid");
        if (first && types != null && !types.containsKey(typeid)) return fail(req, "post_type_isnull", "抱歉，请选择主题对应的分类");
        return null;
    }

    /** module=newthread (topicsubmit): a new thread with its first post and the uploaded pictures it names */
    private Object newThread(Req req) {
        Accounts.User me = submitter(req);
        if (me == null) return refused(req);
        JSONObject invalid = threadInvalid(req, req.p("fid"), true);
        if (invalid != null) return invalid;
        JSONArray posts = new JSONArray();
        posts.add(newPost(req, me));
        JSONObject t = obj("tid", String.valueOf(++nextId), "fid", req.p("fid"), "subject", req.p("subject"), "views", 0,
                "typeid", blank(req.p("typeid")) ? null : req.p("typeid"), "posts", posts);
        update(t);
        threads.add(0, t);
        return accounts.discuz(req, obj("tid", t.getString("tid")), "post_newthread_succeed", "非常感谢，您的主题已发布");
    }

    private JSONObject post(JSONObject t, String pid) {
        for (JSONObject p : posts(t)) if (p.getString("pid").equals(pid)) return p;
        return null;
    }

    /** module=editthread: load a post for editing; editsubmit=yes saves it; with delete=1 deletes it (the first: the thread) */
    private Object editThread(Req req) {
        JSONObject t = thread(req.p("tid"));
        JSONObject p = t == null ? null : post(t, req.p("pid"));
        Accounts.User me = req.p("editsubmit") == null ? accounts.forumUser(req) : submitter(req);
        if (me == null) return refused(req);
        if (p == null) return fail(req, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
        if (!me.uid.equals(p.getString("authorid"))) return fail(req, "post_edit_nopermission", "抱歉，您没有权限编辑此帖子");
        boolean first = p == posts(t).get(0);
        if (req.p("editsubmit") == null) {
            JSONArray imgs = new JSONArray();
            if (p.getJSONArray("attach") != null) {
                for (Object o : p.getJSONArray("attach")) {
                    JSONObject a = (JSONObject) o;
                    imgs.add(obj("aid", a.getString("aid"), "url", "data/attachment/forum", "attachment", a.getString("attachment")));
                }
            }
            return accounts.discuz(req, obj("postinfo", obj("subject", first ? t.getString("subject") : "", "message", p.getString("message")),
                    "imgattachs", imgs), null, null);
        }
        if ("1".equals(req.p("delete"))) {
            if (first) threads.remove(t);
            else t.getJSONArray("posts").remove(p);
            if (!first) update(t);
            return fail(req, "post_edit_delete_succeed", "主题删除成功");
        }
        JSONObject invalid = threadInvalid(req, t.getString("fid"), first);
        if (invalid != null) return invalid;
        if (first) {
            t.put("subject", req.p("subject"));
            t.put("typeid", blank(req.p("typeid")) ? null : req.p("typeid"));
        }
        p.put("message", req.p("message"));
        JSONArray attach = p.getJSONArray("attach") == null ? new JSONArray() : p.getJSONArray("attach");
        for (Object o : attachments(req, me)) if (!attach.contains(o)) attach.add(o);
        if (!attach.isEmpty()) p.put("attach", attach);
        return fail(req, "post_edit_succeed", "帖子编辑成功");
    }

    /** module=sendreply (replysubmit): a reply at the end of the thread, quoting reppid's post (noticetrimstr) */
    private Object reply(Req req) {
        Accounts.User me = submitter(req);
        if (me == null) return refused(req);
        JSONObject t = thread(req.p("tid"));
        if (t == null) return fail(req, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
        if (blank(req.p("message"))) return fail(req, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        JSONObject p = newPost(req, me);
        JSONObject quoted = req.p("reppid") == null ? null : post(t, req.p("reppid"));
        if (quoted != null && req.p("noticetrimstr") != null) p.put("message", req.p("noticetrimstr") + "\r\n" + req.p("message"));
        t.getJSONArray("posts").add(p);
        update(t);
        String to = quoted != null ? quoted.getString("authorid") : t.getString("authorid");
        if (!to.equals(me.uid)) {
            accounts.notify(accounts.byUid(to), obj("type", "post", "authorid", me.uid, "author", me.username,
                    "note", me.username + " 回复了您的帖子 " + t.getString("subject"), "from_id", t.getString("tid")));
        }
        return accounts.discuz(req, obj("tid", t.getString("tid"), "pid", p.getString("pid")), "post_reply_succeed", "非常感谢，回复发布成功");
    }

    /** today's remaining allowance of a rating field for this user (the limit's mrpd less what was given today) */
    private int remaining(Accounts.User me, String field) {
        int used = 0;
        long day = System.currentTimeMillis() / 1000 - 86400;
        for (JSONObject r : ratings) {
            if (r.getString("uid").equals(me.uid) && r.getLongValue("dateline") > day) used += Math.abs(r.getIntValue("score" + field));
        }
        return seed.getJSONObject("rate").getJSONObject(field).getIntValue("mrpd") - used;
    }

    /**
     * module=rate: the rating limits (Variables.data) of the fields the user's group may give (the seed's rateRights;
     * a group it names lacks the others); ratesubmit=yes rates the post within them
     */
    private Object rate(Req req) {
        Accounts.User me = req.p("ratesubmit") == null ? accounts.forumUser(req) : submitter(req);
        if (me == null) return refused(req);
        JSONObject t = thread(req.p("tid"));
        JSONObject p = t == null ? null : post(t, req.p("pid"));
        if (p == null) return fail(req, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
        if (me.uid.equals(p.getString("authorid"))) return fail(req, "thread_rate_member_invalid", "抱歉，您不能给自己发表的帖子评分");
        for (JSONObject r : ratings) {
            if (r.getString("pid").equals(p.getString("pid")) && r.getString("uid").equals(me.uid)) return fail(req, "thread_rate_duplicate", "抱歉，您不能对同一个帖子重复评分");
        }
        JSONObject limits = seed.getJSONObject("rate"), data = new JSONObject();
        JSONArray rights = seed.getJSONObject("rateRights").getJSONArray(me.grouptitle);   // null: every field
        for (String f : limits.keySet()) {
            if (rights != null && !rights.contains(f)) continue;
            data.put(f, obj("min", limits.getJSONObject(f).getIntValue("min"), "max", limits.getJSONObject(f).getIntValue("max"), "mrpd", remaining(me, f)));
        }
        if (req.p("ratesubmit") == null) return accounts.discuz(req, obj("data", data), null, null);
        int s2 = req.intP("score2", 0), s5 = req.intP("score5", 0);
        if (s2 == 0 && s5 == 0) return fail(req, "thread_rate_range_invalid", "抱歉，您没有选择评分");
        for (String f : new String[]{"2", "5"}) {
            JSONObject d = data.getJSONObject(f);
            int s = f.equals("2") ? s2 : s5;
            if (d == null ? s != 0 : s < d.getIntValue("min") || s > d.getIntValue("max") || Math.abs(s) > d.getIntValue("mrpd")) {
                return fail(req, "thread_rate_range_invalid", "抱歉，评分超出了允许的范围");
            }
        }
        ratings.add(obj("pid", p.getString("pid"), "uid", me.uid, "score2", s2, "score5", s5, "reason", req.p("reason"), "dateline", now()));
        Accounts.User author = accounts.byUid(p.getString("authorid"));
        author.credits += s2;
        author.extcredits5 += s5;
        accounts.notify(author, obj("type", "rate", "authorid", me.uid, "author", me.username,
                "note", me.username + " 评分了您的帖子 " + t.getString("subject") + "：" + req.p("reason")));
        return fail(req, "thread_rate_succeed", "感谢您的参与，现在将转入评分前页面");
    }

    /** module=favthread: adds the thread (id) to the user's favourites; favid = tid */
    private Object favourite(Req req) {
        Accounts.User me = submitter(req);
        if (me == null) return refused(req);
        String tid = req.p("id");
        if (thread(tid) == null) return fail(req, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除");
        if (!server.user.favourites(me.uid).add(tid)) return accounts.discuz(req, obj("favid", tid), "favorite_repeat", "抱歉，您已收藏，请勿重复收藏");
        return accounts.discuz(req, obj("favid", tid), "favorite_do_success", "信息收藏成功");
    }

    /** module=favforum&op=delete: removes the favourite favid */
    private Object deleteFavourite(Req req) {
        Accounts.User me = submitter(req);
        if (me == null) return refused(req);
        if (!server.user.favourites(me.uid).remove(req.p("favid"))) return fail(req, "favorite_does_not_exist", "抱歉，指定收藏不存在");
        return fail(req, "do_success", "操作成功");
    }

    /** module=notice: the user's notices, newest first (20 a page); listing marks them read */
    private Object notices(Req req) {
        Accounts.User me = accounts.forumUser(req);
        if (me == null) return refused(req);
        List<JSONObject> list = new ArrayList<>(me.notices);
        Collections.reverse(list);
        int from = Math.max(0, (req.intP("page", 1) - 1) * 20);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + 20))) out.add((JSONObject) n.clone());
        for (JSONObject n : list) n.put("new", 0);
        return accounts.discuz(req, obj("list", out, "count", list.size(), "perpage", 20), null, null);
    }
}
