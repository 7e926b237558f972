/*
 * Drives the person settings screen against the test server and checks that its choices stick.
 * Each test signs in, opens the settings list and waits until the two server-backed rows no longer
 * show "正在获取". Rows are then reached by position or by title. Privacy and message choices go
 * through a dialog and are read again after a fresh sign-in and a new screen, so they must have
 * reached the server. The font choice and the save-data switch are checked locally.
 */
package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.common.view.CommonDialog;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.module.person.controller.PersonDeleteThirdActivity_;
import com.zalbera.module.person.controller.PersonSettingActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** P7 and P15: privacy and message settings from the server, font and save-data mode, and unbinding a third-party account from its row. */
public class SettingTest extends PersonTestBase {

    /**
     * Rows 1 and 2 are the privacy and message rows that callers index directly, so the list order
     * is part of what these tests rely on.
     */
    private ListView settings(String user, String password) throws Exception {
        signIn(user, password);
        Activity a = open(PersonSettingActivity_.class, null);
        ListView list = a.findViewById(R.id.listview);
        // Both messages must differ from "正在获取" before returning, because one row could finish
        // loading first and a later assertion would then read the loading text.
        waitFor("the settings", () -> !"正在获取".equals(row(list, 1).getMessage()) && !"正在获取".equals(row(list, 2).getMessage()));
        return list;
    }

    private static SettingItem row(ListView list, int position) {
        return (SettingItem) list.getAdapter().getItem(position);
    }

    /**
     * Matches a row by title for rows whose position is not fixed here. A title that matches no
     * row throws an AssertionError that names it.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (title.equals(row(list, i).getTitle())) return i;
        throw new AssertionError("no row " + title);
    }

    @Test
    public void privacyAndMessageSettingsAreReadAndChanged() throws Exception {
        ListView list = settings("rider", "ride123");
        assertEquals("公开", row(list, 1).getMessage());
        assertEquals("只接收好友", row(list, 2).getMessage());

        // The dialog is taken as the latest one shown, so it must be the one this click opened.
        // The layout click picks an option and the positive button confirms it.
        list.performItemClick(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bm_layout).performClick();
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        waitFor("保密", () -> "保密".equals(row(list, 1).getMessage()));

        list.performItemClick(null, 2, 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.qbjs_layout).performClick();
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        waitFor("全部接收", () -> "全部接收".equals(row(list, 2).getMessage()));

        list.performItemClick(null, rowOf(list, "字体大小"), 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.big_layout).performClick();
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // Checked at once with no waitFor, so the font row's message is expected to change
        // synchronously on confirm.
        assertEquals("大字体", row(list, rowOf(list, "字体大小")).getMessage());
        // The stored flag is read first so the assertion holds from either start: true must become
        // false, and false must become true.
        boolean saveFlow = SettingUtil.getSaveFlow(list.getContext());
        // The switch lives inside the row view, so a view for that position is built from the
        // adapter and its switch is clicked.
        list.getAdapter().getView(rowOf(list, "省流量模式"), null, list).findViewById(R.id.setting_switch).performClick();
        assertEquals(!saveFlow, SettingUtil.getSaveFlow(list.getContext()));

        // A new sign-in and a new screen reload both rows, so matching values show the changes
        // were stored, not only shown on the old list.
        ListView again = settings("rider", "ride123");
        assertEquals("保密", row(again, 1).getMessage());
        assertEquals("全部接收", row(again, 2).getMessage());
    }

    @Test
    public void blockHeadersOpenNoDialog() throws Exception {
        ListView list = settings("rider", "ride123");
        // Clicks the first and last positions; neither click may leave a CommonDialog as the
        // latest dialog.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    @Test
    public void unbindRowRemovesTheQqBinding() throws Exception {
        ListView list = settings("rider", "ride123");
        list.performItemClick(null, rowOf(list, "解除第三方绑定"), 0);
        // Opens the intent that the settings activity started for PersonDeleteThirdActivity_, then
        // clicks position 1 of that screen's list.
        Activity unbind = open(next((Activity) list.getContext(), PersonDeleteThirdActivity_.class));
        ((ListView) unbind.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        waitForToast("解除绑定成功");
        // Once the success toast appears, the server's account with uid "1" must have no qq value.
        assertNull(server.accounts.byUid("1").qq);
    }
}
