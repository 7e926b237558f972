/*
 * Tests editing and deleting one's own forum posts: each test signs in a seed user, opens a
 * thread, works a post's popup menu, then checks the editor's boxes and the thread and posts
 * stored on the replacement server. An edit goes through the editor activity the menu starts,
 * while a deletion happens in place and reloads the page.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostFragment;
import com.zalbera.module.forum.controller.IssuePostActivity_;

import org.junit.Test;

/** F12 editing one's own thread or reply, F13 deleting one's own post. */
public class EditTest extends ForumTestBase {

    /**
     * Picks edit from the post's popup menu and opens the editor it starts; waiting until the
     * first box holds firstText marks the post as loaded.
     */
    private IssuePostActivity_ edit(ForumPostActivity_ a, int post, String firstText) throws Exception {
        postMenu(fragment(a), post, R.id.pop_edit);
        IssuePostActivity_ e = open(next(a));
        waitFor("the post to edit", () -> box(e, 0) != null && box(e, 0).getText().toString().equals(firstText));
        return e;
    }

    @Test
    public void editThreadWhoseTextEndsWithAPicture() throws Exception {
        signIn("racer", "race123");
        IssuePostActivity_ e = edit(openThread("201"), 0, "川藏线骑行游记（上）");
        ViewGroup content = (ViewGroup) e.findViewById(R.id.content_layout);
        assertEquals(4, content.getChildCount());             // title, text, picture, the text after it
        assertEquals("从成都出发。\r\n", box(e, 1).getText().toString());
        assertTrue(content.getChildAt(2) instanceof FrameLayout);
        // The picture is followed by an empty text box, so text can still go after it.
        assertEquals("", box(e, 3).getText().toString());
        box(e, 0).setText("川藏线骑行游记（上篇，已更新）");
        box(e, 1).setText("从成都出发，第一天到雅安。");
        send(e);
        waitFor("the saved thread", () -> e.isFinishing());
        assertEquals("川藏线骑行游记（上篇，已更新）", thread("201").getString("subject"));
        // The new text is saved ahead of the picture's attachment tag, so the picture is kept.
        assertTrue(posts("201").get(0).getString("message").startsWith("从成都出发，第一天到雅安。\r\n[attachimg]50002[/attachimg]"));
    }

    @Test
    public void publishingAThreadThatFailedToLoadAsksForATitle() throws Exception {
        signIn("racer", "race123");
        ForumPostActivity_ a = openThread("201");
        // The network goes down after the thread loads, so the editor's own load of the post fails
        // and leaves it with no title.
        networkDown();
        postMenu(fragment(a), 0, R.id.pop_edit);
        IssuePostActivity_ e = open(next(a));
        waitFor("the failed load", () -> field(e, "loadingDialog") != null && !((Dialog) field(e, "loadingDialog")).isShowing());
        send(e);
        assertEquals(e.getString(R.string.title_not_standard), lastToast());
    }

    @Test
    public void editReplyThenDeleteIt() throws Exception {
        signIn("rider", "ride123");
        ForumPostActivity_ a = openThread("101");
        ForumPostFragment f = fragment(a);
        postMenu(f, 1, R.id.pop_edit);
        Intent started = next(a);
        IssuePostActivity_ e = open(started);
        // A reply's editor has no title box, so box 0 holds the reply text.
        waitFor("the reply to edit", () -> box(e, 0) != null && box(e, 0).getText().toString().equals("回复第1楼"));
        box(e, 0).setText("回复第1楼（改）");
        send(e);
        waitFor("the saved reply", () -> e.isFinishing());
        // The server stores the text with a trailing CRLF.
        assertEquals("回复第1楼（改）\r\n", posts("101").get(1).getString("message"));
        // Hands the editor's result back to the thread screen, which then reloads the page.
        result(a, started, e);
        waitFor("the page again", () -> posts(f).size() == 10 && posts(f).get(1).getMessage().startsWith("回复第1楼（改）"));

        postMenu(f, 1, R.id.pop_delete);
        // Thread 101 drops from 12 posts to 11; the screen stays open, and page 1 reloads with
        // post 1003 moved up to index 1.
        waitFor("the deletion", () -> posts("101").size() == 11);
        assertFalse(a.isFinishing());
        waitFor("page 1 again", () -> posts(f).size() == 10 && posts(f).get(1).getPid().equals("1003"));
    }

    @Test
    public void deletingTheTopReplyOfPage2KeepsTheThread() throws Exception {
        signIn("racer", "race123");
        ForumPostActivity_ a = openThread("101");
        fragment(a).onLoadMore();
        later(600);
        waitFor("page 2", () -> posts(fragment(a)).size() == 2);
        // The fragment now holds only page 2's two posts, so index 0 is that page's top reply.
        postMenu(fragment(a), 0, R.id.pop_delete);
        waitFor("the deletion", () -> posts("101").size() == 11);
        assertFalse(a.isFinishing());
        assertTrue(thread("101") != null);
    }
}
