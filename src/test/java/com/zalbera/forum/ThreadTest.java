/*
 * Tests the thread screen, with fragment(a) giving the page currently shown; loading another page
 * replaces that fragment. The first test reads pages and switches modes through the more dialog:
 * only the author, reverse order, and a jump by wheel. The other tests check the source label's
 * board link, favourites added and removed as a signed-in user or after the login screen returns a
 * result, and the QQ share's target and image.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.zalbera.R;
import com.zalbera.module.common.view.WheelView;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostFragment;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.PlateRecordUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** F6 reading a thread page by page and its board link, F7 favourites (also through the login gate), F8 sharing. */
public class ThreadTest extends ForumTestBase {

    @Test
    public void readsPagesWithPicturesAuthorOnlyReverseAndJump() throws Exception {
        // As a guest, page 1 of thread 101 has 10 posts and the title bar shows the subject.
        // Attachments in the first post are rendered as img tags under the forum's attachment
        // path.
        ForumPostActivity_ a = openThread("101");
        ForumPostFragment f = fragment(a);
        assertEquals(10, posts(f).size());
        assertEquals("千岛湖环湖骑行记录分享", ((TextView) f.getView().findViewById(R.id.bar_title)).getText().toString());
        assertTrue(posts(f).get(0).getMessage().contains(
                "<img src=\"http://bbs.cycling-forum.example/data/attachment/forum/201707/14/lake.jpg\""));

        f.onLoadMore();                                    // pull up past the end: page 2
        later(600);
        // A new page replaces the fragment, so the wait checks both that fragment(a) changed and
        // that page 2's 2 posts are there.
        waitFor("page 2", () -> fragment(a) != f && posts(fragment(a)).size() == 2);
        assertEquals("1011", posts(fragment(a)).get(0).getPid());

        ForumPostFragment f2 = fragment(a);
        f2.onClickMore();
        dialog().findViewById(R.id.justhostlayout).performClick();   // only the author's posts
        // Author-only mode keeps the single post whose getFirst() is 1.
        waitFor("the author's posts", () -> posts(f2).size() == 1 && posts(f2).get(0).getFirst() == 1);
        f2.onClickMore();
        // Tapping the item again leaves author-only mode and reloads a 10-post page whose second
        // post is 1002.
        dialog().findViewById(R.id.justhostlayout).performClick();
        waitFor("all posts", () -> posts(f2).size() == 10 && posts(f2).get(1).getPid().equals("1002"));
        dialog().findViewById(R.id.showoppssitelayout).performClick(); // newest replies first
        // In reverse order the second post of that page is 1012.
        waitFor("reverse order", () -> posts(f2).size() == 10 && posts(f2).get(1).getPid().equals("1012"));

        f2.onClickMore();
        dialog().findViewById(R.id.jumplayout).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(1);
        dialog().findViewById(R.id.common_dialog_positive).performClick();
        later(600);
        waitFor("the jump to page 2", () -> fragment(a) != f2 && posts(fragment(a)).size() == 2);
    }

    @Test
    public void sourceLabelOpensTheBoardAndRecordsItsName() throws Exception {
        // Thread 201's source label starts the board screen with fid 72 and puts 旅途故事 first in
        // PlateRecordUtil's record list.
        ForumPostActivity_ a = openThread("201");
        fragment(a).getView().findViewById(R.id.source).performClick();
        assertEquals("72", extras(next(a)).getString("fid"));
        assertEquals("旅途故事", PlateRecordUtil.getSequenceRecordList(a).get(0).getName());
    }

    @Test
    public void favouriteAndRemoveIt() throws Exception {
        signIn("rider", "ride123");
        ForumPostActivity_ a = openThread("102");
        // The same collectlayout item first adds thread 102 to uid 1's favourites and then removes
        // it, and each step is confirmed by its toast.
        fragment(a).onClickMore();
        dialog().findViewById(R.id.collectlayout).performClick();
        waitFor("the favourite", () -> "帖子收藏成功".equals(lastToast()));
        assertTrue(server.user.favourites("1").contains("102"));
        fragment(a).onClickMore();
        dialog().findViewById(R.id.collectlayout).performClick();
        waitFor("the removal", () -> "取消收藏成功".equals(lastToast()));
        assertFalse(server.user.favourites("1").contains("102"));
    }

    @Test
    public void favouriteThroughTheLoginGateIsSentWithTheSignedInUsersForm() throws Exception {
        ForumPostActivity_ a = openThread("102");
        fragment(a).onClickMore();
        dialog().findViewById(R.id.collectlayout).performClick();
        // As a guest the favourite action sends nothing and instead starts the login screen for
        // result with request code 10101.
        ShadowActivity.IntentForResult gate = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10101, gate.requestCode);
        Activity login = open(gate.intent);
        ((EditText) login.findViewById(R.id.login_username)).setText("rider");
        ((EditText) login.findViewById(R.id.login_password)).setText("ride123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the way back", login::isFinishing);
        // Delivering the login result makes the page reload. The wait ends when the fragment's
        // private formhash equals the one the login stored, so the favourite below is sent with
        // the signed-in user's form.
        result(a, gate.intent, login);
        waitFor("the page reloaded", () -> BtApplication.getInstance().getUserInfo().getFormhash()
                .equals(field(fragment(a), "formhash")));
        fragment(a).onClickMore();
        dialog().findViewById(R.id.collectlayout).performClick();
        waitFor("the favourite", () -> "帖子收藏成功".equals(lastToast()));
        assertTrue(server.user.favourites("1").contains("102"));
    }

    @Test
    public void shareToQq() throws Exception {
        ForumPostActivity_ a = openThread("201");
        fragment(a).onClickMore();
        dialog().findViewById(R.id.sharelayout).performClick();
        // Cleared first so that the assertions only see the share made by this tap.
        Tencent.lastShareToQQ = null;
        dialog().findViewById(R.id.share_qq).performClick();
        idle();
        // The share carries thread 201's web page as targetUrl and a picture address as imageUrl.
        assertEquals("http://bbs.cycling-forum.example/thread-201-1-1.html", Tencent.lastShareToQQ.getString("targetUrl"));
        assertEquals("http://bbs.ridenews.example/data/attachment/forum/201707/14/road.jpg", Tencent.lastShareToQQ.getString("imageUrl"));
    }
}
