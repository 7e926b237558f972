/*
 * Checks the main screen's person tab, logged out and logged in, by clicking its buttons and list
 * items and reading which activity each click started. personTab opens the main screen on that tab
 * and, when given a username, waits until the profile shows it. The avatar test follows the
 * started intent into the detail screen to read its fields.
 */
package com.zalbera.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.module.person.bean.PersonInfo;
import com.zalbera.module.person.controller.PersonAboutActivity_;
import com.zalbera.module.person.controller.PersonDetailActivity_;
import com.zalbera.module.person.controller.PersonFeedBackActivity_;
import com.zalbera.module.person.controller.PersonFriendListActivity_;
import com.zalbera.module.person.controller.PersonLoginActivity_;

import org.junit.Test;

/** P1, P2, P16: the person tab logged out and logged in, and the own profile from its avatar. */
public class PersonTabTest extends PersonTestBase {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so calling it after each
     * click yields that click's intent. The intent is read from the activity that owns the view.
     */
    private static Intent started(View v) {
        return shadowOf((Activity) v.getContext()).getNextStartedActivity();
    }

    @Test
    public void loggedOutTabOffersLoginFeedbackAndAbout() {
        // Logged out, the tab offers a login button and a QQ login view, and list items 2 and 3
        // open feedback and about.
        View person = personTab(null);
        ListView list = person.findViewById(R.id.listview);
        person.findViewById(R.id.login_btn).performClick();
        assertEquals(PersonLoginActivity_.class.getName(), started(person).getComponent().getClassName());
        assertNotNull(person.findViewById(R.id.qq_login));
        list.performItemClick(null, 2, 0);
        assertEquals(PersonFeedBackActivity_.class.getName(), started(person).getComponent().getClassName());
        list.performItemClick(null, 3, 0);
        assertEquals(PersonAboutActivity_.class.getName(), started(person).getComponent().getClassName());
    }

    @Test
    public void loggedInTabShowsTheProfileAndItsCounts() {
        signIn("rider", "ride123");
        View person = personTab("rider");
        // The user info line and the three counts come from rider's profile: 1 followed user, 1
        // fan and 1 friend.
        assertEquals("Member  积分 120  BIKETO币 5", text(person, R.id.userinfo));
        assertEquals("关注1", text(person, R.id.attention));
        assertEquals("粉丝1", text(person, R.id.follow));
        assertEquals("好友1", text(person, R.id.friends));
        person.findViewById(R.id.attention).performClick();
        Intent following = started(person);
        assertEquals(PersonFriendListActivity_.class.getName(), following.getComponent().getClassName());
        // The following count opens the friend list with type 1, the value FriendTest uses for the
        // user's own following list.
        assertEquals(1, following.getBundleExtra("bundle").getInt("type"));
    }

    @Test
    public void avatarOpensTheOwnProfile() throws Exception {
        signIn("cyclist", "cycle123");
        View person = personTab("cyclist");
        person.findViewById(R.id.head_pic).performClick();
        Intent intent = started(person);
        assertEquals(PersonDetailActivity_.class.getName(), intent.getComponent().getClassName());
        // The avatar sends cyclist's own profile, uid 2, as a serializable PersonInfo; the detail
        // screen then shows its name, gender and address.
        assertEquals("2", ((PersonInfo) intent.getBundleExtra("bundle").getSerializable("personinfo")).getUid());
        Activity detail = open(intent);
        assertEquals("cyclist", text(detail.getWindow().getDecorView(), R.id.username));
        assertEquals("女", text(detail.getWindow().getDecorView(), R.id.gender));
        assertEquals("Sichuan", text(detail.getWindow().getDecorView(), R.id.address));
    }
}
