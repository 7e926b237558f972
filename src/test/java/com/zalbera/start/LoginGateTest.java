/*
 * Checks the sign-in gate while logged out, from two actions. The main screen's issue button
 * starts the login screen and shows the login_tip toast. A thread's favourite action starts the
 * login screen for result with request code 10101. Signing in on that screen must finish it with
 * RESULT_OK and leave the application logged in.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** S13: an action that needs sign-in opens the login screen ("please log in first"); a for-result caller gets the user back. */
public class LoginGateTest extends StartTestBase {

    @Test
    public void signInActionsOpenTheLoginScreenAndForResultCallersGetTheUserBack() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class);
        main.findViewById(R.id.issue).performClick();          // new thread, on the forum tab
        // This is a plain start, so it is read from the started intents and not from the
        // for-result list.
        assertEquals(PersonLoginActivity_.class.getName(), next(main).getComponent().getClassName());
        assertEquals(main.getString(R.string.login_tip), lastToast());

        Bundle bundle = new Bundle();
        bundle.putString("tid", "201");
        Activity thread = Robolectric.buildActivity(ForumPostActivity_.class, new Intent().putExtra("bundle", bundle)).setup().get();
        later(600);
        // The thread's title must be shown before the more button is used.
        waitFor("the thread", () -> thread.findViewById(R.id.bar_title) != null
                && ((TextView) thread.findViewById(R.id.bar_title)).getText().length() > 0);
        // The more button opens a dialog, and its collectlayout view is the favourite action.
        thread.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collectlayout).performClick();   // favourite
        // The favourite start must appear in the for-result list with request code 10101.
        ShadowActivity.IntentForResult login = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(10101, login.requestCode);

        // The login screen is built from that exact intent, so it runs as the for-result target.
        Activity loginScreen = open(login.intent);
        ((EditText) loginScreen.findViewById(R.id.login_username)).setText("rider");
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("ride123");
        loginScreen.findViewById(R.id.login_btn).performClick();
        // Finishing is the sign that the login reply was handled, and the result code is read only
        // after it.
        waitFor("the way back", loginScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
        assertTrue(BtApplication.getInstance().isLogin());
    }
}
