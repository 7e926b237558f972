package com.zalbera.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.SearchActivity_;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.controller.InformationAuthorDetailActivity_;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.LabelListActivity_;
import com.zalbera.utils.http.HttpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** I14, I15 and S8: an author's profile and column works, and the news search. */
public class NewsAuthorSearchTest extends NewsTestBase {

    /** I14, I15: the profile shows the author, five works and "more", and the other authors; "more" lists every work */
    @Test
    public void authorProfileAndColumnWorks() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("key_author_id", "19");
        InformationAuthorDetailActivity_ author = open(new Intent(RuntimeEnvironment.getApplication(), InformationAuthorDetailActivity_.class).putExtra("bundle", bundle));
        View root = author.getWindow().getDecorView();
        waitFor("the author", () -> "编辑小王".equals(text(root, R.id.tv_author_name)));
        assertEquals("资深编辑", text(root, R.id.tv_author_post));
        LinearLayout works = (LinearLayout) author.findViewById(R.id.ll_author_works);
        waitFor("the works", () -> works.getChildCount() == 6);
        ViewPager others = (ViewPager) author.findViewById(R.id.vp_info_content);
        waitFor("the other authors", () -> others.getAdapter() != null && others.getAdapter().getCount() == 1);
        assertTrue(texts(others, R.id.tv_author_name).contains("评测老李"));

        TextView more = (TextView) works.getChildAt(5);
        assertEquals("展开更多", more.getText().toString());
        more.performClick();
        Intent labels = next(author);
        assertEquals(LabelListActivity_.class.getName(), labels.getComponent().getClassName());
        LabelListActivity_ list = open(labels);
        XListView xl = (XListView) list.findViewById(R.id.xlv_label_list);
        waitFor("the column works", () -> rows(xl).size() == 6);
        assertEquals("编辑小王的专栏作品", text(list.getSupportActionBar().getCustomView(), R.id.title));
        row(xl, R.id.item_title, "行业年度报告").performClick();
        Intent detail = next(list);
        assertEquals(InformationDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getBundleExtra("bundle").getString("detail_id"));
    }

    /** S8: the reply for keywords typed over comes after the newer keywords' reply, and leaves it shown */
    @Test
    public void aLateReplyForOlderKeywordsLeavesTheNewerResult() throws Exception {
        SearchActivity_ search = open(SearchActivity_.class, null);
        EditText key = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.cet_search_key);
        View none = search.findViewById(R.id.layout_search_none);
        int[] finished = {0};
        HttpUtil.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0]++);
        server.hold = req -> "车".equals(req.p("keyboard"));
        key.setText("车");
        key.setText("潜水");
        waitFor("no result", () -> none.getVisibility() == View.VISIBLE);
        server.release();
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
        assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
        list.getmFooterView().performClick();
        waitFor("page 2", () -> rows(list).size() == 7);
        list.getmFooterView().performClick();
        waitFor("page 3, the end", () -> "没有更多了".equals(lastToast()));

        key.setText("潜水");
        waitFor("no result", () -> search.findViewById(R.id.layout_search_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
