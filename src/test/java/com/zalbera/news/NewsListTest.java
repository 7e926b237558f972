package com.zalbera.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.common.view.xlistview.XListViewFooter;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.module.information.controller.GalleryActivity_;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.InformationSubjectDetailActivity;
import com.zalbera.module.information.controller.InformationSubjectFragment;
import com.zalbera.module.information.controller.InformationVideoActivity_;
import com.zalbera.overall.ConfigData;
import com.zalbera.overall.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** I1-I4 and I13: channel tabs, channel lists and their cache, the headline banner, the channel editor, subjects. */
public class NewsListTest extends NewsTestBase {

    /** I1, I2: the saved channel list gives the tabs; channel 38 loads by itself, pages on, and opens its rows */
    @Test
    public void channelTabsListLoadMoreAndRows() throws Exception {
        MainActivity_ main = main();
        assertEquals(Arrays.asList("最新", "视频", "业界", "赛事", "整车", "评测", "旅行", "骑闻", "装备", "知识", "图库"),
                texts(main.findViewById(R.id.tabstrip), 0));
        XListView list = list(channel(main, 2));
        waitFor("page 1 of channel 38", () -> rows(list).size() == 5);
        assertEquals("公路车销量持续上涨", text(rows(list).get(0), R.id.item_title));
        assertEquals("头条", text(rows(list).get(0), R.id.item_type));

        list.getmFooterView().performClick();
        waitFor("page 2 of channel 38", () -> rows(list).size() == 7);
        assertEquals("山地车市场观察", text(rows(list).get(6), R.id.item_title));

        row(list, R.id.item_title, "山地车新品发布会").performClick();
        Intent detail = next(main);
        assertEquals(InformationDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getBundleExtra("bundle").getString("detail_id"));
        View three = row(list, R.id.item_title, "三张图看懂新款车架");
        assertEquals(View.VISIBLE, three.findViewById(R.id.item_image_3).getVisibility());
        three.performClick();
        assertEquals("1003", next(main).getBundleExtra("bundle").getString("detail_id"));
    }

    /** I2: a page that failed while the network was down is the one the next load-more brings */
    @Test
    public void loadMoreAfterAFailedPageBringsThatPage() throws Exception {
        XListView list = list(channel(main(), 2));
        waitFor("page 1 of channel 38", () -> rows(list).size() == 5);
        networkDown();
        list.getmFooterView().performClick();
        waitFor("the failure", () -> list.getmFooterView().getState() == XListViewFooter.STATE_NORMAL);
        server = StubServer.start();
        list.getmFooterView().performClick();
        waitFor("page 2 of channel 38", () -> rows(list).size() == 7);
    }

    /** I2: a reply without a list (as past the last page) ends the load-more */
    @Test
    public void replyWithoutAListEndsTheLoadMore() throws Exception {
        XListView list = list(channel(main(), 2));
        waitFor("page 1 of channel 38", () -> rows(list).size() == 5);
        server.route(URI.create(Url.infoHome).getHost() + "/app.php?showType=newsList", req -> new JSONObject());
        list.getmFooterView().performClick();
        waitFor("the load-more to end", () -> list.getmFooterView().getState() == XListViewFooter.STATE_NORMAL);
        assertEquals(5, rows(list).size());
    }

