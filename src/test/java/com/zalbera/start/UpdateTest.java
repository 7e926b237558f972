package com.zalbera.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.person.controller.PersonAboutActivity_;

import org.junit.Test;

/** S7: "check for update" in About asks the update stand-in, which answers "no update". */
public class UpdateTest extends StartTestBase {

    @Test
    public void checkForUpdateSaysNoUpdate() throws Exception {
        Activity about = open(PersonAboutActivity_.class);
        ((ListView) about.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        idle();
        assertEquals("没有更新", lastToast());
    }
}
