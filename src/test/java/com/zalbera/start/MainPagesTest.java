/*
 * Opens the main screen and checks that its ViewPager holds InformationFragment, HotPostFragment
 * and PersonFragment at pages 0 to 2. Clicking a tab in the action bar's custom view moves the
 * pager. Moving the pager selects the matching tab and clears the previous one, so tab and page
 * stay in step both ways.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.forum.controller.HotPostFragment;
import com.zalbera.module.information.controller.InformationFragment;
import com.zalbera.module.person.controller.PersonFragment;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** S6: the main screen's three pages, switched by the action bar tabs and by swiping; the selected tab is highlighted. */
public class MainPagesTest extends StartTestBase {

    @Test
    public void tabsAndSwipesSwitchThePagesAndHighlightTheTab() {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class);
        View bar = main.getSupportActionBar().getCustomView();
        View info = bar.findViewById(R.id.main_info_select), forum = bar.findViewById(R.id.main_forum_select),
                me = bar.findViewById(R.id.main_me_select);
        assertTrue(page(main.viewPager, 0) instanceof InformationFragment);
        assertTrue(page(main.viewPager, 1) instanceof HotPostFragment);
        assertTrue(page(main.viewPager, 2) instanceof PersonFragment);
        // Page 0 shows at start, so its tab starts selected.
        assertTrue(info.isSelected());

        forum.performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(forum.isSelected());
        assertFalse(info.isSelected());

        main.viewPager.setCurrentItem(2);   // what a swipe ends in
        // The me tab becomes selected and forum is cleared without any tab being clicked, so
        // selection follows the page.
        assertTrue(me.isSelected());
        assertFalse(forum.isSelected());
        info.performClick();
        // Clicking info brings the pager back to page 0.
        assertEquals(0, main.viewPager.getCurrentItem());
    }
}
