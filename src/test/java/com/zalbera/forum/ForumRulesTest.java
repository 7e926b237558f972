/*
 * Checks rules the other forum tests rely on, run against the stub server through the app's
 * ForumApi and its screens. The reply helper sends a reply to thread 102 through
 * ForumApi.replyPost and waits for the callback to hand back the body. It then returns the message
 * code the server put in that body. The tests compare that code with the server's post count, the
 * signed-in UserInfo, the last toast, and the type list an editor keeps for each board.
 */
package com.zalbera.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.forum.bean.TypeId;
import com.zalbera.module.forum.controller.ForumCommentpostActivity_;
import com.zalbera.module.forum.controller.IssuePostActivity_;
import com.zalbera.module.forum.view.TypeIdView;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: the forum login and form hash, empty content, the form hash store, types per board. */
public class ForumRulesTest extends ForumTestBase {

    /**
     * Sends a reply to tid 102 in fid 66 with no attachments and returns the messageval of the
     * server's answer. The one-element array is how the anonymous callback passes the body back
     * out to this method.
     */
    private String reply(String formhash) {
        String[] reply = new String[1];
        ForumApi.replyPost("66", "102", "路过", formhash, new ArrayList<String>(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                reply[0] = data;
            }
        });
        // waitFor polls until the callback has run, because the parse below needs the body and
        // would otherwise find it still null.
        waitFor("the reply", () -> reply[0] != null);
        return JSON.parseObject(reply[0]).getJSONObject("Message").getString("messageval");
    }

    @Test
    public void actionsNeedTheForumLoginAndItsFormHash() {
        // A guest is refused with to_login. Once signed in, a form hash that differs from the
        // session's gives submit_invalid and the thread keeps its 2 posts. The hash the login
        // stored in UserInfo is accepted and adds the third post.
        assertEquals("to_login", reply("00000000"));
        signIn("rider", "ride123");
        assertEquals("submit_invalid", reply("00000000"));
        assertEquals(2, posts("102").size());
        assertEquals("post_reply_succeed", reply(BtApplication.getInstance().getUserInfo().getFormhash()));
        assertEquals(3, posts("102").size());
    }

    @Test
    public void forumRepliesStoreFormHashAndNotices() throws Exception {
        signIn("rider", "ride123");
        UserInfo info = BtApplication.getInstance().getUserInfo();
        String formhash = info.getFormhash();
        // Both fields are cleared and one more notice is added for uid 1 on the server. The form
        // hash and a count of 2 (the one notice present at sign-in plus this one) can then only
        // come back from the thread page's response.
        info.setFormhash(null);
        info.setNotice(null);
        server.accounts.notify(server.accounts.byUid("1"), new com.alibaba.fastjson.JSONObject());
        openThread("102");
        assertEquals(formhash, info.getFormhash());
        assertEquals(2, info.getNotice().getMessageNum());
    }

    @Test
    public void emptyReplyIsNotSent() throws Exception {
        signIn("rider", "ride123");
        ForumCommentpostActivity_ c = open(ForumCommentpostActivity_.class,
                bundle("fid", "66", "tid", "102", "formhash", BtApplication.getInstance().getUserInfo().getFormhash()));
        // A box holding only spaces counts as empty: the editor shows the content_not_empty toast
        // and sends nothing, so the thread keeps 2 posts.
        box(c, 0).setText("  ");
        send(c);
        // Moves the clock and runs queued work, so anything send scheduled has run before the
        // toast is read.
        later(300);
        idle();
        assertEquals(c.getString(R.string.content_not_empty), lastToast());
        assertEquals(2, posts("102").size());
    }

    @Test
    public void typePickerFollowsTheBoard() throws Exception {
        signIn("rider", "ride123");
        IssuePostActivity_ e = open(IssuePostActivity_.class, null);
        e.getSupportActionBar().getCustomView().findViewById(R.id.btn_plate_select).performClick();
        // Picking board 车友杂谈 fetches its types, and the type row is shown only once they have
        // arrived.
        withText(e.findViewById(R.id.plate_parent), "车友杂谈").performClick();
        waitFor("the types of 66", () -> e.findViewById(R.id.typeid_layout).isShown());
        e.findViewById(R.id.typeid).performClick();
        TypeIdView picker = (TypeIdView) e.findViewById(R.id.typeid_select);
        assertTrue(withText(picker, "求助") != null);
        withText(picker, "分享").performClick();
        // Switching to board 旅途故事 must replace the list. The wait reads the editor's private
        // typeIdList until its first type is 游记, and after that the picker no longer offers 求助.
        e.getSupportActionBar().getCustomView().findViewById(R.id.btn_plate_select).performClick();
        withText(e.findViewById(R.id.plate_parent), "旅途故事").performClick();
        waitFor("the types of 72", () -> {
            List<TypeId> types = field(e, "typeIdList");
            return types != null && !types.isEmpty() && types.get(0).getName().equals("游记");
        });
        e.findViewById(R.id.typeid).performClick();
        assertTrue(withText(picker, "游记") != null);
        assertNull(withText(picker, "求助"));
    }
}
