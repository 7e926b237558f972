package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Queue;

/** Opens the person screens the way the app starts them (bundle under "bundle"), and reads the app's toasts. */
abstract class PersonTestBase extends AppTestBase {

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

    /** opens c with the bundle as the app's IntentUtil passes it (null: no extras) */
    static <T extends Activity> T open(Class<T> c, Bundle bundle) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        if (bundle != null) intent.putExtra("bundle", bundle);
        return open(intent);
    }

    /** the next activity that from started, checked to be of class c */
    static Intent next(Activity from, Class<?> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the main screen on the person tab; its view once it shows the user's profile (null: logged out) */
    View personTab(String username) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        View person = ((Fragment) main.viewPager.getAdapter().instantiateItem(main.viewPager, 2)).getView();
        if (username != null) {
            waitFor(username + " on the person tab", () -> person.findViewById(R.id.username) != null
                    && text(person, R.id.username).contains(username));
        }
        return person;
    }

    /** the texts of the toasts still up (ToastUtil shows SuperToasts) */
    static String toastTexts() throws Exception {
        StringBuilder s = new StringBuilder();
        for (SuperToast t : toasts()) s.append(t.getText()).append('\n');
        return s.toString();
    }

    void waitForToast(String text) {
        waitFor("the toast " + text, () -> {
            try {
                return toastTexts().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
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
