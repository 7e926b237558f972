/*
 * Drives the forum's board screens against the seeded replacement server: openBoard66 reaches
 * board 66 through the directory, and each test then works one of the board's pager tabs, polling
 * that tab's loaded thread list. Network failures come from stopping the server and later starting
 * a new one, which goes into server so the teardown stops it.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.zalbera.R;
import com.zalbera.module.forum.bean.ThreadItem;
import com.zalbera.module.forum.controller.ForumNotifyActivity_;
import com.zalbera.module.forum.controller.ForumPlateActivity_;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostListActivity_;
import com.zalbera.module.forum.controller.ForumPostListChildFragment;
import com.zalbera.module.forum.view.TypeIdView;
import com.zalbera.utils.PlateRecordUtil;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;

import java.util.List;

import stub.server.StubServer;

/** F2 board directory, F3 a board's tabs and paging (again after a failed page), F4 thread types (read again on retry), F5 the board's "more" menu. */
public class BoardTest extends ForumTestBase {

    /**
     * Set by openBoard66, which each test calls first, so the helpers below rely on it being
     * there.
     */
    private ForumPostListActivity_ board;

    private ViewPager pager() {
        return (ViewPager) board.findViewById(R.id.viewpager);
    }

    /**
     * Selects page i and idles the main looper so the selection's pending work runs, then takes
     * page i's fragment from the pager's adapter.
     */
    private ForumPostListChildFragment tab(int i) {
        pager().setCurrentItem(i);
        idle();
        return (ForumPostListChildFragment) page(pager(), i);
    }

    /**
     * The tab's loaded threads, read from its data field; tests poll its size because loads finish
     * on the looper.
     */
    private List<ThreadItem> threads(ForumPostListChildFragment tab) {
        return field(tab, "data");
    }

    /**
     * Taps 车友杂谈 in the directory, checks that the started intent asks for fid 66 and that this
     * board now heads the recorded list, then opens it.
     */
    private void openBoard66() throws Exception {
        ForumPlateActivity_ plates = open(ForumPlateActivity_.class, null);
        withText(plates.getWindow().getDecorView(), "车友杂谈").performClick();
        Intent intent = next(plates);
        assertEquals("66", extras(intent).getString("fid"));
        assertEquals("车友杂谈", PlateRecordUtil.getSequenceRecordList(plates).get(0).getName());
        board = open(intent);
    }

    @Test
    public void directoryOpensBoardWhoseTabsListAndPage() throws Exception {
        openBoard66();
        ForumPostListChildFragment latest = tab(0);
        waitFor("the latest threads", () -> threads(latest).size() == 10);
        assertEquals("101", threads(latest).get(0).getTid());             // newest reply first
        latest.onLoadMore();
        // Page 2 adds two threads to the first ten, so a size of 12 marks its arrival.
        waitFor("page 2", () -> threads(latest).size() == 12);
        ForumPostListChildFragment digest = tab(1);
        waitFor("the digest threads", () -> threads(digest).size() == 10);
        digest.onLoadMore();
        waitFor("digest page 2", () -> threads(digest).size() == 11);
        digest.onLoadMore();                                               // past the end: the list stays
        // A page past the end changes nothing that could be polled, so the test waits 500 ms of
        // wall time instead.
        long end = System.currentTimeMillis() + 500;
        waitFor("the empty page", () -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, digest.getView().findViewById(R.id.listview).getVisibility());
        ((ListView) latest.getView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
        Intent thread = next(board);
        assertEquals(ForumPostActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals(threads(latest).get(1).getTid(), extras(thread).getString("tid"));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        openBoard66();
        ForumPostListChildFragment latest = tab(0);
        waitFor("the latest threads", () -> threads(latest).size() == 10);
        networkDown();
        latest.onLoadMore();
        waitFor("the failure", () -> lastToast() != null);
        server = StubServer.start();
        // Reaching 12 shows that page 2 was asked for again; a request for page 3 would add
        // nothing, since page 2 holds fewer than ten.
        latest.onLoadMore();
        waitFor("page 2", () -> threads(latest).size() == 12);
    }

    @Test
    public void typeTabFiltersByThreadType() throws Exception {
        openBoard66();
        ForumPostListChildFragment types = tab(2);
        TypeIdView picker = (TypeIdView) types.getView().findViewById(R.id.typeid_select);
        waitFor("the board's types", () -> picker.isShown());
        withText(picker, "求助").performClick();
        waitFor("the 求助 threads", () -> threads(types).size() == 1);
        assertEquals("102", threads(types).get(0).getTid());
        // Picking a type also renames tab 2 to that type.
        assertEquals("求助", pager().getAdapter().getPageTitle(2));
    }

    @Test
    public void typeTabRetriesTheBoardsTypesOnceTheNetworkIsBack() throws Exception {
        openBoard66();
        // The network goes down before tab 2 is first shown, so its request for the types fails
        // and the tab shows its error layout.
        networkDown();
        ForumPostListChildFragment types = tab(2);
        waitFor("the error layout", () -> types.getView().findViewById(R.id.error_msg) != null
                && types.getView().findViewById(R.id.error_msg).isShown());
        server = StubServer.start();
        ((View) types.getView().findViewById(R.id.error_msg).getParent()).performClick();
        TypeIdView picker = (TypeIdView) types.getView().findViewById(R.id.typeid_select);
        waitFor("the board's types", () -> picker.isShown());
    }

    @Test
    public void moreMenuOrdersShowsBadgeAndOpensNotices() throws Exception {
        signIn("rider", "ride123");
        openBoard66();
        waitFor("the latest threads", () -> threads(tab(0)).size() == 10);
        board.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_more).performClick();
        View notify = dialog().findViewById(R.id.notifylayout);
        BadgeView badge = null;
        // The badge is found among the notify row's siblings, not by an id.
        for (int i = 0; i < ((android.view.ViewGroup) notify.getParent()).getChildCount(); i++) {
            View v = ((android.view.ViewGroup) notify.getParent()).getChildAt(i);
            if (v instanceof BadgeView) badge = (BadgeView) v;
        }
        assertEquals("1", ((TextView) badge).getText().toString());
        // After this the latest tab must reload ordered by dateline, with thread 112 first and 101
        // gone from the page.
        dialog().findViewById(R.id.newissuelayout).performClick();         // newest threads first
        assertEquals("dateline", SettingUtil.getPostOrderBy(board));
        ForumPostListChildFragment latest = tab(0);
        waitFor("the threads by date", () -> threads(latest).size() == 10 && threads(latest).get(0).getTid().equals("112"));
        assertTrue(threads(latest).stream().noneMatch(t -> t.getTid().equals("101")));
        notify.performClick();
        assertEquals(ForumNotifyActivity_.class.getName(), next(board).getComponent().getClassName());
    }
}
