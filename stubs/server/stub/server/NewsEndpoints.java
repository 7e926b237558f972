/*
 * Replacement server (test side): the news part's endpoints and their state (seed key "news"): articles, videos and
 * galleries per channel, banners, comments and their likes, article likes, favourites, subjects, authors, search.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.overall.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static stub.server.Req.obj;

public class NewsEndpoints {
    static final int PAGE_SIZE = 5;
    /** fields kept out of list rows (detail-only) */
    private static final String[] DETAIL_ONLY = {"newstext", "writer", "titleurl", "picsay", "morepic"};

    private final StubServer server;
    /** every item, newest first */
    public final List<JSONObject> items = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    private final JSONArray banners, authors;
    /** the subjects, a page at a time */
    public final JSONArray subjects;
    /** favourite article ids per uid */
    public final Map<String, Set<String>> favourites = new HashMap<>();
    /** "aid|client" of article likes and "plid|client" of comment likes */
    private final Set<String> likes = new HashSet<>();
    private int nextPlid;

    NewsEndpoints(StubServer server) {
        this.server = server;
        JSONObject seed = server.seed.getJSONObject("news");
        for (Object o : seed.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            item.putIfAbsent("ids", item.getString("id"));
            items.add(item);
        }
        items.sort((a, b) -> b.getString("newstime").compareTo(a.getString("newstime")));
        for (Object o : seed.getJSONArray("comments")) {
            comments.add((JSONObject) o);
            nextPlid = Math.max(nextPlid, ((JSONObject) o).getIntValue("plid"));
        }
        banners = seed.getJSONArray("banners");
        subjects = seed.getJSONArray("subjects");
        authors = seed.getJSONArray("authors");
        String www = Accounts.host(Url.infoHome) + "/app.php";
        for (String list : new String[]{"newsList", "pictureList", "videoList"}) {
            server.route(www + "?showType=" + list, this::list);
        }
        server.route(Accounts.host(Url.picsPlayUrl) + "/api/hb", req -> obj("list", banners));
        server.route(www + "?a=render", this::detail);
        server.route(www + "?methodType=getArticleComment", req -> commentsWhere(c -> c.getString("aid").equals(req.p("id"))));
        server.route(www + "?methodType=getUserComment", req -> commentsWhere(c -> c.getString("userid").equals(req.p("uid"))));
        server.route(www + "?methodType=addArticleComment", this::addComment);
        server.route(www + "?methodType=votecomment", this::voteComment);
        server.route(Accounts.host(Url.infoFavorUrl) + "/do/digg", this::digg);
        server.route(www + "?a=setMemberFavor", this::favour);
        server.route(www + "?showType=specialList", req -> page(subjects, req.intP("page", 1)));
        server.route(www + "?a=getSpeciallistByZtId", req -> obj("newsList", rows(i -> req.p("ztid") != null && req.p("ztid").equals(i.getString("ztid")))));
        server.route(www + "?type=authorColumnNewsList", this::author);
        server.route(www + "?type=authorList", req -> obj("authorList", authors));
        server.route(www + "?a=search", this::search);
    }

    public JSONObject item(String id) {
        for (JSONObject i : items) if (i.getString("id").equals(id)) return i;
        return null;
    }

    private static JSONObject row(JSONObject item) {
        JSONObject r = new JSONObject(true);
        r.putAll(item);
        for (String k : DETAIL_ONLY) r.remove(k);
        return r;
    }

    private JSONArray rows(Predicate<JSONObject> which) {
        JSONArray a = new JSONArray();
        for (JSONObject i : items) if (which.test(i)) a.add(row(i));
        return a;
    }

    private static JSONArray page(List<?> all, int page) {
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) a.add(all.get(i));
        return a;
    }

    /** a channel's items, newest first; channel 1 (newest) holds every channel except the gallery */
    private Object list(Req req) {
        String classid = req.p("classid");
        return obj("list", page(rows(i -> "1".equals(classid) ? !"119".equals(i.getString("classid"))
                : i.getString("classid").equals(classid)), req.intP("page", 1)));
    }

    /** an article, video or gallery (a=render&id=); each read counts a click */
    private Object detail(Req req) {
        JSONObject item = item(req.p("id"));
        if (item == null) return Reply.of(404, obj("error", "no such article"));
        item.put("onclick", String.valueOf(item.getIntValue("onclick") + 1));
        JSONObject d = new JSONObject(true);
        d.putAll(item);
        JSONArray pics = JSONArray.parseArray(item.getString("titlepic"));
        d.put("titlepic", pics == null || pics.isEmpty() ? "" : pics.getString(0));
        return obj("details", d);
    }

    private JSONArray commentsWhere(Predicate<JSONObject> which) {
        JSONArray a = new JSONArray();
        for (JSONObject c : comments) {
            if (!which.test(c)) continue;
            JSONObject item = item(c.getString("aid"));
            JSONObject out = (JSONObject) c.clone();
            out.put("articleTitle", item == null ? "" : item.getString("title"));
            a.add(out);
        }
        return a;
    }

    /** a new top comment of the token's user; the reply is an array holding it */
    private Object addComment(Req req) {
        Accounts.User u = server.accounts.userByToken(req.p("access_token"));
        if (u == null) return Reply.of(401, obj("code", "40001", "message", "请先登录"));
        JSONObject item = item(req.p("id"));
        String text = req.p("saytext");
        if (item == null || text == null || text.trim().isEmpty()) return Reply.of(400, obj("code", "40000", "message", "评论失败"));
        JSONObject c = obj("aid", item.getString("id"), "classid", item.getString("classid"), "plid", String.valueOf(++nextPlid),
                "userid", u.uid, "username", u.username, "saytime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "zcnum", "0", "saytext", text, "topid", "0");
        comments.add(c);
        item.put("plnum", String.valueOf(item.getIntValue("plnum") + 1));
        return new JSONArray(List.of(c));
    }

    /**
     * Who likes: the forum user of the request, else this client's "news_client" cookie (issued on its first like).
     * Returns {client, cookie to set or null}.
     */
    private String[] client(Req req) {
        Accounts.User u = server.accounts.forumUser(req);
        if (u != null) return new String[]{"u" + u.uid, null};
        String c = req.cookies.get("news_client");
        if (c != null) return new String[]{c, null};
        c = UUID.randomUUID().toString();
        return new String[]{c, "news_client=" + c};
    }

    private static Reply reply(Object body, String cookie) {
        Reply r = Reply.of(200, body);
        return cookie == null ? r : r.cookie(cookie);
    }

    /** likes a comment once per client: {code, zcnum, fdnum, plid}; code 20000 counted, 20001 already liked */
    private Object voteComment(Req req) {
        JSONObject c = null;
        for (JSONObject x : comments) if (x.getString("plid").equals(req.p("plid"))) c = x;
        if (c == null) return Reply.of(404, obj("code", "40400", "message", "no such comment"));
        String[] who = client(req);
        boolean fresh = likes.add("c" + c.getString("plid") + "|" + who[0]);
        if (fresh) c.put("zcnum", String.valueOf(c.getIntValue("zcnum") + 1));
        return reply(obj("code", fresh ? "20000" : "20001", "zcnum", c.getString("zcnum"), "fdnum", "0", "plid", c.getString("plid")), who[1]);
    }

    /** likes an article once per client: {"status":"true"} counted, "false" already liked */
    private Object digg(Req req) {
        JSONObject item = item(req.p("id"));
        if (item == null) return Reply.of(404, obj("status", "false"));
        String[] who = client(req);
        boolean fresh = likes.add("a" + item.getString("id") + "|" + who[0]);
        if (fresh) item.put("diggtop", String.valueOf(item.getIntValue("diggtop") + 1));
        return reply(obj("status", String.valueOf(fresh), "diggtop", item.getString("diggtop")), who[1]);
    }

    /** favourites of the token's user: action sync (the list), add or delete; code 20000 on success */
    private Object favour(Req req) {
        Accounts.User u = server.accounts.userByToken(req.p("access_token"));
        if (u == null) return obj("code", "40001", "message", "请先登录");
        Set<String> mine = favourites.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
        String id = req.p("id");
        switch (String.valueOf(req.p("action"))) {
            case "sync":
                return obj("code", "20000", "favorList", rows(i -> mine.contains(i.getString("id"))));
            case "add":
                return obj("code", item(id) != null && mine.add(id) ? "20000" : "20002");
            case "delete":
                return obj("code", mine.remove(id) ? "20000" : "20003");
            default:
                return obj("code", "40000", "message", "unknown action");
        }
    }

    private Object author(Req req) {
        JSONArray list = new JSONArray();
        for (Object a : authors) if (((JSONObject) a).getString("columnid").equals(req.p("columnid"))) list.add(a);
        return obj("authorList", list, "newsList", list.isEmpty() ? new JSONArray() : rows(i -> req.p("columnid").equals(i.getString("columnid"))));
    }

    /** items whose title holds the keyword, a page at a time; no "searchResult" when the page is empty */
    private Object search(Req req) {
        String key = req.p("keyboard");
        JSONArray found = page(rows(i -> key != null && !key.isEmpty() && i.getString("title").contains(key)), req.intP("page", 1));
        return found.isEmpty() ? new JSONObject() : obj("searchResult", found);
    }
}
