/*
 * Drives the article screen, whose body is a WebView loading a local hybrid page with a native
 * header, comment list and menus around it. openArticle starts InformationDetailActivity_ as a
 * channel row would, fakes the page load, and waits for the native side to evaluate its init
 * script. js() calls the object registered under the name ANDROID as the page's script would.
 * Results are read from the shadow WebView's last loaded or evaluated URL, from started intents,
 * SharedPreferences, toasts and the stub server. Each test calls openArticle before using the
 * fields below.
 */
package com.zalbera.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.controller.InformationCommentActivity_;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.PhotoActivity_;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SharePreferencUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** I5-I9 and I12 from the article: the hybrid page, likes, comments, writing one, the more menu. */
public class NewsArticleTest extends NewsTestBase {
    private InformationDetailActivity_ activity;
    private Fragment page;
    private WebView web;
    /**
     * The object the fragment registered on the WebView as ANDROID; js() invokes its methods by
     * name.
     */
    private Object bridge;

    /** opens an article with the bundle a channel row builds, and lets its page load as a WebView would */
    private void openArticle(String id) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", id);
        bundle.putString("key_video_type", "1");
        // The extras go under the key "bundle", where the app's screens read them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity_.class).putExtra("bundle", bundle);
        activity = open(intent);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        web = (WebView) page.getView().findViewById(R.id.wv_info_detail);
        ShadowWebView shadow = shadowOf(web);
        // The fragment must have loaded the bundled hybrid HTML asset, otherwise the test stops
        // here.
        assertEquals("file:///android_asset/NewsDetailHybrid/NewsDetailView.html", shadow.getLastLoadedUrl());
        bridge = shadow.getJavascriptInterface("ANDROID");
        // The shadow WebView runs no page, so onPageFinished is called by hand. That makes the
        // native side evaluate its init script, which the wait below detects.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        waitFor("the article", () -> shadow.getLastEvaluatedJavascript() != null);
    }

    /**
     * The last script the native side evaluated on the WebView.
     */
    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** I5, I7, I12: the article fills the page and the native header; comments with replies show once the page has its height; links and images go where the page sends them */
    @Test
    public void articlePageCommentsLinksAndImages() throws Exception {
        openArticle("1001");
        // The native header above the page shows the title, the author and the click count.
        assertEquals("公路车销量持续上涨", text(page.getView(), R.id.tv_info_detail_title));
        assertEquals("作者：编辑小王", text(page.getView(), R.id.tv_info_detail_author));
        assertEquals("11 点击", text(page.getView(), R.id.tv_info_detail_click));
        assertTrue(js().startsWith("javascript:newsDetailInit("));
        // Strips the javascript:newsDetailInit( prefix and the closing parenthesis to parse the
        // argument as JSON. It carries the article HTML, with its n2.png image, and a fontSize of
        // 15.
        JSONObject init = JSON.parseObject(js().substring("javascript:newsDetailInit(".length(), js().length() - 1));
        assertTrue(init.getJSONObject("details").getString("newstext").contains("n2.png"));
        assertEquals(15, init.getIntValue("fontSize"));

        View comments = page.getView().findViewById(R.id.ll_info_comment);
        // The comment block stays hidden until the page reports its height through
        // refreshNativeWebViewHeight. After that it becomes visible and loads 2 comments.
        assertEquals(View.GONE, comments.getVisibility());
        js(bridge, "refreshNativeWebViewHeight", "{\"height\":400}");
        idle();
        assertEquals(View.VISIBLE, comments.getVisibility());
        LinearLayout list = (LinearLayout) page.getView().findViewById(R.id.ll_info_detail_comment);
        waitFor("the comments", () -> list.getChildCount() == 2);
        assertEquals("好消息 支持", text(list.getChildAt(0), R.id.tv_comment_text));
        // Replies to a comment are shown inside its ll_comment_reply as author：text.
        assertTrue(texts(list.getChildAt(0).findViewById(R.id.ll_comment_reply), 0).contains("racer：同意"));

        // A link of type bbs starts the forum thread screen with the id as tid, and a link of type
        // other goes out as an ACTION_VIEW intent.
        js(bridge, "delegateUIWebViewOnClikEvent", "{\"id\":\"101\",\"src\":\"http://bbs.ridenews.example/thread-101-1-1.html\",\"type\":\"bbs\"}");
        Intent thread = next(activity);
        assertEquals(ForumPostActivity_.class.getName(), thread.getComponent().getClassName());
        assertEquals("101", thread.getBundleExtra("bundle").getString("tid"));
        js(bridge, "delegateUIWebViewOnClikEvent", "{\"id\":\"\",\"src\":\"http://maps.example/route\",\"type\":\"other\"}");
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());

        // openImage starts the photo viewer with the path as ImagePath. A single image gives one
        // pager page and hides the tips view.
        js(bridge, "openImage", "http://source.ridenews.example/d/file/p/n2.png");
        Intent photo = next(activity);
        assertEquals(PhotoActivity_.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://source.ridenews.example/d/file/p/n2.png", photo.getBundleExtra("bundle").getString("ImagePath"));
        Activity viewer = open(photo);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.vp_photo_detail);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_photo_tips).getVisibility());

        // A link of type news starts no activity: the screen replaces the fragment in
        // R.id.fragment with one whose detail_id is 1002.
        js(bridge, "delegateUIWebViewOnClikEvent", "{\"id\":\"1002\",\"src\":\"http://www.ridenews.example/html/2015/1002.html\",\"type\":\"news\"}");
        idle();
        Fragment other = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("1002", other.getArguments().getString("detail_id"));
    }

    /** I6: a like from the page is counted and marked; a second one is refused */
    @Test
    public void likeAnArticleOnce() throws Exception {
        openArticle("1001");
        // On success the page is loaded with refreshArticleFavorStatus(1), the preference
        // isArticleFavored1001 becomes 1, and the server's diggtop becomes 1.
        js(bridge, "didClickArticleFavorButtonFromWebView", "1001", "38");
        waitFor("the like", () -> "javascript:refreshArticleFavorStatus(1)".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(1, SharePreferencUtils.getInt(activity, "isArticleFavored1001", 0));
        assertEquals("1", server.news.item("1001").getString("diggtop"));

        // The second like is refused with a toast, and diggtop stays at 1.
        js(bridge, "didClickArticleFavorButtonFromWebView", "1001", "38");
        waitFor("the refusal", () -> "您已经喜欢过了".equals(lastToastOrNull()));
        assertEquals("1", server.news.item("1001").getString("diggtop"));
    }

    /** I7: a comment's like icon counts once per user */
    @Test
    public void likeACommentOnce() throws Exception {
        openArticle("1001");
        js(bridge, "refreshNativeWebViewHeight", "{\"height\":400}");
        idle();
        LinearLayout list = (LinearLayout) page.getView().findViewById(R.id.ll_info_detail_comment);
        waitFor("the comments", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        // The first tap makes the comment's shown like count 3. The second tap only toasts, and
        // the server's zcnum stays 3.
        first.findViewById(R.id.iv_comment_like_icon).performClick();
        waitFor("the comment's like", () -> "3".equals(text(first, R.id.tv_comment_like_count)));
        first.findViewById(R.id.iv_comment_like_icon).performClick();
        assertEquals("您已经赞过了！", lastToast());
        assertEquals("3", server.news.comments.get(0).getString("zcnum"));
    }

    /** I8: a signed-in user writes a comment; it is stored and shows under the article */
    @Test
    public void writeACommentSignedIn() throws Exception {
        signIn("rider", "ride123");
        openArticle("1002");
        js(bridge, "refreshNativeWebViewHeight", "{\"height\":3000}");
        later(100);
        activity.findViewById(R.id.comment).performClick();
        // peek leaves the intent queued. The editor is opened from it, and its result is delivered
        // back by hand below.
        Intent write = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(InformationCommentActivity_.class.getName(), write.getComponent().getClassName());
        InformationCommentActivity_ editor = open(write);
        ((android.widget.EditText) editor.findViewById(R.id.et_info_comment)).setText("车不错");
        editor.getSupportActionBar().getCustomView().findViewById(R.id.issue).performClick();
        waitFor("the comment to be sent", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivering RESULT_OK appends the new comment as the last row, showing its text and
        // author, and scrolls the page down to it.
        shadowOf(activity).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();

        LinearLayout list = (LinearLayout) page.getView().findViewById(R.id.ll_info_detail_comment);
        assertEquals("车不错", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_comment_text));
        assertEquals("rider", text(list.getChildAt(list.getChildCount() - 1), R.id.tv_comment_person));
        assertTrue("scrolled down to the comments", page.getView().findViewById(R.id.sv_info_detail).getScrollY() > 0);
        // The server stores the comment's text as saytext under the signed-in user's id 1.
        JSONObject stored = server.news.comments.get(server.news.comments.size() - 1);
        assertEquals("车不错", stored.getString("saytext"));
        assertEquals("1", stored.getString("userid"));
    }

    /** I9: the more menu shares, collects and uncollects for the signed-in user, and sets the font size */
    @Test
    public void moreMenuSharesCollectsAndSetsTheFontSize() throws Exception {
        signIn("rider", "ride123");
        openArticle("1002");
        activity.findViewById(R.id.more).performClick();
        idle();
        // The more menu is a DialogFragment tagged more, and its controls are found through its
        // dialog.
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("more");
        View root = menu.getDialog().findViewById(R.id.info_more_collect);
        SlideSwitch collect = (SlideSwitch) menu.getDialog().findViewById(R.id.info_more_collect_switch);
        // The collect switch starts off for 1002. Each tap on its row toggles article 1002 in uid
        // 1's favourites on the server and toasts the result.
        assertFalse(collect.getState());
        root.performClick();
        waitFor("collected", () -> "收藏成功".equals(lastToastOrNull()));
        assertTrue(server.news.favourites.get("1").contains("1002"));
        root.performClick();
        waitFor("uncollected", () -> "收藏已取消".equals(lastToastOrNull()));
        assertFalse(server.news.favourites.get("1").contains("1002"));

        // Tapping font option 3 saves font size 3 right away.
        menu.getDialog().findViewById(R.id.info_font_3).performClick();
        assertEquals(3, SettingUtil.getFontSize(activity));

        // Share opens a dialog listing the share targets, share_weibo among them.
        menu.getDialog().findViewById(R.id.info_more_share).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo));
    }

    /**
     * Returns lastToast(), rethrowing any exception it raises as an IllegalStateException.
     */
    private static String lastToastOrNull() {
        try {
            return lastToast();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
