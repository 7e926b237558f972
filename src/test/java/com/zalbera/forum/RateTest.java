/*
 * Tests rating a post from a thread page. openRating picks pop_mark in post 0's menu, opens the
 * rating screen from the started intent, and waits until the ww_tip limits text is filled. The
 * tests then tap the add buttons, send, and check the ratings, credits and toast on the stub
 * server. A rating outside the range, or sent with the form hash of a page read as a guest, is
 * refused and nothing is stored.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.forum.controller.ForumMarkPostActivity_;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;

import org.junit.Test;

/** F11 rating a post, inside the limits (of the types the user may give); outside them, or with a stale form, it is refused. */
public class RateTest extends ForumTestBase {

    /**
     * The limits text is filled from the server's answer, so waiting for it ensures the screen
     * knows its range before any tap.
     */
    private ForumMarkPostActivity_ openRating(ForumPostActivity_ a, int post) throws Exception {
        postMenu(fragment(a), post, R.id.pop_mark);
        ForumMarkPostActivity_ m = open(next(a));
        waitFor("the limits", () -> ((TextView) m.findViewById(R.id.ww_tip)).getText().length() > 0);
        return m;
    }

    @Test
    public void ratingInsideTheLimitsIsStored() throws Exception {
        signIn("rider", "ride123");
        ForumMarkPostActivity_ m = openRating(openThread("101"), 0);
        // The range is -2 ~ 2 with 10 left today. Three taps on ww_add stop at 2 and one on bb_add
        // gives 1, so the stored rating has score2 2 and score5 1, and uid 2's credits go from 80
        // to 82.
        assertEquals("范围 -2 ~ 2，今日还剩 10", ((TextView) m.findViewById(R.id.ww_tip)).getText().toString());
        for (int i = 0; i < 3; i++) m.findViewById(R.id.ww_add).performClick();     // stops at the maximum
        m.findViewById(R.id.bb_add).performClick();
        send(m);
        waitFor("the rating", () -> m.isFinishing());
        assertEquals(1, server.forum.ratings.size());
        assertEquals(2, server.forum.ratings.get(0).getIntValue("score2"));
        assertEquals(1, server.forum.ratings.get(0).getIntValue("score5"));
        assertEquals(80 + 2, server.accounts.byUid("2").credits);
        assertEquals("评分成功", lastToast());
    }

    @Test
    public void userWithoutRightsForTheCoinRatesTheScopeAlone() throws Exception {
        signIn("tourer", "tour123");                      // a Newbie may give scope (2) only
        ForumMarkPostActivity_ m = openRating(openThread("101"), 0);
        // bb_tip shows a range of 0 ~ 0 with 0 left, so only ww_add counts, and one tap stores
        // score2 1.
        assertEquals("范围 0 ~ 0，今日还剩 0", ((TextView) m.findViewById(R.id.bb_tip)).getText().toString());
        m.findViewById(R.id.ww_add).performClick();
        send(m);
        waitFor("the rating", () -> m.isFinishing());
        assertEquals(1, server.forum.ratings.get(0).getIntValue("score2"));
    }

    @Test
    public void ratingOutsideTheLimitsOrWithAStaleFormIsRefused() throws Exception {
        ForumPostActivity_ a = openThread("101");        // read as a guest, then signed in
        signIn("rider", "ride123");
        String[] reply = new String[1];
        // Calls the API directly for pid 1001 with 3 and 0 as the scores. The 3 lies past the
        // maximum of 2 shown above, and the server answers thread_rate_range_invalid.
        ForumApi.markPost("101", "1001", "x", 3, 0, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                reply[0] = data;
            }
        });
        waitFor("the refusal", () -> reply[0] != null);
        assertEquals("thread_rate_range_invalid", JSON.parseObject(reply[0]).getJSONObject("Message").getString("messageval"));

        ForumMarkPostActivity_ m = openRating(a, 0);     // the page's form hash is the guest's
        m.findViewById(R.id.ww_add).performClick();
        send(m);
        // On the refusal the screen toasts the server's 表单验证串不符 text, hides its loading dialog and
        // stays open, and no rating is stored.
        waitFor("the refusal", () -> lastToast() != null);
        assertTrue(lastToast().contains("表单验证串不符"));
        Dialog loading = field(m, "loadingDialog");
        assertFalse(loading.isShowing());
        assertFalse(m.isFinishing());
        assertTrue(server.forum.ratings.isEmpty());
    }
}
