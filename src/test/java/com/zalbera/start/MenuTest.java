/*
 * Builds the main screen's options menu into a MenuBuilder and uses the main_more submenu, where
 * item 0 opens settings and item 1 is the login entry. Selecting main_more updates item 1. Its
 * title and icon are checked while logged out, then again after signIn and another selection of
 * main_more.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonSettingActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** S9: the overflow menu: settings, and a login/logout entry whose title and icon follow the login state. */
public class MenuTest extends StartTestBase {

    @Test
    public void moreMenuOffersSettingsAndALoginEntryThatFollowsTheLoginState() throws Exception {
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class);
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        MenuItem more = menu.findItem(R.id.main_more);
        // Item 1 is held as one reference and read again after sign-in, so its title and icon must
        // change on the same object.
        MenuItem exits = more.getSubMenu().getItem(1);

        main.onOptionsItemSelected(more);
        assertEquals("登录", exits.getTitle());
        // The icon is matched by the resource id its shadow drawable was created from.
        assertEquals(R.mipmap.ic_menu_login, shadowOf(exits.getIcon()).getCreatedFromResId());
        main.onOptionsItemSelected(exits);
        // While logged out, the entry starts the login screen.
        assertEquals(PersonLoginActivity_.class.getName(), next(main).getComponent().getClassName());
        main.onOptionsItemSelected(more.getSubMenu().getItem(0));
        assertEquals(PersonSettingActivity_.class.getName(), next(main).getComponent().getClassName());

        signIn("rider", "ride123");
        // main_more is selected again after sign-in before the entry is read.
        main.onOptionsItemSelected(more);
        assertEquals("退出登录", exits.getTitle());
        assertEquals(R.mipmap.ic_menu_exit, shadowOf(exits.getIcon()).getCreatedFromResId());
    }
}
