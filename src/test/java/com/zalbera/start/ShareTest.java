/*
 * Drives the share dialog for a forum thread and for a news article, then reads the request
 * captured by the WeChat and Weibo SDK classes. The thread test waits for the title, then opens
 * more, then share, then the friend target, and reads WXAPIFactory.lastShare. The article test
 * finishes the web page by hand, waits for the article title, opens the "more" fragment and shares
 * to Weibo, then reads WeiboShareSDK.lastRequest.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.controller.InformationDetailActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** S12: the share dialog's targets reach the share stand-ins, for a thread and for an article. */
public class ShareTest extends StartTestBase {

    @Test
    public void threadToWeChatMoments() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("tid", "201");
        Activity thread = Robolectric.buildActivity(ForumPostActivity_.class, new Intent().putExtra("bundle", bundle)).setup().get();
        later(600);
        waitFor("the thread", () -> thread.findViewById(R.id.bar_title) != null
                && ((TextView) thread.findViewById(R.id.bar_title)).getText().length() > 0);
        thread.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharelayout).performClick();
        // The static capture is cleared just before the target click, so the wait below sees only
        // this share and not one from an earlier test.
        WXAPIFactory.lastShare = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend).performClick();
        waitFor("the share", () -> WXAPIFactory.lastShare != null);

        // The scene must be 1, and the title and web page url must match thread 201.
        assertEquals(1, WXAPIFactory.lastShare.scene);
        assertEquals("川藏线骑行游记（上）", WXAPIFactory.lastShare.message.title);
        assertEquals("http://bbs.cycling-forum.example/thread-201-1-1.html",
                ((WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
    }

    @Test
    public void articleToWeibo() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", "1002");
        FragmentActivity article = Robolectric.buildActivity(InformationDetailActivity_.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        WebView page = article.findViewById(R.id.wv_info_detail);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());   // no page runs here
        // The title lives in the fragment with id fragment, so the wait reads it through that
        // fragment's view.
        Fragment detail = article.getSupportFragmentManager().findFragmentById(R.id.fragment);
        waitFor("the article", () -> ((TextView) detail.getView().findViewById(R.id.tv_info_detail_title))
                .getText().length() > 0);
        article.findViewById(R.id.more).performClick();
        // idle comes before the tag lookup so that the "more" fragment added by the click can be
        // found.
        idle();
        article.getSupportFragmentManager().findFragmentByTag("more").getView().findViewById(R.id.info_more_share).performClick();
        // Cleared just before the click, for the same reason as lastShare above.
        WeiboShareSDK.lastRequest = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
        waitFor("the share", () -> WeiboShareSDK.lastRequest != null);

        String text = WeiboShareSDK.lastRequest.multiMessage.textObject.text;
        // The text is also the assertion message, so a failure shows what was sent. It must
        // contain both the article title and the article's page url.
        assertTrue(text, text.contains("山地车新品发布会") && text.contains("http://www.ridenews.example/html/2015/1002.html"));
    }
}
