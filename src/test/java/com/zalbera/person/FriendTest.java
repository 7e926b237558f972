/*
 * Drives the friend-list screen and another user's profile screen, then checks both what the
 * screens show and what the server's account records hold afterwards. Most tests sign in as rider
 * (uid 1), open a screen with a bundle from the helpers below, and poll with waitFor until the
 * asynchronous load lands before clicking. Follow and unfollow go through a popup or the profile's
 * buttons. The assertions read server.accounts, so a change that only appears on screen does not
 * pass. Some tests reroute one server endpoint or take the network down first to reach the error
 * paths.
 */
package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalbera.R;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.person.adapter.FriendsAdapter;
import com.zalbera.module.person.controller.PersonFriendDataActivity_;
import com.zalbera.module.person.controller.PersonFriendListActivity_;
import com.zalbera.module.person.controller.PersonIssueActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import stub.server.Accounts;

/** P8 and P9: my lists and removing from them; another user's profile, follow and friend; the rules they rest on. */
public class FriendTest extends PersonTestBase {

    /**
     * Builds the list screen's bundle. A null uid leaves the key out, which these tests use for
     * the signed-in user's own lists. Type 1 is the following list, the same type the person tab's
     * following count sends.
     */
    private static Bundle bundle(String uid, int type) {
        Bundle b = new Bundle();
        if (uid != null) b.putString("uid", uid);
        b.putInt("type", type);
        return b;
    }

    /**
     * Profile screen for the user with this uid; only the uid key is set.
     */
    private static Activity profile(String uid) throws Exception {
        Bundle b = new Bundle();
        b.putString("uid", uid);
        return open(PersonFriendDataActivity_.class, b);
    }

