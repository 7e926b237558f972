package com.zalbera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.forum.bean.Notice;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.HttpClient;
import com.zalbera.overall.Url;
import com.zalbera.utils.http.HttpRequestCallback;
import com.zalbera.utils.http.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.time.Duration;
import java.util.HashMap;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Base of the app's tests: a freshly seeded replacement server for each test (the JVM's HTTP proxy points the app's
 * hosts at it), a fresh request queue and cookie jar, no toasts, and waiting on Robolectric's paused main looper;
 * also opens screens the way the app starts them, and reads toasts and pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        resetHttp();
        server = StubServer.start();
    }

    @Before
    public void clearToasts() {
        toasts().clear();
    }

    @After
    public void stopServer() throws Exception {
        resetHttp();
        server.stop();
    }

    /** stops the replacement server with the proxy still pointing at its port: the network is down, nothing answers */
    protected void networkDown() {
        String port = String.valueOf(server.port());
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /** Drops HttpUtil's request queue and the cookie jar it installs, so no request or forum login outlives its test. */
    private static void resetHttp() throws Exception {
        Field instance = HttpUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object util = instance.get(null);
        if (util != null) {
            Field queue = HttpUtil.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue q = (RequestQueue) queue.get(util);
            if (q != null) {
                q.cancelAll(request -> true);
                q.stop();
            }
            instance.set(null, null);
        }
        CookieHandler.setDefault(null);
    }

    /** Idles the main looper (and sleeps 5 ms) until cond holds; fails naming what after 10 s. */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main looper (Volley replies, @UiThread calls). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper's clock ms milliseconds forward */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** builds (create, start, resume, visible) the activity the intent names, as Android would start it */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** opens c with the bundle as the app's IntentUtil passes it (null: no extras) */
    protected static <T extends Activity> T open(Class<T> c, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** the intent of the next activity that from started */
    protected static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    protected static Fragment page(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Draws v on canvas as a frame does: at the clock's time, which view animations read from the attach info.
     * Robolectric draws no frames itself.
     */
    protected static void frame(View v, Canvas canvas) {
        try {
            Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(v);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        v.draw(canvas);
    }

    /** draws v a frame every step ms of the clock for ms, as the display would (layout animations run on draws) */
    protected static void frames(View v, Canvas canvas, int ms, int step) {
        for (int t = 0; t < ms; t += step) {
            frame(v, canvas);
            later(step);
        }
    }

    /** the text of the newest toast still up (ToastUtil shows SuperToasts), or null */
    protected static String lastToast() {
        SuperToast last = null;
        for (SuperToast t : toasts()) last = t;
        return last == null ? null : last.getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected static Queue<SuperToast> toasts() {
        try {
            Method get = ManagerSuperToast.class.getDeclaredMethod("getInstance");
            get.setAccessible(true);
            Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            return (Queue<SuperToast>) queue.get(get.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a seed user in as the password login does: the password grant through HttpUtil (token, refresh token,
     * username), the profile from current.json (uid, avatar), and the forum login through HttpClient (its cookie
     * in the app's cookie jar; formhash and notice from its reply).
     */
    protected void signIn(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", Url.client_id);
        params.put("client_secret", Url.client_secret);
        params.put("username", username);
        params.put("password", password);
        String[] reply = new String[2];
        HttpUtil.getInstance().sendPostRequest("AppTestBase", Url.getUserToken, params, new HttpRequestCallback() {
            @Override
            public void onSucceed(String result) {
                reply[0] = result;
            }

            @Override
            public void onFailed(int type, String errorMsg) {
                reply[1] = errorMsg;
            }
        });
        waitFor("the token of " + username, () -> reply[0] != null || reply[1] != null);
        assertNull("password login of " + username, reply[1]);
        JSONObject token = JSON.parseObject(reply[0]);
        UserInfo info = BtApplication.getInstance().getUserInfo();
        info.setAccess_token(token.getString("access_token"));
        info.setRefresh_token(token.getString("refresh_token"));
        info.setUsername(username);

        JSONObject user = JSON.parseObject(call(false, Url.getCurrentUser, token.getString("access_token"))).getJSONObject("user");
        info.setUid(user.getString("id"));
        info.setAvatar(user.getString("avatar"));

        JSONObject variables = JSON.parseObject(call(true, Url.addTokenToForum, token.getString("access_token"))).getJSONObject("Variables");
        info.setFormhash(variables.getString("formhash"));
        info.setNotice(variables.getObject("notice", Notice.class));
    }

    /** one request with access_token through HttpClient; its reply body (fails when it fails) */
    private String call(boolean post, String url, String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        String[] reply = new String[2];
        BtHttpCallBack callBack = new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                reply[0] = data;
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                reply[1] = msg;
            }
        };
        if (post) HttpClient.post(url, params, callBack);
        else HttpClient.get(url, params, callBack);
        waitFor(url, () -> reply[0] != null || reply[1] != null);
        assertNull(url, reply[1]);
        return reply[0];
    }
}