    /** I2: the video and gallery channels have their own rows, which open the video and the gallery; a forum row opens its thread */
    @Test
    public void videoAndGalleryRowsOpenTheirScreens() throws Exception {
        MainActivity_ main = main();
        XListView videos = list(channel(main, 1));
        waitFor("channel 121", () -> rows(videos).size() == 2);
        row(videos, R.id.item_videos_title, "骑行视频：穿越川藏线").performClick();
        Intent video = next(main);
        assertEquals(InformationVideoActivity_.class.getName(), video.getComponent().getClassName());
        assertEquals("XMTI3MDAx", JSON.parseObject(video.getBundleExtra("bundle").getString("key_video_item"), InformationItem.class).getUri());

        XListView gallery = list(channel(main, 10));
        waitFor("channel 119", () -> rows(gallery).size() == 1);
        View g = rows(gallery).get(0);
        assertEquals("3P", text(g, R.id.item_images_pic_count));
        g.performClick();
        Intent open = next(main);
        assertEquals(GalleryActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("1190", open.getBundleExtra("bundle").getString("photo_id"));

        XListView news = list(channel(main, 7));
        waitFor("channel 85", () -> rows(news).size() == 1);
        assertEquals("论坛", text(rows(news).get(0), R.id.item_type));
        assertEquals("5回帖", text(rows(news).get(0), R.id.item_comment));
        rows(news).get(0).performClick();
        Intent thread = next(main);
        assertEquals(ForumPostActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals("101", thread.getBundleExtra("bundle").getString("tid"));
    }

    /** I3: channel 1 heads its list with the server's banners; a tap opens the banner's article */
    @Test
    public void headlineBannersOpenTheirArticle() throws Exception {
        MainActivity_ main = main();
        XListView list = list(channel(main, 0));
        ViewPager banner = (ViewPager) list.findViewById(R.id.info_banner);
        waitFor("banners", () -> banner.getAdapter().getCount() == 2 && banner.getChildCount() > 0);
        assertTrue(texts(banner, R.id.tv_banner_title).contains("公路车销量持续上涨"));
        banner.getChildAt(0).performClick();
        assertEquals(InformationDetailActivity_.class.getName(), next(main).getComponent().getClassName());
    }

    /** Rule of I2: a channel's loaded list is cached and shown at once on the next start, before any reply */
    @Test
    public void loadedListIsShownFromTheCacheOnTheNextStart() throws Exception {
        XListView list = list(channel(main(), 2));
        waitFor("channel 38", () -> rows(list).size() == 5);
        server.news.items.clear();
        XListView cached = list(channel(main(), 2));
        later(500);
        assertEquals(5, rows(cached).size());
        assertEquals("公路车销量持续上涨", text(rows(cached).get(0), R.id.item_title));
    }

    /** I4: the editor moves channels between its grids; saving rebuilds the tabs, and the next start keeps that order */
    @Test
    public void channelEditorSavesTheOrderForTheNextStart() throws Exception {
        MainActivity_ main = main();
        main.findViewById(R.id.show_infoclass).performClick();
        GridView mine = (GridView) main.findViewById(R.id.draggridview1), more = (GridView) main.findViewById(R.id.draggridview2);
        mine.performItemClick(mine.getChildAt(1), 1, 1);          // 视频 down
        assertEquals(10, mine.getAdapter().getCount());
        more.performItemClick(more.getChildAt(0), 0, 0);          // and up again, now last
        assertEquals(0, more.getAdapter().getCount());
        main.findViewById(R.id.save_infoclass).performClick();
        List<String> order = Arrays.asList("最新", "业界", "赛事", "整车", "评测", "旅行", "骑闻", "装备", "知识", "图库", "视频");
        assertEquals(order, texts(main.findViewById(R.id.tabstrip), 0));

        assertEquals(order, texts(main().findViewById(R.id.tabstrip), 0));
        assertEquals("121", ConfigData.getInformationClassifySelectData(RuntimeEnvironment.getApplication()).get(10).get("classId"));
    }

    /** I13: a saved list holding channel 1000 shows the subjects; a subject opens its articles */
    @Test
    public void subjectsListAndSubjectArticles() throws Exception {
        MainActivity_ main = subjectsChannel();
        Fragment subjects = channel(main, 1);
        assertTrue(subjects instanceof InformationSubjectFragment);
        ListView list = (ListView) subjects.getView();
        waitFor("subjects", () -> rows(list).size() == 2);
        row(list, R.id.tv_subject_item_title, "2015自行车展").performClick();
        Intent intent = next(main);
        assertEquals(InformationSubjectDetailActivity.class.getName(), intent.getComponent().getClassName());

        InformationSubjectDetailActivity detail = open(intent);
        XListView xl = (XListView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("2015自行车展", text(xl, R.id.tv_info_detail_text));
        waitFor("the subject's articles", () -> rows(xl).size() == 2);
        assertEquals(Arrays.asList("自行车展会开幕", "展会上的公路车"), Arrays.asList(text(rows(xl).get(0), R.id.item_title), text(rows(xl).get(1), R.id.item_title)));
    }

    /** I13: a subjects page that failed while the network was down is the one the next load-more brings */
    @Test
    public void subjectsLoadMoreAfterAFailedPageBringsThatPage() throws Exception {
        moreSubjects();
        XListView list = (XListView) channel(subjectsChannel(), 1).getView();
        waitFor("page 1 of the subjects", () -> rows(list).size() == 5);
        networkDown();
        list.getmFooterView().performClick();
        waitFor("the failure", () -> list.getmFooterView().getState() == XListViewFooter.STATE_NORMAL);
        server = StubServer.start();
        moreSubjects();
        list.getmFooterView().performClick();
        waitFor("page 2 of the subjects", () -> rows(list).size() == 6);
    }

    /** the main screen with a saved channel list that holds the subjects (channel 1000) as its second channel */
    private static MainActivity_ subjectsChannel() {
        ConfigData.saveInformationClassifySelectData(RuntimeEnvironment.getApplication(), JSON.parseObject(
                "[{\"title\":\"最新\",\"classId\":\"1\"},{\"title\":\"专题\",\"classId\":\"1000\"}]",
                new com.alibaba.fastjson.TypeReference<List<java.util.Map<String, String>>>() {}));
        return main();
    }

    /** four more subjects on the server: six in all, two pages */
    private void moreSubjects() {
        for (int i = 1; i <= 4; i++) server.news.subjects.add(JSON.parseObject("{\"ztid\":\"" + (90 + i) + "\",\"ztimg\":\"d/file/zt/zt5.png\",\"intro\":\"专题" + i + "\"}"));
    }

    private static XListView list(Fragment f) {
        return (XListView) f.getView().findViewById(R.id.listview);
    }
}
