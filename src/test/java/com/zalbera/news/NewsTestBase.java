package com.zalbera.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.zalbera.AppTestBase;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/** Opens the news screens the way the app does, and reads what they show. */
abstract class NewsTestBase extends AppTestBase {

    @Before
    public void clearToasts() throws Exception {
        toasts().clear();
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** the main screen, on its news page */
    static MainActivity_ main() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    static Fragment page(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /** the news page's channel i, selected as a swipe or a tab tap does, with its list drawn until it has loaded */
    Fragment channel(MainActivity_ main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        idle();
        Fragment f = page(pager, i);
        draw(f.getView());
        return f;
    }

    /**
     * Draws a view for a second of frames at the clock's time, as the window's frames do on a device (the list's
     * layout animation runs only while drawn); Robolectric draws no frames itself.
     */
    static void draw(View v) {
        try {
            Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(v);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
            for (int k = 0; k < 20; k++) {
                time.setLong(info, android.os.SystemClock.uptimeMillis());
                v.draw(canvas);
                later(50);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the rows of a list (without its header and footer views) */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** the texts of every TextView under root with this id (0: every TextView) */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if ((id == 0 || v.getId() == id) && v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** the row whose view with this id shows this text */
    static View row(ListView list, int id, String text) {
        for (View r : rows(list)) if (texts(r, id).contains(text)) return r;
        throw new AssertionError("no row " + text + " in " + list);
    }

    /** calls a method of a WebView's JavaScript bridge, as the page does */
    static void js(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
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
