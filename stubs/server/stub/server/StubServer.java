/*
 * Replacement server (test side) for the app's servers, which cannot be had here: the user server, the forum,
 * the news site and its image hosts, and WeChat's web API. One in-process HTTP server on a free port of 127.0.0.1;
 * the JVM's HTTP proxy setting points the app's fixed host names at it (its https addresses are taken as http), so
 * requests arrive with absolute URIs and are routed on the Host header and the path. State lives in memory, seeded
 * from seed.json.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.overall.Url;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class StubServer {
    /** parameters that pick an endpoint on a shared path, in the order they are tried */
    private static final String[] PICKERS = {"module", "showType", "methodType", "type", "a", "m"};

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final JSONObject seed;
    public final Accounts accounts;
    public final UserEndpoints user;
    public final NewsEndpoints news;
    public final ForumEndpoints forum;
    /** requests it accepts are answered only after release() (a slow reply, which later ones overtake) */
    public volatile Predicate<Req> hold;
    private final CountDownLatch released = new CountDownLatch(1);

    private StubServer() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        accounts = new Accounts(this);
        user = new UserEndpoints(this);
        news = new NewsEndpoints(this);
        forum = new ForumEndpoints(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a freshly seeded server and points the app's hosts at it: Url's https addresses become http ones. */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer();
        s.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        for (Field f : Url.class.getFields()) {
            Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
            if (v instanceof String && ((String) v).startsWith("https://")) f.set(null, "http://" + ((String) v).substring(8));
        }
        return s;
    }

    /** answers the held requests */
    public void release() {
        released.countDown();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** key: "host/path" (e.g. "i.ridenews.example/oauth2/token"), or "host/path?picker=value" for a shared path. */
    public void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    private Handler find(Req req) {
        String base = req.host + req.path;
        for (String p : PICKERS) {
            String v = req.p(p);
            if (v != null && routes.containsKey(base + "?" + p + "=" + v)) return routes.get(base + "?" + p + "=" + v);
        }
        if (routes.containsKey(base)) return routes.get(base);
        return accounts.images(req);
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        boolean held = false;
        try {
            Req req = new Req(ex);
            held = hold != null && hold.test(req);
            Handler h = find(req);
            Object out = h == null ? Reply.of(404, "no such endpoint: " + req.host + req.path) : h.handle(req);
            reply = out instanceof Reply ? (Reply) out
                    : out instanceof byte[] ? Reply.bytes("application/octet-stream", (byte[]) out)
                    : Reply.of(200, out instanceof String ? out : JSON.toJSONString(out));
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.of(500, e.toString());
        }
        if (held) {
            Reply later = reply;
            new Thread(() -> {
                try {
                    released.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                send(ex, later);
            }).start();
        } else {
            send(ex, reply);
        }
    }

    private static void send(HttpExchange ex, Reply reply) {
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (String c : reply.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            os.write(reply.body);
        } catch (Exception ignored) {
        }
    }
}
