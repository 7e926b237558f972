/*
 * Signs rider in, writes a "hotpost" list cache and opens the person tab until it shows the
 * username, then selects the logout menu item. A LoadingDialog must show while the logout runs and
 * be hidden after it. The username must then be empty, the "person" preference object gone and the
 * "ZALBERA_LIST_CACHE" preferences empty. The person tab must show a login button in place of the
 * username.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.zalbera.R;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.view.LoadingDialog;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SharePreferencUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** S10: logout from the menu clears the session, the cached profile and the list caches; the person tab shows logged-out. */
public class LogoutTest extends StartTestBase {

    @Test
    public void logoutClearsTheSessionAndThePersonTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingUtil.setShowGuide(app);
        signIn("rider", "ride123");
        LocalCache cache = new LocalCache(app, "hotpost");
        // Written before logout; the final check expects the list-cache preferences to be empty
        // afterwards.
        cache.setJsonData("[]");
        cache.saveCache();
        MainActivity_ main = open(MainActivity_.class);
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_me_select).performClick();
        // Page 2 is the person tab. This view is kept and searched again after logout, so the tab
        // must change its content in place.
        View person = page(main.viewPager, 2).getView();
        waitFor("rider on the person tab", () -> person.findViewById(R.id.username) != null
                && text(person, R.id.username).contains("rider"));
        assertNotNull(SharePreferencUtils.getObject(app, "person"));

        // A MenuBuilder filled by onCreateOptionsMenu supplies the real action_exits item to pass
        // to onOptionsItemSelected without a menu being shown.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        MenuItem exits = menu.findItem(R.id.action_exits);
        main.onOptionsItemSelected(exits);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog must already be showing right after the selection, before the logout
        // completes.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor("the logout", () -> !BtApplication.getInstance().isLogin());
        assertFalse(loading.isShowing());

        // After logout the user info is still an object, with an empty username rather than null.
        assertEquals("", BtApplication.getInstance().getUserInfo().getUsername());
        assertNull(SharePreferencUtils.getObject(app, "person"));
        assertTrue(app.getSharedPreferences("ZALBERA_LIST_CACHE", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(person.findViewById(R.id.username));
        assertNotNull(person.findViewById(R.id.login_btn));
    }
}
