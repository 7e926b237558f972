package com.zalbera.start;

import android.app.Activity;

import com.zalbera.AppTestBase;

import org.robolectric.Robolectric;

/** Opens screens the way the app starts them. */
abstract class StartTestBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }
}
