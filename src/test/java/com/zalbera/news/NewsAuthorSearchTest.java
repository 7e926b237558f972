/*
 * Drives the author profile, the author's column-works list and the search screen under
 * Robolectric. Each test opens a screen, waits for the conditions its views reach once the stub
 * server's replies are handled, and then checks either the views or the intent a click started.
 * The profile and list tests pick the author through a bundle holding a key_author_id entry, which
 * the author helper builds and the first test builds inline. Two tests steer the stub server
 * first: one routes the authors list to an empty reply, and one holds a search request until
 * release. Both count finished requests through a listener on the shared request queue.
 */
package com.zalbera.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.SearchActivity_;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.controller.InformationAuthorDetailActivity_;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.LabelListActivity_;
import com.zalbera.overall.Url;
import com.zalbera.utils.http.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

/** I14, I15 and S8: an author's profile and column works, and the news search. */
public class NewsAuthorSearchTest extends NewsTestBase {

    /** I14, I15: the profile shows the author, five works and "more", and the other authors; "more" lists every work */
    @Test
    public void authorProfileAndColumnWorks() throws Exception {
        Bundle bundle = new Bundle();
        // The same author id that the author("19") helper gives the other tests.
        bundle.putString("key_author_id", "19");
        InformationAuthorDetailActivity_ author = open(new Intent(RuntimeEnvironment.getApplication(), InformationAuthorDetailActivity_.class).putExtra("bundle", bundle));
        View root = author.getWindow().getDecorView();
        waitFor("the author", () -> "编辑小王".equals(text(root, R.id.tv_author_name)));
        assertEquals("资深编辑", text(root, R.id.tv_author_post));
        LinearLayout works = (LinearLayout) author.findViewById(R.id.ll_author_works);
        // Six children are the five works plus the "more" entry, which is why the sixth child,
        // index 5, is read as "more" below.
        waitFor("the works", () -> works.getChildCount() == 6);
        ViewPager others = (ViewPager) author.findViewById(R.id.vp_info_content);
        // The null check keeps the condition from throwing while no adapter is set yet; a count of
        // 1 means a single page of other-author cards.
        waitFor("the other authors", () -> others.getAdapter() != null && others.getAdapter().getCount() == 1);
        assertTrue(texts(others, R.id.tv_author_name).contains("评测老李"));

        TextView more = (TextView) works.getChildAt(5);
        assertEquals("展开更多", more.getText().toString());
        more.performClick();
        // The click only starts an intent, so its target class is checked before that intent is
        // opened as the next screen.
        Intent labels = next(author);
        assertEquals(LabelListActivity_.class.getName(), labels.getComponent().getClassName());
        LabelListActivity_ list = open(labels);
        XListView xl = (XListView) list.findViewById(R.id.xlv_label_list);
        // Six rows are more than the five works the profile showed, so the list holds every work.
        waitFor("the column works", () -> rows(xl).size() == 6);
        assertEquals("编辑小王的专栏作品", text(list.getSupportActionBar().getCustomView(), R.id.title));
        row(xl, R.id.item_title, "行业年度报告").performClick();
        Intent detail = next(list);
        assertEquals(InformationDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getBundleExtra("bundle").getString("detail_id"));
    }

