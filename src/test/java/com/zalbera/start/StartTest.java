/*
 * Runs the launcher activity twice from the package's launch intent. On the first run it must
 * start the guide for result. The guide's result is then handed back by hand, the welcome screen's
 * not-logged-in button starts the main screen, and the launcher is destroyed. On the second run it
 * must start the main screen only and finish itself.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalbera.R;
import com.zalbera.module.common.controller.GuideActivity_;
import com.zalbera.module.common.controller.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** S1: launcher -> guide on the first start -> main screen; a later start goes straight to the main screen. */
public class StartTest extends StartTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void firstStartShowsTheGuideThenTheMainScreenAndALaterStartGoesStraightThere() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent rather than being named, so the test follows
        // whichever activity is declared as the launcher.
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<Activity> first = Robolectric.buildActivity(launcher, launch).setup();
        // The guide start must show up in the for-result list.
        ShadowActivity.IntentForResult guide = shadowOf(first.get()).getNextStartedActivityForResult();
        assertEquals(GuideActivity_.class.getName(), guide.intent.getComponent().getClassName());
        next(first.get());   // the same start, from the list of all starts

        Activity guideScreen = open(guide.intent);
        guideScreen.findViewById(R.id.guide_start).performClick();
        // Robolectric does not pass results between activities, so the guide's result code is
        // delivered to the launcher with receiveResult.
        shadowOf(first.get()).receiveResult(guide.intent, shadowOf(guideScreen).getResultCode(), null);
        later(500);
        first.get().findViewById(R.id.welcome_not_login).performClick();
        assertEquals(MainActivity_.class.getName(), next(first.get()).getComponent().getClassName());
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(launcher, launch).setup().get();
        later(2000);
        assertEquals(MainActivity_.class.getName(), next(second).getComponent().getClassName());
        // After the main screen intent, no further start may be queued, and the launcher must be
        // finishing.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }
}
