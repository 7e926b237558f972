/*
 * Covers the person screens reached from the profile: a user's posts and comments, favourites,
 * feedback, about, and binding a third-party login to an existing account. Pager screens are read
 * through list, which picks a page's fragment and waits until its list has an adapter with rows.
 * The adapter helper unwraps the header wrapper, so counts and getView leave out header and footer
 * views. Rows are built directly with getView to read their texts, and clicks are checked by the
 * intent they start. Two tests reroute one server endpoint to force a failure path.
 */
package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.WebViewActivity_;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.module.person.controller.PersonAboutActivity_;
import com.zalbera.module.person.controller.PersonCollectActivity_;
import com.zalbera.module.person.controller.PersonConnectThirdActivity_;
import com.zalbera.module.person.controller.PersonContactActivity_;
import com.zalbera.module.person.controller.PersonFeedBackActivity_;
import com.zalbera.module.person.controller.PersonIssueActivity_;
import com.zalbera.module.person.controller.PersonThirdRegisterActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;

import org.junit.Test;

import java.net.URI;
import java.util.LinkedHashSet;

/** P10-P14 and S16: posts and comments of a user, favourites, feedback, about, binding a third-party login, the web page. */
public class MoreTest extends PersonTestBase {

    /** the list of page i of the pager, once it has rows */
    private ListView list(Activity a, int i) {
        // The pager's fragment for page i; its view and its list's adapter may not exist yet,
        // hence the wait.
        ViewPager pager = a.findViewById(R.id.viewpager);
        Fragment f = page(pager, i);
        // Polls until the fragment has a view, its list has an adapter, and the wrapped adapter
        // has at least one row.
        waitFor("page " + i, () -> f.getView() != null && adapter(f.getView().findViewById(R.id.listview)) != null
                && adapter(f.getView().findViewById(R.id.listview)).getCount() > 0);
        return f.getView().findViewById(R.id.listview);
    }

    private static ListAdapter adapter(ListView list) {
        // These lists have header or footer views, so their adapter is a HeaderViewListAdapter. It
        // is null before the fragment sets one, and list's wait relies on that.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void postsAndCommentsOfMeAndOfAnotherUser() throws Exception {
        signIn("rider", "ride123");
        Activity mine = open(PersonIssueActivity_.class, null);
        ListView posts = list(mine, 0);
        // Rider has 2 posts, and the first row's message starts with the post prefix.
        assertEquals(2, adapter(posts).getCount());
        assertTrue(text(adapter(posts).getView(0, null, null), R.id.issue_msg).startsWith("我发布了贴子"));
        // Item position 1 opens the thread with tid 102.
        posts.performItemClick(null, 1, 0);
        assertEquals("102", next(mine, ForumPostActivity_.class).getBundleExtra("bundle").getString("tid"));

        // The same bundle shape the profile's show-all button sends: another user's uid, ismine
        // false, position 1.
        Bundle b = new Bundle();
        b.putString("uid", "3");
        b.putBoolean("ismine", false);
        b.putInt("position", 1);
        Activity racer = open(PersonIssueActivity_.class, b);
        assertEquals("TA的发布", ((AppCompatActivity) racer).getSupportActionBar().getTitle());
        // On another user's screen, the title and the comment rows use the TA wording. Page 1
        // holds racer's comments, and page 0 holds racer's 7 posts.
        assertTrue(text(adapter(list(racer, 1)).getView(0, null, null), R.id.issue_title).startsWith("TA评论了文章《"));
        assertEquals(7, adapter(list(racer, 0)).getCount());
    }

    @Test
    public void myFavouriteThreadsAndArticles() throws Exception {
        signIn("rider", "ride123");
        // Adds article 1001 to rider's favourites before the screen loads, creating rider's set if
        // there is none.
        server.news.favourites.computeIfAbsent("1", k -> new LinkedHashSet<>()).add("1001");
        Activity a = open(PersonCollectActivity_.class, null);
        ListView threads = list(a, 0);
        // Page 0 lists 2 favourite threads, and item 1 opens tid 101; page 1 lists only the added
        // article.
        assertEquals(2, adapter(threads).getCount());
        threads.performItemClick(null, 1, 0);
        assertEquals("101", next(a, ForumPostActivity_.class).getBundleExtra("bundle").getString("tid"));
        assertEquals(1, adapter(list(a, 1)).getCount());
    }

