/*
 * Walks the new-thread editor opened from the forum home: board and type pickers, title and text
 * boxes, then a camera photo that uploads behind a progress bar before send. After the editor
 * finishes, the test checks the stub server's first thread (subject, fid, typeid) and that the
 * first post's message ends with an [attachimg] tag for the single upload's aid. It then opens the
 * thread, and fetching the attachment address returns the JPEG the camera wrote. The second test
 * only checks that a photo started before the editor is recreated still reaches the server as one
 * upload.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.view.circleprogressbar.CircularProgressBar;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.IssuePostActivity_;
import com.zalbera.utils.SettingUtil;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import org.robolectric.RuntimeEnvironment;

/** F14 a new thread from the forum home: board, type, title, text and a photo with upload progress (also once the editor was recreated). */
public class NewThreadTest extends ForumTestBase {

    @Test
    public void newThreadWithPhotoIsPostedAndShowsThePicture() throws Exception {
        signIn("rider", "ride123");
        SettingUtil.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity_ main = open(MainActivity_.class, null);
        main.viewPager.setCurrentItem(1);
        idle();
        // The home tab's issue button starts the editor; next(main) takes the intent it started
        // and open() launches it.
        page(main.viewPager, 1).getView().findViewById(R.id.issue).performClick();
        IssuePostActivity_ e = open(next(main));
        View bar = e.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.btn_plate_select).performClick();
        withText(e.findViewById(R.id.plate_parent), "车友杂谈").performClick();
        waitFor("the board's types", () -> e.findViewById(R.id.typeid_layout).getVisibility() == View.VISIBLE);
        e.findViewById(R.id.typeid).performClick();
        withText(e.findViewById(R.id.typeid_select), "分享").performClick();
        // Box 0 becomes the thread's subject and box 1 its text; the photo is then added as the
        // third child of content_layout.
        box(e, 0).setText("周末骑行活动的照片分享");
        box(e, 1).setText("天气很好");
        takePhoto(e);
        ViewGroup picture = (ViewGroup) ((ViewGroup) e.findViewById(R.id.content_layout)).getChildAt(2);
        CircularProgressBar progress = (CircularProgressBar) picture.findViewById(R.id.progressbar);
        // The bar shows as soon as the photo is added and is hidden once the server holds exactly
        // one upload.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("the upload", () -> progress.getVisibility() == View.GONE && server.forum.uploads.size() == 1);
        send(e);
        waitFor("the new thread", () -> e.isFinishing());

        JSONObject t = server.forum.threads.getJSONObject(0);
        assertEquals("周末骑行活动的照片分享", t.getString("subject"));
        assertEquals("66", t.getString("fid"));
        // Type 分享 of board 66 is sent as typeid 2.
        assertEquals("2", t.getString("typeid"));
        String aid = server.forum.uploads.keySet().iterator().next();
        // Text lines end with \r\n, and the picture becomes an [attachimg] tag carrying the aid
        // the server gave the upload.
        assertEquals("天气很好\r\n[attachimg]" + aid + "[/attachimg]\r\n\r\n", posts(t.getString("tid")).get(0).getString("message"));

        ForumPostActivity_ a = openThread(t.getString("tid"));
        String path = server.forum.uploads.get(aid).getString("attachment");
        assertTrue(posts(fragment(a)).get(0).getMessage().contains(
                "<img src=\"http://bbs.cycling-forum.example/data/attachment/forum/" + path + "\""));
        // Reading the stored file back, its first byte is 0xFF, the start of every JPEG.
        try (InputStream in = new URL("http://bbs.cycling-forum.example/data/attachment/forum/" + path).openStream()) {
            assertEquals((byte) 0xFF, in.readAllBytes()[0]);                 // the JPEG the camera wrote
        }
    }

    @Test
    public void photoComesBackToARecreatedEditor() throws Exception {
        signIn("rider", "ride123");
        // The editor is opened with no bundle, and photoAfterRecreate recreates it between
        // starting the camera and delivering its result.
        photoAfterRecreate(IssuePostActivity_.class, null);
    }
}
