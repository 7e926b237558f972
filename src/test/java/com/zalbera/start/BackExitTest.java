/*
 * Checks the main screen's double-back exit. The first back key shows a toast and keeps the
 * activity open, and a second back sent at once must call System.exit. A temporary SecurityManager
 * turns that exit into a SecurityException that carries the status, and the previous manager is
 * restored afterwards.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** S11: back once shows a toast; back again within two seconds closes every screen and exits. */
@SuppressWarnings("removal")
public class BackExitTest extends StartTestBase {

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // the exit is stopped here, not in the test JVM
            // Left empty so that installing this manager refuses no other permission the run
            // needs; only checkExit throws.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can check that it was exit 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second back did not exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so the manager never stays installed after this test, whether or
            // not the exit happened.
            System.setSecurityManager(before);
        }
        // The activity is already finishing after the intercepted exit, so the screen is finished
        // before System.exit is called.
        assertTrue(main.isFinishing());
    }
}