    @Test
    public void myPostsAndThreadFavouritesShowTheirDate() throws Exception {
        signIn("rider", "ride123");
        // A four-digit year, two-digit month and day, then hour and minute.
        String date = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";
        assertTrue(text(adapter(list(open(PersonIssueActivity_.class, null), 0)).getView(0, null, null), R.id.issue_time).matches(date));
        assertTrue(text(adapter(list(open(PersonCollectActivity_.class, null), 0)).getView(0, null, null), R.id.issue_time).matches(date));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        AppCompatActivity a = open(PersonFeedBackActivity_.class, null);
        type(a, R.id.feedback_content, "希望增加夜间模式");
        type(a, R.id.feedback_contact, "me@ridenews.example");
        a.getSupportActionBar().getCustomView().findViewById(R.id.commit).performClick();
        waitFor("the feedback", a::isFinishing);
        // The server keeps each feedback as a JSON object; the first one must hold the typed
        // content.
        assertEquals("希望增加夜间模式", server.user.feedback.get(0).getString("content"));
    }

    @Test
    public void feedbackReplyWithoutAStatusIsAFailure() throws Exception {
        // The feedback reply has a msg but no status field; the screen must show the failure toast
        // and stay open.
        server.route(URI.create(Url.infoHome).getHost() + "/app.php?a=feedback", req -> "{\"msg\":\"ok\"}");
        AppCompatActivity a = open(PersonFeedBackActivity_.class, null);
        type(a, R.id.feedback_content, "希望增加夜间模式");
        type(a, R.id.feedback_contact, "me@ridenews.example");
        a.getSupportActionBar().getCustomView().findViewById(R.id.commit).performClick();
        waitForToast(a.getString(R.string.feedback_fail));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionContactAndAgreement() throws Exception {
        Activity a = open(PersonAboutActivity_.class, null);
        assertTrue(text(a.getWindow().getDecorView(), R.id.version_info).startsWith("版本 "));
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 2, 0);
        next(a, PersonContactActivity_.class);
        a.findViewById(R.id.jump_protocol).performClick();
        // The agreement link opens the web screen with its title set, and that screen loads
        // Url.userProtocol.
        AppCompatActivity web = open(next(a, WebViewActivity_.class));
        assertEquals("用户协议", web.getSupportActionBar().getTitle());
        assertEquals(Url.userProtocol, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void unlinkedWeiboAccountIsBoundToAnExistingAccount() throws Exception {
        // A one-element array lets the callback hand the token back; the wait below spins until it
        // is set.
        String[] token = new String[1];
        UserApi.getAllowToken(new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                token[0] = JSON.parseObject(data).getString("access_token");
            }
        });
        waitFor("the app token", () -> token[0] != null);
        // A weibo user not yet linked to any account, passed together with the app token the
        // register screen reads.
        ThirdUserInfo user = new ThirdUserInfo();
        user.setOwner("weibo");
        user.setOwner_uid("5999");
        user.setOwner_token("wb-token");
        user.setUsername("wb-rider");
        Bundle b = new Bundle();
        b.putSerializable("userinfo", user);
        b.putString("zalberaToken", token[0]);
        Activity register = open(PersonThirdRegisterActivity_.class, b);
        // Bind leads to the connect screen, which takes an existing account's name and password.
        register.findViewById(R.id.bind_account).performClick();
        Activity bind = open(next(register, PersonConnectThirdActivity_.class));
        type(bind, R.id.login_username, "rider");
        type(bind, R.id.login_password, "wrong1");
        bind.findViewById(R.id.login_btn).performClick();
        // The wrong password is refused and the screen stays open, so only the password is
        // retyped.
        waitFor("the refusal", () -> "用户名或者密码错误".equals(lastToast()));
        type(bind, R.id.login_password, "ride123");
        bind.findViewById(R.id.login_btn).performClick();
        waitFor("the main screen", bind::isFinishing);
        next(bind, MainActivity_.class);
        // Rider's server account now carries the weibo uid, and the session belongs to rider, uid
        // 1.
        assertEquals("5999", server.accounts.byUid("1").weibo);
        assertEquals("1", BtApplication.getInstance().getUserInfo().getUid());
    }
}
