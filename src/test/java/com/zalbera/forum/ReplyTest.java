/*
 * Tests replies from the thread screen. The first test writes text, takes a photo that uploads,
 * and sends. It checks that the server stores the reply as the thread's 13th post with one
 * attachment, and that handing the editor's result back shows the last page with the reply. The
 * second test checks a photo across recreation of the reply screen. The third replies to the first
 * post of page 2 and checks that the stored message quotes it and that uid 3 gets a post notice.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumCommentpostActivity_;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostFragment;
import com.zalbera.overall.BtApplication;

import org.junit.Test;

import java.util.List;

/** F9 replying to a thread with a photo (also once the screen was recreated), F10 replying to one post with a quote. */
public class ReplyTest extends ForumTestBase {

    @Test
    public void replyWithPhotoLandsOnTheLastPage() throws Exception {
        signIn("rider", "ride123");
        ForumPostActivity_ a = openThread("101");
        ForumPostFragment f = fragment(a);
        // The comment button starts the reply screen. Its intent is kept so that result() can
        // later deliver the editor's outcome to the thread screen.
        a.findViewById(R.id.comment).performClick();
        Intent started = next(a);
        ForumCommentpostActivity_ c = open(started);
        box(c, 0).setText("湖边的风景");
        takePhoto(c);
        View progress = c.findViewById(R.id.progressbar);
        waitFor("the upload", () -> progress.getVisibility() == View.GONE && server.forum.uploads.size() == 1);
        send(c);
        // The thread held 12 posts, so the reply is index 12, written by uid 1.
        waitFor("the reply", () -> posts("101").size() == 13 && c.isFinishing());
        JSONObject reply = posts("101").get(12);
        assertEquals("1", reply.getString("authorid"));
        assertTrue(reply.getString("message").startsWith("湖边的风景\r\n[attachimg]"));
        assertEquals(1, reply.getJSONArray("attach").size());
        // Delivering the result makes the thread show its last page, where the reply is the third
        // of 3 posts.
        result(a, started, c);
        waitFor("the last page", () -> posts(f).size() == 3);
        assertTrue(posts(f).get(2).getMessage().contains("湖边的风景"));
        assertTrue(posts(f).get(2).getMessage().contains("<img src=\"http://bbs.cycling-forum.example/data/attachment/forum/"));
    }

    @Test
    public void photoComesBackToARecreatedReplyScreen() throws Exception {
        signIn("rider", "ride123");
        // Supplies the same keys the thread screen puts in the bundle for a reply: fid, tid and
        // the signed-in user's form hash.
        photoAfterRecreate(ForumCommentpostActivity_.class,
                bundle("fid", "66", "tid", "102", "formhash", BtApplication.getInstance().getUserInfo().getFormhash()));
    }

    @Test
    public void replyToOnePostQuotesIt() throws Exception {
        signIn("cyclist", "cycle123");
        ForumPostActivity_ a = openThread("101");
        // The page fetch runs after a delay, so the clock is moved 600 ms before waiting for page
        // 2's 2 posts.
        fragment(a).onLoadMore();
        later(600);
        waitFor("page 2", () -> posts(fragment(a)).size() == 2);
        ForumPostFragment f2 = fragment(a);
        postMenu(f2, 0, R.id.pop_reply);                  // a reply at the top of page 2
        Intent started = next(a);
        // The reply intent carries reppid 1011, the pid of the first post on page 2.
        assertEquals("1011", extras(started).getString("reppid"));
        ForumCommentpostActivity_ c = open(started);
        box(c, 0).setText("同意");
        send(c);
        waitFor("the reply", () -> posts("101").size() == 13);
        String message = posts("101").get(12).getString("message");
        // The stored message opens with a [quote] block naming racer and ends with the new text
        // plus \r\n. The last notice of uid 3 has type post.
        assertTrue(message, message.startsWith("[quote]") && message.contains("racer") && message.endsWith("同意\r\n"));
        List<JSONObject> notices = server.accounts.byUid("3").notices;
        assertEquals("post", notices.get(notices.size() - 1).getString("type"));
    }
}
