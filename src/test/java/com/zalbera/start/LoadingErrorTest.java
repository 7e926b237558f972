/*
 * Covers a thread screen's loading and error states, its close animation, and a load that must
 * survive another screen closing above it. The first test starts with the network down, waits for
 * the error layout, then starts a server and taps the error view to reload. The second holds the
 * server reply for tid 201 while a second thread screen opens and is destroyed, then releases the
 * reply.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumPostActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** S14: the loading layout, the error layout whose "tap to retry" reloads, and back closing with the slide animation. */
public class LoadingErrorTest extends StartTestBase {

    @Test
    public void errorLayoutRetriesOnceTheNetworkIsBack() throws Exception {
        networkDown();
        Bundle bundle = new Bundle();
        bundle.putString("tid", "201");
        // The thread id goes in a Bundle stored under the extra "bundle", the form
        // ForumPostActivity_ is started with in these tests.
        Activity thread = Robolectric.buildActivity(ForumPostActivity_.class, new Intent().putExtra("bundle", bundle)).setup().get();
        // The loading layout is checked right after setup, before any later step, so it must show
        // without waiting on the request.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.loading_layout).getVisibility());
        later(600);
        waitFor("the error layout", () -> thread.findViewById(R.id.error_msg) != null);
        // The click target is the parent of error_msg, and the same view must be GONE after the
        // reload.
        View error = (View) thread.findViewById(R.id.error_msg).getParent();
        assertEquals(View.GONE, thread.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.action_tip).getVisibility());

        // The new server is stored in the shared field, so the retry has something to reach.
        server = StubServer.start();                        // back again
        error.performClick();
        // The reload counts as done once bar_title exists and holds text.
        waitFor("the thread", () -> thread.findViewById(R.id.bar_title) != null
                && ((TextView) thread.findViewById(R.id.bar_title)).getText().length() > 0);
        assertEquals(View.GONE, error.getVisibility());

        thread.onBackPressed();
        assertTrue(thread.isFinishing());
        // Back must set fade_forward as the enter animation and base_slide_right_out as the exit
        // animation.
        assertEquals(R.anim.fade_forward, shadowOf(thread).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.base_slide_right_out, shadowOf(thread).getPendingTransitionExitAnimationResourceId());
    }

    /** S14: backing out of a thread page while the page below still loads: the one below still shows its thread */
    @Test
    public void closingAScreenLeavesTheLoadBelowIt() throws Exception {
        // Any request whose tid parameter is "201" is held, so the lower screen's load stays
        // pending while the other screen opens and closes.
        server.hold = req -> "201".equals(req.p("tid"));
        Bundle bundle = new Bundle();
        bundle.putString("tid", "201");
        Activity below = Robolectric.buildActivity(ForumPostActivity_.class, new Intent().putExtra("bundle", bundle)).setup().get();
        later(600);                                         // it asks for its posts, which the server holds
        Bundle other = new Bundle();
        other.putString("tid", "101");
        // The upper screen loads tid 101, which is not held.
        ActivityController<ForumPostActivity_> above = Robolectric.buildActivity(ForumPostActivity_.class, new Intent().putExtra("bundle", other)).setup();
        above.get().onBackPressed();
        // The upper screen is fully torn down before release, so the held reply arrives after
        // that; the lower screen must still fill its title.
        above.pause().stop().destroy();
        server.release();
        waitFor("the thread below", () -> below.findViewById(R.id.bar_title) != null
                && ((TextView) below.findViewById(R.id.bar_title)).getText().length() > 0);
    }
}
