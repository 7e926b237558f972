package com.zalbera.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalbera.AppTestBase;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Opens the news screens the way the app does, and reads what they show. */
abstract class NewsTestBase extends AppTestBase {

    @Before
    public void hideGuide() {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
    }

    /** the main screen, on its news page */
    static MainActivity_ main() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /**
     * the news page's channel i, selected as a swipe or a tab tap does, with its list drawn for a second of frames
     * (its layout animation runs only while drawn)
     */
    Fragment channel(MainActivity_ main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        idle();
        Fragment f = page(pager, i);
        frames(f.getView(), new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), 1000, 50);
        return f;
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
}
