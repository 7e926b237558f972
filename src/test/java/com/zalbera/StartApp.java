package com.zalbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.module.common.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/**
 * The start command (not run by a plain `mvn test`):
 * mvn -B test -Dtest=StartApp
 * Starts the replacement server, launches the manifest's launcher activity as on a first start (splash, guide,
 * welcome login panel, skip), reaches the main screen and its three tabs; prints what each screen shows and saves
 * a PNG of each under target/start/ (the build folder's start/ when -Dbuild.dir is given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File dir = new File(System.getProperty("build.dir", "target"), "start");
    private int shot;
    /** the screen in front, drawn now and then while the looper runs, so scrolls and animations move on */
    private Activity front;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityController<Activity> welcome = open(launch);
            settle(300);
            show(welcome.get(), "splash");

            Intent guideIntent = shadowOf(welcome.get()).getNextStartedActivityForResult().intent;
            ActivityController<Activity> guide = open(guideIntent);
            show(guide.get(), "guide");
            ViewPager pages = guide.get().findViewById(R.id.guide_viewpager);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            settle(100);
            show(guide.get(), "guide, last page");
            guide.get().findViewById(R.id.guide_start).performClick();
            shadowOf(welcome.get()).receiveResult(guideIntent, shadowOf(guide.get()).getResultCode(),
                    shadowOf(guide.get()).getResultIntent());
            guide.pause().stop().destroy();
            front = welcome.get();
            settle(600);
            show(welcome.get(), "welcome login panel");

            welcome.get().findViewById(R.id.welcome_not_login).performClick();
            ActivityController<Activity> main = open(shadowOf(welcome.get()).getNextStartedActivity());
            welcome.pause().stop().destroy();
            settle(1500);
            show(main.get(), "main: news");
            int[] tabs = {R.id.main_forum_select, R.id.main_me_select};
            String[] names = {"main: forum", "main: me"};
            for (int i = 0; i < tabs.length; i++) {
                ((MainActivity) main.get()).getSupportActionBar().getCustomView().findViewById(tabs[i]).performClick();
                settle(1500);
                show(main.get(), names[i]);
            }
            System.out.println("PNGs in " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(Intent intent) throws Exception {
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(c, intent).setup();
        front = controller.get();
        settle(50);
        return controller;
    }

    /** runs the main looper (and its clock) for about ms milliseconds, letting replies from the server arrive */
    private void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 10) {
            AppTestBase.later(10);
            Thread.sleep(10);
            if (t % 50 == 0)
                draw(front);
        }
    }

    /** draws the screen as a frame would, at the clock's time */
    private static Bitmap draw(Activity a) {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        AppTestBase.frame(decor, new Canvas(bitmap));
        return bitmap;
    }

    private void show(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        describe(decor, text);
        System.out.println("=== " + (++shot) + ". " + name + " (" + a.getClass().getSimpleName() + ")\n" + text);
        Bitmap bitmap = draw(a);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot,
                name.replaceAll("[^A-Za-z]+", "-"))))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** the texts of the views on screen, in layout order */
    private static void describe(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(((ViewGroup) v).getChildAt(i), out);
    }
}
