/*
 * Exercises password login, two-step registration, the lost-password mail and the password change.
 * Each test types into the screens' fields, clicks, then polls for a toast, a finishing screen or
 * a started activity. Results are checked both in the app's session (BtApplication's login flag
 * and user info) and in the server's records. Each success path ends by checking which screen
 * starts next. Each refusal leaves the same screen open, so the test can retype and click again.
 */
package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.person.controller.PersonAlterPasswordActivity_;
import com.zalbera.module.person.controller.PersonFindPasswordActivity_;
import com.zalbera.module.person.controller.PersonFindPasswordResultActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonRegister1Activity_;
import com.zalbera.module.person.controller.PersonRegister2Activity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.Url;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import stub.server.Reply;

/** P3-P6: password login, register, lost password, password change. */
public class LoginTest extends PersonTestBase {

    /** the login screen, sent with these credentials */
    private Activity login(String name, String password) throws Exception {
        // Opens a fresh login screen on each call, with no bundle.
        Activity login = open(PersonLoginActivity_.class, null);
        type(login, R.id.login_username, name);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * A successful login finishes the login screen and starts the main screen; next fails the test
     * if any other screen was started.
     */
    private void loggedIn(Activity login) {
        waitFor("the login", login::isFinishing);
        next(login, MainActivity_.class);
    }

    @Test
    public void passwordLoginStoresTheSessionAndAWrongOneShowsTheServersMessage() throws Exception {
        // The wrong password goes first, so the refusal toast and the still-logged-out session are
        // checked before a good login.
        login("rider", "wrong1");
        waitForToast("用户名或者密码错误");
        assertFalse(BtApplication.getInstance().isLogin());
        loggedIn(login("rider", "ride123"));
        // The session holds rider's uid and name from the login reply.
        assertEquals("1", BtApplication.getInstance().getUserInfo().getUid());
        assertEquals("rider", BtApplication.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void loginWithoutANetworkSaysSoAndHidesTheLoadingDialog() throws Exception {
        // With no network the request fails. The toast must name a network error, and the loading
        // dialog must be dismissed rather than left showing.
        networkDown();
        login("rider", "ride123");
        waitForToast("网络出错了，请重新尝试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeringANewEmailEndsLoggedInAndATakenOneIsRefused() throws Exception {
        Activity step1 = open(PersonRegister1Activity_.class, null);
        // This email belongs to rider, so step 1 refuses it and stays open. The retry below
        // retypes only the email and reuses the password already in its field.
        type(step1, R.id.register_email, "rider@ridenews.example");
        type(step1, R.id.register_password, "abc12345");
        step1.findViewById(R.id.register_btn).performClick();
        waitForToast("该邮箱已被注册");

        type(step1, R.id.register_email, "newbie@ridenews.example");
        step1.findViewById(R.id.register_btn).performClick();
        // Step 2 starts only after the server accepts the email; the started intent is then opened
        // as the next screen.
        waitFor("step 2", () -> shadowOf(step1).peekNextStartedActivity() != null);
        Activity step2 = open(next(step1, PersonRegister2Activity_.class));
        // Rider's username is taken, so step 2 refuses it before the new name succeeds.
        type(step2, R.id.register_username, "rider");
        step2.findViewById(R.id.register_btn).performClick();
        waitFor("the refusal", () -> "该用户名已被使用".equals(lastToast()));
        type(step2, R.id.register_username, "newbie");
        step2.findViewById(R.id.register_btn).performClick();
        waitFor("the main screen", step2::isFinishing);
        next(step2, MainActivity_.class);
        assertTrue(BtApplication.getInstance().isLogin());
        // The new account gets uid 5, after the seeded users 1 to 4.
        assertEquals("5", BtApplication.getInstance().getUserInfo().getUid());
        // The stored password is the one typed in step 1, so step 1 carries it through to step 2.
        assertEquals("abc12345", server.accounts.byEmail("newbie@ridenews.example").password);
    }

    @Test
    public void lostPasswordSendsTheMailAndShowsTheResult() throws Exception {
        Activity find = open(PersonFindPasswordActivity_.class, null);
        type(find, R.id.email, "cyclist@ridenews.example");
        find.findViewById(R.id.find).performClick();
        // The result screen receives the email in its bundle. The server records exactly one mail,
        // to that address, and the opened result screen shows it.
        waitFor("the result screen", () -> shadowOf(find).peekNextStartedActivity() != null);
        Intent result = next(find, PersonFindPasswordResultActivity_.class);
        assertEquals("cyclist@ridenews.example", result.getBundleExtra("bundle").getString("email"));
        assertEquals("[cyclist@ridenews.example]", server.user.mails.toString());
        assertTrue(text(open(result).getWindow().getDecorView(), R.id.result).contains("cyclist@ridenews.example"));
    }

    @Test
    public void lostPasswordRequestAnsweredByAWebPageShowsTheNetworkError() throws Exception {
        // The reset endpoint answers 502 with an HTML page; the app must treat this as a network
        // error, not as a server message.
        server.route(URI.create(Url.userHost).getHost() + "/api/user/reset.json", req -> Reply.of(502, "<html>Bad Gateway</html>"));
        Activity find = open(PersonFindPasswordActivity_.class, null);
        type(find, R.id.email, "cyclist@ridenews.example");
        find.findViewById(R.id.find).performClick();
        waitForToast("网络出错了，请重新尝试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedPasswordWorksOnTheNextLoginAndTheOldOneNoLonger() throws Exception {
        signIn("tourer", "tour123");
        AppCompatActivity alter = open(PersonAlterPasswordActivity_.class, null);
        type(alter, R.id.oldpassword, "tour123");
        type(alter, R.id.newpassword1, "newtour9");
        type(alter, R.id.newpassword2, "newtour9");
        // The save button sits in the action bar's custom view, not in the layout.
        alter.getSupportActionBar().getCustomView().findViewById(R.id.save).performClick();
        // A successful change signs the user out and sends them to the login screen.
        waitFor("the login screen", alter::isFinishing);
        next(alter, PersonLoginActivity_.class);
        assertFalse(BtApplication.getInstance().isLogin());
        // The old password is refused, and the new one logs in.
        login("tourer", "tour123");
        waitForToast("用户名或者密码错误");
        loggedIn(login("tourer", "newtour9"));
    }
}
