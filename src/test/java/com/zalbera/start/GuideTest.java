/*
 * Exercises the guide screen in two ways: opened from the first row of the About list and closed
 * with its start button, and opened directly and closed with back. Both ways must finish the
 * activity with RESULT_OK and leave SettingUtil.isShowGuide false.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.common.controller.GuideActivity_;
import com.zalbera.module.person.controller.PersonAboutActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;

/** S2: the guide from About ("欢迎页"): intro pages; closing it records the guide as seen and returns RESULT_OK. */
public class GuideTest extends StartTestBase {

    @Test
    public void guideFromAboutShowsItsPagesAndClosesWithResultOk() throws Exception {
        Activity about = open(PersonAboutActivity_.class);
        ListView rows = about.findViewById(R.id.listview);
        // Row 0 of About launches the guide. The started intent's class name is checked before the
        // intent is opened.
        rows.performItemClick(null, 0, 0);
        Intent intent = next(about);
        assertEquals(GuideActivity_.class.getName(), intent.getComponent().getClassName());

        Activity guide = open(intent);
        ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        View start = guide.findViewById(R.id.guide_start);
        // There are three pages, and the start button stays GONE until the last page, index 2, is
        // current.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Jumping straight to index 2 is enough; the button's visibility must follow the page
        // change without a swipe.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertFalse(SettingUtil.isShowGuide(guide));
    }

    /** Back closes the guide the same way, so the welcome screen that waits for RESULT_OK goes on */
    @Test
    public void backClosesTheGuideWithResultOk() {
        GuideActivity_ guide = open(GuideActivity_.class);
        // No button is clicked here, so back alone must set the result and record that the guide
        // was seen.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertFalse(SettingUtil.isShowGuide(guide));
    }
}
