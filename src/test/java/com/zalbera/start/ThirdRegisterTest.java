package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.WelcomeActivity_;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonThirdRegisterActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SettingUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * S5: a QQ account that no user is linked to ends on the third-party register screen, with no loading dialog left up,
 * which registers it (a taken name is refused); if its QQ profile fails, the user is told so.
 */
public class ThirdRegisterTest extends StartTestBase {

    @After
    public void linkedAccountAgain() {
        Tencent.account = "QQ10001";
        UserInfo.failing = false;
    }

    @Test
    public void unlinkedQqAccountIsRegisteredFromItsProfile() throws Exception {
        // The assertions below treat QQ10002 as having no linked user, so its sign-in must end on
        // the register screen rather than the main screen.
        Tencent.account = "QQ10002";
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        Activity welcome = open(WelcomeActivity_.class);
        // 500 ms is the same wait WelcomePanelTest uses before it finds the login panel visible,
        // so qq_login can be clicked.
        later(500);
        welcome.findViewById(R.id.qq_login).performClick();
        // A one-element array lets the lambda keep the intent it finds, because
        // getNextStartedActivity removes it from the shadow's queue and a second call would return
        // null.
        Intent[] started = new Intent[1];
        waitFor("the register screen", () -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(PersonThirdRegisterActivity_.class.getName(), started[0].getComponent().getClassName());
        Bundle bundle = started[0].getBundleExtra("bundle");
        ThirdUserInfo user = (ThirdUserInfo) bundle.getSerializable("userinfo");
        assertEquals("qq", user.getOwner());
        assertEquals("QQ10002", user.getOwner_uid());
        // The ThirdUserInfo and a token travel inside a Bundle stored under "bundle", not as
        // top-level extras; no login has happened yet.
        assertFalse(bundle.getString("zalberaToken").isEmpty());
        assertFalse(BtApplication.getInstance().isLogin());

        Activity register = open(started[0]);
        EditText name = register.findViewById(R.id.register_username);
        // The field is expected to start filled with the QQ nickname: this text is sent again
        // after the refusal, and the final check compares the stored username with
        // Tencent.nicknameOf("QQ10002").
        String nickname = name.getText().toString();
        name.setText("rider");                                  // taken: refused with the server's message
        register.findViewById(R.id.register_btn).performClick();
        waitFor("the refusal", () -> "该用户名已被使用".equals(lastToast()));
        name.setText(nickname);
        register.findViewById(R.id.register_btn).performClick();
        // The register screen finishing itself marks success; next(register) then reads the intent
        // it started.
        waitFor("the main screen", register::isFinishing);
        assertEquals(MainActivity_.class.getName(), next(register).getComponent().getClassName());
        assertEquals(Tencent.nicknameOf("QQ10002"), BtApplication.getInstance().getUserInfo().getUsername());
        assertTrue(BtApplication.getInstance().isLogin());
    }

    @Test
    public void unlinkedQqAccountFromTheLoginScreenLeavesNoLoadingDialogUp() throws Exception {
        Tencent.account = "QQ10002";
        Activity login = open(PersonLoginActivity_.class);
        login.findViewById(R.id.qq_login).performClick();
        // peek, unlike get, leaves the intent queued, so next(login) on the line below can still
        // read it.
        waitFor("the register screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(PersonThirdRegisterActivity_.class.getName(), next(login).getComponent().getClassName());
        // The last dialog created, which the test treats as the loading dialog, must be closed by
        // the time the register screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unlinkedQqAccountWhoseProfileFailsSaysSoAndLeavesNoLoadingDialogUp() throws Exception {
        Tencent.account = "QQ10002";
        UserInfo.failing = true;
        Activity login = open(PersonLoginActivity_.class);
        login.findViewById(R.id.qq_login).performClick();
        waitFor("the failure", () -> "登录失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No screen is started after the failure; the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
