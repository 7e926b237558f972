package com.zalbera.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalbera.AppTestBase;
import com.zalbera.R;
import com.zalbera.module.forum.bean.Post;
import com.zalbera.module.forum.controller.ForumPostActivity;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.forum.controller.ForumPostFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Opens the forum's screens as the app does (bundle under "bundle"), and reads lists, toasts and the server's state. */
abstract class ForumTestBase extends AppTestBase {

    static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    static Bundle extras(Intent intent) {
        return intent.getBundleExtra("bundle");
    }

    /** draws the screen a frame every 20 ms of the clock for ms */
    static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        frames(decor, new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)), ms, 20);
    }

    /** the list's rows without its header and footer */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** the field of an object (or of one of its classes), read by name */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** opens a thread as a list tap does and waits for its first page (fetched 500 ms after the views are bound) */
    ForumPostActivity_ openThread(String tid) throws Exception {
        ForumPostActivity_ a = open(ForumPostActivity_.class, bundle("tid", tid, "forumName", "车友杂谈"));
        later(600);
        waitFor("page 1 of thread " + tid, () -> !posts(fragment(a)).isEmpty());
        return a;
    }

    static ForumPostFragment fragment(ForumPostActivity a) {
        return field(a, "currentFragment");
    }

    static List<Post> posts(ForumPostFragment f) {
        return field(f, "postList");
    }

    /** the row of post i of the thread page (below the list's headers), as laid out on screen */
    static View postRow(ForumPostFragment f, int i) {
        ListView list = (ListView) f.getView().findViewById(R.id.post_contentlist);
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** taps the "more" control of post i and then the popup's item */
    static void postMenu(ForumPostFragment f, int i, int item) {
        postRow(f, i).findViewById(R.id.post_more).performClick();
        PopupWindow popup = field(f, "popupWindow");
        popup.getContentView().findViewById(item).performClick();
    }

    /** the text box i of an editor's content_layout (null until the editor has filled it) */
    static EditText box(Activity editor, int i) {
        View child = ((ViewGroup) editor.findViewById(R.id.content_layout)).getChildAt(i);
        return child == null ? null : (EditText) child.findViewById(R.id.edittext);
    }

    /** takes a photo in an editor: the camera writes a picture where the editor asked */
    static void takePhoto(Activity editor) throws Exception {
        shadowOf(editor).receiveResult(shoot(editor), Activity.RESULT_OK, null);
    }

    /** opens the camera from an editor, which writes a picture where the editor asked; the camera's intent */
    static Intent shoot(Activity editor) throws Exception {
        editor.findViewById(R.id.takephoto).performClick();
        Intent camera = next(editor);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return camera;
    }

    /** an editor opened with the bundle, whose camera result comes back after the system recreated it */
    void photoAfterRecreate(Class<? extends Activity> c, Bundle bundle) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        if (bundle != null) intent.putExtra("bundle", bundle);
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(c, intent).setup();
        Intent camera = shoot(editor.get());
        editor.recreate();
        shadowOf(editor.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the upload", () -> server.forum.uploads.size() == 1);
    }

    /** taps the action bar's send button of an editor */
    static void send(AppCompatActivity editor) {
        editor.getSupportActionBar().getCustomView().findViewById(R.id.issue).performClick();
    }

    /** hands an editor's result back to the screen that started it */
    static void result(Activity from, Intent started, Activity editor) {
        shadowOf(from).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** the first view under root showing this text */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    JSONObject thread(String tid) {
        return server.forum.thread(tid);
    }

    List<JSONObject> posts(String tid) {
        return thread(tid).getJSONArray("posts").toJavaList(JSONObject.class);
    }
}
