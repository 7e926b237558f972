/*
 * Signs in through the QQ, Weibo and WeChat buttons from the welcome panel, the login screen and
 * the person tab. Each path must end with a main-screen start, the login_success toast and the
 * expected username logged in. WeChat goes through WXEntryActivity, opened from the intent its
 * button started. Two tests make the server fail the WeChat profile or the token request and
 * expect that entry screen to close with its dialog hidden. assertLoggedInOnMain reads the next
 * start of the given screen, so it runs only after the wait on that screen.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.WelcomeActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.Url;
import com.zalbera.utils.SettingUtil;
import com.zalbera.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import stub.server.Reply;

/**
 * S4: sign-in through the QQ, Weibo and WeChat stand-ins (their default accounts are linked to rider, cyclist and
 * racer), from the welcome panel, the login screen and the person tab; each ends logged in on the main screen, which
 * an open main screen is brought forward as. A WeChat sign-in that fails on the way closes its entry screen.
 */
public class ThirdLoginTest extends StartTestBase {

    /**
     * Runs before each test, so every screen opened here sees the guide flag already set.
     */
    @Before
    public void guideSeen() {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
    }

    @Test
    public void qqFromTheWelcomePanelEndsOnTheMainScreenWithTheUsersName() throws Exception {
        Activity welcome = open(WelcomeActivity_.class);
        later(500);
        welcome.findViewById(R.id.qq_login).performClick();
        // The main start and the toast are read only after the welcome screen is finishing.
        waitFor("the main screen", welcome::isFinishing);
        // The returned main intent is opened so that its person tab can be checked for rider.
        MainActivity_ main = open(assertLoggedInOnMain(welcome, "rider"));
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        View person = page(main.viewPager, 2).getView();
        waitFor("rider on the person tab", () -> person.findViewById(R.id.username) != null
                && text(person, R.id.username).contains("rider"));
    }

    @Test
    public void weiboFromTheLoginScreen() throws Exception {
        Activity login = open(PersonLoginActivity_.class);
        login.findViewById(R.id.weibo_login).performClick();
        waitFor("the main screen", login::isFinishing);
        assertLoggedInOnMain(login, "cyclist");
    }

    @Test
    public void weChatFromThePersonTab() throws Exception {
        MainActivity_ main = open(MainActivity_.class);
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        View person = page(main.viewPager, 2).getView();
        person.findViewById(R.id.wechat_login).performClick();
        // idle runs before the WeChat entry intent is taken with next.
        idle();
        Activity entry = open(next(main));
        // The class is compared exactly, so the intent must resolve to WXEntryActivity itself.
        assertEquals(WXEntryActivity.class, entry.getClass());
        waitFor("the main screen", entry::isFinishing);
        assertLoggedInOnMain(entry, "racer");
    }

    @Test
    public void weChatProfileErrorClosesTheEntryScreen() throws Exception {
        // Every profile request gets a JSON body with errcode 42001 in place of a profile.
        server.route("api.weixin.qq.com/sns/userinfo", req -> "{\"errcode\":42001,\"errmsg\":\"access_token expired\"}");
        Activity entry = weChatEntryFromTheLoginScreen();
        waitFor("the entry screen to close", entry::isFinishing);
        // After the entry screen closes, the latest dialog must be hidden and nobody may be logged
        // in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BtApplication.getInstance().isLogin());
    }

    @Test
    public void weChatSignInWithoutAnAppTokenClosesTheEntryScreen() throws Exception {
        // The route uses the host of Url.getUserAuthorize plus "/oauth2/token", so it follows
        // whatever host that url holds. It replies 503 with an empty body.
        server.route(URI.create(Url.getUserAuthorize).getHost() + "/oauth2/token", req -> Reply.of(503, ""));
        Activity entry = weChatEntryFromTheLoginScreen();
        waitFor("the entry screen to close", entry::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This failure must end with the "登录失败" toast.
        assertEquals("登录失败", lastToast());
    }

    /** the WeChat entry screen that the stand-in opens for a sign-in from the login screen */
    private Activity weChatEntryFromTheLoginScreen() throws Exception {
        // Shared by both failure tests, so each one starts from the login screen's WeChat button.
        Activity login = open(PersonLoginActivity_.class);
        login.findViewById(R.id.wechat_login).performClick();
        idle();
        return open(next(login));
    }

    @Test
    public void qqFromThePersonTabBringsTheOpenMainScreenForward() throws Exception {
        MainActivity_ main = open(MainActivity_.class);
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        page(main.viewPager, 2).getView().findViewById(R.id.qq_login).performClick();
        // The wait here is on a queued start rather than on finishing, since the open main screen
        // itself issues the start.
        waitFor("the main screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent again = assertLoggedInOnMain(main, "rider");
        // The resolved main activity must have the singleTask launch mode, which brings an
        // existing task's instance forward instead of stacking a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().resolveActivity(again, 0).activityInfo.launchMode);
    }

    /** the intent of the main screen that from started */
    private Intent assertLoggedInOnMain(Activity from, String username) throws Exception {
        // Takes the start queued on from, so from must be the screen that started the main screen.
        Intent main = next(from);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals(from.getString(R.string.login_success), lastToast());
        assertEquals(username, BtApplication.getInstance().getUserInfo().getUsername());
        assertEquals(true, BtApplication.getInstance().isLogin());
        return main;
    }
}
