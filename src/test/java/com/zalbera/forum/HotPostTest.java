/*
 * Drives the forum home tab of MainActivity. Page 1 of the main pager holds HotPostFragment, whose
 * own pager's first child lists threads in a ListView. The test waits for 10 thread rows, asks for
 * more until there are 13, then taps a row and checks that it starts the thread screen with that
 * row's tid in the bundle.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.forum.controller.ForumHotPostChildFragment;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.HotPostFragment;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** F1: the forum home lists the hot threads of a category by itself, loads more, and opens a thread. */
public class HotPostTest extends ForumTestBase {

    @Test
    public void categoryListsLoadsMoreAndOpensThread() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class, null);
        main.viewPager.setCurrentItem(1);
        idle();
        HotPostFragment hot = (HotPostFragment) page(main.viewPager, 1);
        ForumHotPostChildFragment digest = (ForumHotPostChildFragment) page(field(hot, "viewPager"), 0);
        ListView list = (ListView) digest.getView().findViewById(R.id.listview);
        // Drawing frames for 1000 ms lays out the list. rows() leaves out header and footer views,
        // so 10 and 13 count threads only.
        frames(main, 1000);
        waitFor("the digest threads", () -> rows(list) == 10);
        digest.onLoadMore();
        waitFor("page 2", () -> rows(list) == 13);
        // Adapter position 1, which here is the row of thread 112.
        list.performItemClick(null, 1, 1);
        android.content.Intent intent = next(main);
        assertEquals(ForumPostActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("112", extras(intent).getString("tid"));
    }
}