    @Test
    public void myFollowingListShowsTheFollowedUserAndUnfollowRemovesIt() throws Exception {
        signIn("rider", "ride123");
        Activity a = open(PersonFriendListActivity_.class, bundle(null, 1));
        ListView list = a.findViewById(R.id.contentlist);
        FriendsAdapter adapter = (FriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Both checks are needed. The adapter count shows the data arrived, and a child count
        // above one shows the list has laid out views, so the row fetched by getChildAt below
        // exists.
        waitFor("my following", () -> adapter.getCount() == 1 && list.getChildCount() > 1);
        assertEquals("我的关注", ((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getTitle());
        // Rider's only followed user on the server is uid 2.
        assertEquals("2", adapter.getItem(0).getUid());
        // The first row after the header views is that user; its edit button opens a popup whose
        // action is unfollow.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.friend_edit).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("取消关注", text(pop.getContentView(), R.id.pop_edit));
        pop.getContentView().findViewById(R.id.pop_edit).performClick();
        // Once the last followed user is gone, the list shows its empty message instead of rows.
        waitFor("the empty list", () -> a.findViewById(R.id.error_msg) != null);
        assertEquals("您还没有任何关注", text(a.getWindow().getDecorView(), R.id.error_msg));
        assertTrue(server.accounts.byUid("1").follows.isEmpty());
    }

    @Test
    public void afterARemovalAtTheEndOfTheListTheNextPagesLoadAgain() throws Exception {
        Accounts.User rider = server.accounts.byUid("1");
        // Rider now follows 25 users: the seeded one plus fan0 to fan23.
        for (int i = 0; i < 24; i++) rider.follows.add(server.accounts.add("fan" + i, null, null).uid);
        signIn("rider", "ride123");
        Activity a = open(PersonFriendListActivity_.class, bundle(null, 1));
        XListView list = a.findViewById(R.id.contentlist);
        FriendsAdapter adapter = (FriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Traced: page 1 loads 20 rows, the first footer click brings the total to 25, and a
        // second click finds nothing more, after which the footer drops its click listener.
        waitFor("page 1", () -> adapter.getCount() == 20 && list.getChildCount() > 1);
        list.getmFooterView().performClick();
        waitFor("page 2", () -> adapter.getCount() == 25);
        list.getmFooterView().performClick();
        waitFor("the end of the list", () -> !list.getmFooterView().hasOnClickListeners());
        // Unfollowing the first row leaves 24 on the server. The list reloads from page 1 (20
        // rows), and its footer works again, reaching 24 instead of staying at the end.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.friend_edit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_edit).performClick();
        waitFor("page 1 again", () -> adapter.getCount() == 20);
        list.getmFooterView().performClick();
        waitFor("page 2 again", () -> adapter.getCount() == 24);
    }

    @Test
    public void anotherUsersProfileIsFollowedAndFriended() throws Exception {
        signIn("rider", "ride123");
        // Uid 4 is tourer.
        Activity a = profile("4");
        waitFor("tourer", () -> text(a.getWindow().getDecorView(), R.id.username).contains("tourer"));
        a.findViewById(R.id.add_follow).performClick();
        // The follow button's label changes once the server accepts the follow, and the server
        // record must then show rider following 4.
        waitFor("已关注", () -> "已关注".equals(text(a.getWindow().getDecorView(), R.id.add_follow)));
        assertTrue(server.accounts.byUid("1").follows.contains("4"));
        a.findViewById(R.id.add_friend).performClick();
        waitForToast("你们已成为好友");
        assertTrue(server.accounts.byUid("4").friends.contains("1"));

        a.findViewById(R.id.show_all_comment).performClick();
        // Show-all opens that user's posts screen with ismine false and position 1. Reading ismine
        // with default true proves the key is actually set.
        Bundle comments = next(a, PersonIssueActivity_.class).getBundleExtra("bundle");
        assertFalse(comments.getBoolean("ismine", true));
        assertEquals(1, comments.getInt("position"));
    }

    @Test
    public void followAndFriendDoNothingWhenTheProfileFailedToLoad() throws Exception {
        signIn("rider", "ride123");
        // With the network down the profile load fails; the wait is for its loading dialog to
        // close.
        networkDown();
        Activity a = profile("4");
        waitFor("the failed profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.add_follow).performClick();
        a.findViewById(R.id.add_friend).performClick();
        // After a failed load, neither button opens a dialog or starts a screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anEmptyReplyToAFollowIsAServerError() throws Exception {
        // The follow endpoint answers with an empty body. The screen must report a server error,
        // close its dialog and keep the not-yet-followed label.
        server.route(URI.create(Url.forumHost).getHost() + "/api/mobile/index.php?module=editfollow", req -> "");
        signIn("rider", "ride123");
        Activity a = profile("4");
        waitFor("tourer", () -> text(a.getWindow().getDecorView(), R.id.username).contains("tourer"));
        a.findViewById(R.id.add_follow).performClick();
        waitForToast(a.getString(R.string.server_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加关注", text(a.getWindow().getDecorView(), R.id.add_follow));
    }

    @Test
    public void loadedProfileShowsNoLoadingText() throws Exception {
        Activity a = profile("4");
        waitFor("tourer", () -> text(a.getWindow().getDecorView(), R.id.username).contains("tourer"));
        assertFalse(a.findViewById(R.id.loading_layout).isShown());
    }

    @Test
    public void hiddenFriendListAndAWrongFormhashAreRefused() throws Exception {
        signIn("rider", "ride123");
        // Type 0 with uid 2 asks for cyclist's friend list, which the server refuses, so the
        // empty-list message shows with its own text.
        Activity list = open(PersonFriendListActivity_.class, bundle("2", 0));
        waitFor("the empty list", () -> list.findViewById(R.id.error_msg) != null);
        assertEquals("无权查看或者TA还没有任何好友", text(list.getWindow().getDecorView(), R.id.error_msg));

        Activity a = profile("3");
        waitFor("racer", () -> text(a.getWindow().getDecorView(), R.id.username).contains("racer"));
        // Replaces the signed-in user's formhash with a wrong value, so the follow fails the
        // server's form check and rider's follows stay unchanged.
        BtApplication.getInstance().getUserInfo().setFormhash("00000000");
        a.findViewById(R.id.add_follow).performClick();
        waitForToast("表单验证串不符");
        assertFalse(server.accounts.byUid("1").follows.contains("3"));
    }
}
