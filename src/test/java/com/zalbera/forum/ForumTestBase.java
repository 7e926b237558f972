package com.zalbera.forum;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.zalbera.AppTestBase;
import com.zalbera.module.forum.bean.Post;
import com.zalbera.module.forum.controller.ForumPostActivity;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Queue;

/** Opens the forum's screens as the app does (bundle under "bundle"), and reads lists, toasts and the server's state. */
abstract class ForumTestBase extends AppTestBase {

    @Before
    public void clearToasts() throws Exception {
        toasts().clear();
    }

    static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    static <T extends Activity> T open(Class<T> c, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** builds the activity that the intent names, as Android would start it */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    static Bundle extras(Intent intent) {
        return intent.getBundleExtra("bundle");
    }

    /** runs the main looper's clock ms milliseconds forward */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Fragment page(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /** the list's rows without its header and footer */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** the field of an object (or of one of its classes), read by name */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** opens a thread as a list tap does and waits for its first page (fetched 500 ms after the views are bound) */
    ForumPostActivity_ openThread(String tid) throws Exception {
        ForumPostActivity_ a = open(ForumPostActivity_.class, bundle("tid", tid, "forumName", "车友杂谈"));
        later(600);
        waitFor("page 1 of thread " + tid, () -> !posts(fragment(a)).isEmpty());
        return a;
    }

    static ForumPostFragment fragment(ForumPostActivity a) {
        try {
            return field(a, "currentFragment");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Post> posts(ForumPostFragment f) {
        try {
            return field(f, "postList");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the first view under root showing this text */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    JSONObject thread(String tid) {
        return server.forum.thread(tid);
    }

    List<JSONObject> posts(String tid) {
        return thread(tid).getJSONArray("posts").toJavaList(JSONObject.class);
    }

    static String lastToast() throws Exception {
        SuperToast last = null;
        for (SuperToast t : toasts()) last = t;
        return last == null ? null : last.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Queue<SuperToast> toasts() throws Exception {
        Method get = ManagerSuperToast.class.getDeclaredMethod("getInstance");
        get.setAccessible(true);
        Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (Queue<SuperToast>) queue.get(get.invoke(null));
    }
}
