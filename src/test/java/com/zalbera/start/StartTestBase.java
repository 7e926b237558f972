package com.zalbera.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.zalbera.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Queue;

/** Opens screens the way the app starts them, and reads the app's toasts. */
abstract class StartTestBase extends AppTestBase {

    @Before
    public void clearToasts() throws Exception {
        toasts().clear();
    }

    /** builds (create, start, resume, visible) the activity the intent names */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** the intent of the next activity that from started */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /** runs the main looper's clock ms milliseconds forward */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** the text of the newest toast still up (ToastUtil shows SuperToasts), or null */
    static String lastToast() throws Exception {
        SuperToast last = null;
        for (SuperToast t : toasts()) last = t;
        return last == null ? null : last.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Queue<SuperToast> toasts() throws Exception {
        java.lang.reflect.Method get = ManagerSuperToast.class.getDeclaredMethod("getInstance");
        get.setAccessible(true);
        Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (Queue<SuperToast>) queue.get(get.invoke(null));
    }
}
