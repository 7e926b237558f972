package com.zalbera.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.github.johnpersano.supertoasts.SuperToast;
import com.zalbera.AppTestBase;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the person screens the way the app starts them (bundle under "bundle"), and reads the app's toasts. */
abstract class PersonTestBase extends AppTestBase {

    @Before
    public void hideGuide() {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
    }

    /** the next activity that from started, checked to be of class c */
    static Intent next(Activity from, Class<?> c) {
        Intent intent = next(from);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** the main screen on the person tab; its view once it shows the user's profile (null: logged out) */
    View personTab(String username) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        View person = page(main.viewPager, 2).getView();
        if (username != null) {
            waitFor(username + " on the person tab", () -> person.findViewById(R.id.username) != null
                    && text(person, R.id.username).contains(username));
        }
        return person;
    }

    /** the texts of the toasts still up (ToastUtil shows SuperToasts) */
    static String toastTexts() {
        StringBuilder s = new StringBuilder();
        for (SuperToast t : toasts()) s.append(t.getText()).append('\n');
        return s.toString();
    }

    void waitForToast(String text) {
        waitFor("the toast " + text, () -> toastTexts().contains(text));
    }
}
