/*
 * Drives the video page, the web video base screen, and the gallery with its full-screen photo
 * pager under Robolectric, opening the screens with bundles built as list rows build them. The
 * video test reads the WebView's last loaded URL, then waits for the description and comments. It
 * then runs the comment editor, hands the editor's result back to the video screen, and checks
 * both the new comment row and the comment stored by the stub server. The gallery test clicks the
 * second photo of the first row and checks that the pager opens at that photo, its counter text
 * following page changes.
 */
package com.zalbera.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.module.information.controller.BaseVideoWebViewActivity;
import com.zalbera.module.information.controller.GalleryActivity_;
import com.zalbera.module.information.controller.InformationCommentActivity_;
import com.zalbera.module.information.controller.InformationVideoActivity_;
import com.zalbera.module.information.controller.PhotoActivity_;
import com.zalbera.overall.Url;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** I10-I12: the video page, the photo gallery and its full-screen photos. */
public class NewsMediaTest extends NewsTestBase {

    /** I10: a video row of channel 1 opens the player with the server's description and comments; a signed-in user comments */
    @Test
    public void videoDescriptionCommentsAndWriteAComment() throws Exception {
        // The comment written later in this test is sent as this signed-in user.
        signIn("cyclist", "cycle123");
        // Works on a clone, so that changing the field below leaves the server's own item as it
        // is.
        JSONObject item = (JSONObject) server.news.item("1210").clone();
        // With moviesay emptied in the bundle, the description awaited below has to come from the
        // server reply.
        item.put("moviesay", "");
        Bundle bundle = new Bundle();   // as a type-5 row of channel 1 builds it
        bundle.putString("detail_id", "1210");
        bundle.putString("key_video_type", "5");
        bundle.putString("key_video_item", item.toJSONString());
        InformationVideoActivity_ video = open(new Intent(RuntimeEnvironment.getApplication(), InformationVideoActivity_.class).putExtra("bundle", bundle));
        // The player URL is the video base URL followed by the item's uri.
        assertEquals(Url.infoYouKuVideoUrl + "XMTI3MDAx", shadowOf((WebView) video.findViewById(R.id.wv_info_detail)).getLastLoadedUrl());
        assertEquals("骑行视频：穿越川藏线", text(video.getWindow().getDecorView(), R.id.tv_info_video_title));
        waitFor("the description", () -> text(video.getWindow().getDecorView(), R.id.tv_info_detail_text).contains("川藏线骑行全程记录"));
        LinearLayout comments = (LinearLayout) video.findViewById(R.id.ll_info_detail_comment);
        waitFor("the comments", () -> comments.getChildCount() == 1);
        assertEquals("风景真美", text(comments.getChildAt(0), R.id.tv_comment_text));

        video.findViewById(R.id.comment).performClick();
        // The editor is started for a result, so its intent is peeked from the started-for-result
        // queue and kept for handing the result back.
        Intent write = shadowOf(video).peekNextStartedActivityForResult().intent;
        assertEquals(InformationCommentActivity_.class.getName(), write.getComponent().getClassName());
        InformationCommentActivity_ editor = open(write);
        ((android.widget.EditText) editor.findViewById(R.id.et_info_comment)).setText("想去");
        editor.getSupportActionBar().getCustomView().findViewById(R.id.issue).performClick();
        // The editor finishes itself once the comment has been sent.
        waitFor("the comment to be sent", editor::isFinishing);
        // Delivers the editor's result code and intent to the video screen, as the framework would
        // on return.
        shadowOf(video).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Runs the pending main-looper work, so that the row added from the result is in place
        // before it is counted.
        idle();
        // Two rows are the server's comment plus the one just written.
        assertEquals(2, comments.getChildCount());
        assertEquals("想去", text(comments.getChildAt(1), R.id.tv_comment_text));
        // The last comment stored by the server carries the video's id as its aid.
        assertEquals("1210", server.news.comments.get(server.news.comments.size() - 1).getString("aid"));
    }

    /** I10: the web video page's base screen starts on the video layout, its player page ready for scripts */
    @Test
    public void videoWebViewPageStarts() {
        // Built with no intent extras, so only the base screen's own setup runs.
        BaseVideoWebViewActivity page = Robolectric.buildActivity(BaseVideoWebViewActivity.class).setup().get();
        assertTrue(((WebView) page.findViewById(R.id.wv_info_detail)).getSettings().getJavaScriptEnabled());
    }

    /** I11, I12: the gallery shows its photos, caption and comments; a photo opens the full-screen pager at it */
    @Test
    public void galleryPhotosAndFullScreenPager() throws Exception {
        Bundle bundle = new Bundle();   // as a row of channel 119 builds it
        bundle.putString("photo_id", "1190");
        GalleryActivity_ gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity_.class).putExtra("bundle", bundle));
        ListView grid = (ListView) gallery.findViewById(R.id.lv_gallery);
        // Two rows hold the photos, which the pager below shows as three pages.
        waitFor("the photos", () -> rows(grid).size() == 2);
        assertEquals("图集：环湖赛精彩瞬间", text(grid, R.id.tv_info_title));
        LinearLayout comments = (LinearLayout) grid.findViewById(R.id.ll_info_detail_comment);
        waitFor("the comments", () -> comments.getChildCount() == 1);
        assertEquals("环湖赛第一赛段。", text(grid, R.id.tv_info_detail_text).trim());
        assertEquals("冲线", text(rows(grid).get(0), R.id.tv_item_gallery_text));

        // The second child of the first row is the second photo, so the pager should open at index
        // 1 and show "2/3".
        View second = ((ViewGroup) rows(grid).get(0)).getChildAt(1);
        second.performClick();
        Intent open = next(gallery);
        assertEquals(PhotoActivity_.class.getName(), open.getComponent().getClassName());
        Activity photos = open(open);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_photo_detail);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(photos.getWindow().getDecorView(), R.id.tv_photo_tips));
        // Moving to index 2, the third photo, should update the counter to "3/3" without any other
        // call.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(photos.getWindow().getDecorView(), R.id.tv_photo_tips));
        assertTrue(photos.findViewById(R.id.tv_photo_tips).isShown());
    }
}
