/*
 * Checks the welcome screen's login panel. A logged-out first start shows it, and its register,
 * login and skip buttons each start their screen. A logged-in start hides the panel and goes
 * straight to the main screen.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.WelcomeActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonRegister1Activity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** S3: the welcome login panel of a first start, logged out: register, login and skip (sign-in buttons: ThirdLoginTest). */
public class WelcomePanelTest extends StartTestBase {

    @Test
    public void panelOffersRegisterLoginAndSkip() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        Activity welcome = open(WelcomeActivity_.class);
        later(500);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());

        // The three clicks run in turn on one welcome activity, and each started intent is read
        // right after its click. Finishing is checked only after skip, the last click.
        welcome.findViewById(R.id.btn_register).performClick();
        assertEquals(PersonRegister1Activity_.class.getName(), next(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.btn_login).performClick();
        assertEquals(PersonLoginActivity_.class.getName(), next(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.welcome_not_login).performClick();
        assertEquals(MainActivity_.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** a logged-in user gets no panel: the main screen follows the splash */
    @Test
    public void loggedInStartSkipsThePanel() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        // Signing in before the welcome screen opens means the screen sees a logged-in user from
        // its first frame.
        signIn("rider", "ride123");
        Activity welcome = open(WelcomeActivity_.class);
        // 2000 ms here, against 500 ms when the panel is expected, gives the splash time to move
        // on to the main screen by itself.
        later(2000);
        // GONE, not merely invisible: the panel takes no space and never shows for a logged-in
        // user.
        assertEquals(View.GONE, welcome.findViewById(R.id.login_layout).getVisibility());
        assertEquals(MainActivity_.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
