/*
 * Covers the notification screen. For rider, one notice is listed, and opening the list brings
 * both the app's notice count and the server's new flag to 0. A first load made with the network
 * down shows an error layout, and tapping it reloads once a fresh stub server runs and the user
 * has signed in.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumNotifyActivity_;
import com.zalbera.overall.BtApplication;

import org.junit.Test;

import stub.server.StubServer;

/** F15 the forum notifications: listed newest first, then no longer counted on the badge; a failed load is retried. */
public class NotifyTest extends ForumTestBase {

    @Test
    public void noticesAreListedAndTheCountIsCleared() throws Exception {
        signIn("rider", "ride123");
        assertEquals(1, BtApplication.getInstance().getUserInfo().getNotice().getMessageNum());
        ForumNotifyActivity_ n = open(ForumNotifyActivity_.class, null);
        ListView list = (ListView) n.findViewById(R.id.listview);
        waitFor("the notices", () -> rows(list) == 1);
        // The adapter builds the first row past the headers directly, so its text is read without
        // laying out the list.
        TextView note = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.notify_note);
        assertEquals("cyclist 回复了您的帖子 新手求助：第一辆车怎么选？", note.getText().toString());
        // Listing the notices zeroes the badge count in UserInfo and sets new to 0 on the notice
        // stored for uid 1.
        assertEquals(0, BtApplication.getInstance().getUserInfo().getNotice().getMessageNum());
        assertEquals(0, server.accounts.byUid("1").notices.get(0).getIntValue("new"));
    }

    @Test
    public void retryLoadsTheNoticesOnceTheNetworkIsBack() throws Exception {
        networkDown();
        ForumNotifyActivity_ n = open(ForumNotifyActivity_.class, null);
        waitFor("the error layout", () -> n.findViewById(R.id.error_msg) != null);
        // A fresh stub server replaces the one taken down. Signing in only now means the retry
        // loads rider's notices.
        server = StubServer.start();
        signIn("rider", "ride123");
        ((View) n.findViewById(R.id.error_msg).getParent()).performClick();
        ListView list = (ListView) n.findViewById(R.id.listview);
        waitFor("the notices", () -> rows(list) == 1);
    }
}