    /** I14: another author opened from the cards (the same screen, a new intent) who has no works shows "no works" */
    @Test
    public void otherAuthorWithoutWorksShowsNoWorks() throws Exception {
        // The screen is built through an ActivityController rather than opened directly, so that
        // newIntent can later deliver the second author to this same activity instance.
        ActivityController<InformationAuthorDetailActivity_> screen = Robolectric.buildActivity(InformationAuthorDetailActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationAuthorDetailActivity_.class).putExtra("bundle", author("19"))).setup();
        InformationAuthorDetailActivity_ author = screen.get();
        LinearLayout works = (LinearLayout) author.findViewById(R.id.ll_author_works);
        waitFor("the works", () -> works.getChildCount() == 6);
        ViewPager others = (ViewPager) author.findViewById(R.id.vp_info_content);
        // Waits on the pager's attached children rather than the adapter count, because the next
        // line reads the first page view itself.
        waitFor("the other authors", () -> others.getAdapter() != null && others.getChildCount() == 1);
        ViewGroup cards = (ViewGroup) others.getChildAt(0);
        // Clicks every card whose name matches; nothing stops the loop after a match.
        for (int i = 0; i < cards.getChildCount(); i++) if ("记者小张".equals(text(cards.getChildAt(i), R.id.tv_author_name))) cards.getChildAt(i).performClick();
        // Hands the intent started by the card click back to the same activity as a new intent.
        // The works and others references fetched above therefore still point at the live views.
        screen.newIntent(next(author));
        waitFor("the other author", () -> "记者小张".equals(text(author.getWindow().getDecorView(), R.id.tv_author_name)));
        // The works view is the one fetched before the new intent, so this checks that the reused
        // layout was hidden for an author without works.
        assertEquals(View.GONE, works.getVisibility());
        assertEquals(View.VISIBLE, author.findViewById(R.id.view_author_works_none).getVisibility());
    }

    /** I14: an empty reply for the other authors leaves the profile up */
    @Test
    public void emptyOtherAuthorsReplyLeavesTheProfile() throws Exception {
        // The route key is the host of Url.authorListUrl followed by the authorList path and
        // query, and the reply body is an empty string.
        server.route(URI.create(Url.authorListUrl).getHost() + "/app.php?type=authorList", req -> "");
        boolean[] answered = {false};
        // The one-element array lets the lambda write the flag, and the |= keeps it true once any
        // authors-list request has finished.
        HttpUtil.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().startsWith(Url.authorListUrl));
        InformationAuthorDetailActivity_ author = open(InformationAuthorDetailActivity_.class, author("19"));
        // Waiting for that reply first means the checks below run after the empty reply has been
        // handled.
        waitFor("the other authors' reply", () -> answered[0]);
        waitFor("the works", () -> ((LinearLayout) author.findViewById(R.id.ll_author_works)).getChildCount() == 6);
        assertEquals("编辑小王", text(author.getWindow().getDecorView(), R.id.tv_author_name));
    }

    /** I15: a column work without a picture, bound to a recycled row, shows the placeholder, not the row's last picture */
    @Test
    public void recycledWorkRowWithoutPictureShowsThePlaceholder() throws Exception {
        server.news.item("1007").put("titlepic", "");
        LabelListActivity_ list = open(LabelListActivity_.class, author("19"));
        XListView xl = (XListView) list.findViewById(R.id.xlv_label_list);
        waitFor("the column works", () -> rows(xl).size() == 6);
        // Adapter positions count the list's headers first, so this is the position of the first
        // work.
        int first = xl.getHeaderViewsCount();
        // A null convert view makes the adapter inflate a fresh row.
        View row = xl.getAdapter().getView(first, null, xl);
        ImageView image = (ImageView) row.findViewById(R.id.item_image);
        // The picture must first replace the placeholder, so that a stale bitmap is on the row
        // before it is rebound.
        waitFor("the first work's picture", () -> !placeholder(image));
        // Position first + 5 is the sixth work, bound into the row already used for the first.
        xl.getAdapter().getView(first + 5, row, xl);   // as the list reuses a row scrolled away
        assertEquals("山地车市场观察", text(row, R.id.item_title));
        // The image is the same ImageView as before, so the placeholder has to be set again when a
        // work without a picture is bound.
        assertTrue(placeholder(image));
    }

    /** S8: the reply for keywords typed over comes after the newer keywords' reply, and leaves it shown */
    @Test
    public void aLateReplyForOlderKeywordsLeavesTheNewerResult() throws Exception {
        SearchActivity_ search = open(SearchActivity_.class, null);
        EditText key = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.cet_search_key);
        View none = search.findViewById(R.id.layout_search_none);
        int[] finished = {0};
        // Counts every finished request, whatever its URL.
        HttpUtil.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0]++);
        // Holds only requests whose keyboard parameter is the first keyword.
        server.hold = req -> "车".equals(req.p("keyboard"));
        key.setText("车");
        // The second keyword replaces the first while the first request is still held.
        key.setText("潜水");
        waitFor("no result", () -> none.getVisibility() == View.VISIBLE);
        server.release();
        // A count of two means the held request has finished too, so its late reply has had its
        // chance to change the screen.
        waitFor("the late reply", () -> finished[0] == 2);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.xlv_search_list).getVisibility());
    }

    /** S8: search from the main screen lists matches with the word marked, pages on, and shows "no result" */
    @Test
    public void searchListsMatchesPagesAndShowsNoResult() throws Exception {
        MainActivity_ main = main();
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_actionbar_search).performClick();
        Intent intent = next(main);
        assertEquals(SearchActivity_.class.getName(), intent.getComponent().getClassName());
        SearchActivity_ search = open(intent);
        EditText key = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.cet_search_key);
        XListView list = (XListView) search.findViewById(R.id.xlv_search_list);
        key.setText("车");
        waitFor("page 1", () -> rows(list).size() == 5);
        Spanned title = (Spanned) ((TextView) rows(list).get(0).findViewById(R.id.tv_search_title)).getText();
        assertEquals("公路车销量持续上涨", title.toString());
        // Exactly one foreground color span marks the matched word in the title.
        assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
        list.getmFooterView().performClick();
        waitFor("page 2", () -> rows(list).size() == 7);
        list.getmFooterView().performClick();
        // The third page brings no more rows; the end shows only as this toast.
        waitFor("page 3, the end", () -> "没有更多了".equals(lastToast()));

        key.setText("潜水");
        waitFor("no result", () -> search.findViewById(R.id.layout_search_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    private static Bundle author(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("key_author_id", id);
        return bundle;
    }

    /**
     * Compares pixels with sameAs against the bitmap of bg_info_placeholder. A drawable that is
     * not a BitmapDrawable, null included, fails the instanceof check and gives false.
     */
    private static boolean placeholder(ImageView image) {
        Bitmap placeholder = ((BitmapDrawable) image.getResources().getDrawable(R.drawable.bg_info_placeholder)).getBitmap();
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(placeholder);
    }
}
