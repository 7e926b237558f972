/*
 * Shows another user's profile. On view setup it reads a uid from the launch intent, then starts
 * three separate requests for the profile, the posts and the comments. Their callbacks fill the
 * header fields and add at most three post rows and three comment rows to fixed LinearLayouts. The
 * parsed profile is kept in info, which the follow and friend buttons and their request callbacks
 * both read and update, so those buttons do nothing until the profile request has succeeded. Other
 * clicks open list or detail screens for the same uid.
 */
package com.zalbera.module.person.controller;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.CommonDialog;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.person.adapter.IssuePostAdapter;
import com.zalbera.module.person.bean.IssuePost;
import com.zalbera.module.person.bean.PersonDataBase;
import com.zalbera.module.person.bean.PersonInfo;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.JsonUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_friend_data)
public class PersonFriendDataActivity extends SlideFinshBaseActivity
{

    @ViewById(R.id.username)
    TextView username;
    @ViewById(R.id.gender)
    TextView gender;
    @ViewById(R.id.address)
    TextView address;
    @ViewById(R.id.head_pic)
    ImageView headerPic;
    @ViewById(R.id.userinfo)
    TextView personInfo;
    /**
     * 显示关注的人列表
     */
    @ViewById(R.id.attention)
    TextView attention;
    /**
     * 显示粉丝列表
     */
    @ViewById(R.id.follow)
    TextView follow;
    /**
     * 显示好友列表
     */
    @ViewById(R.id.friends)
    TextView friends;
    @ViewById(R.id.add_follow)
    Button addFollow;
    @ViewById(R.id.add_friend)
    Button addFriend;
    /**
     * 作者发帖内容
     */
    @ViewById(R.id.post_content)
    LinearLayout postContent;
    @ViewById(R.id.show_all_post)
    View showAllPost;
    @ViewById(R.id.no_post_layout)
    View noPostLayout;
    @ViewById(R.id.no_comment_layout)
    View noCommentLayout;
    /**
     * 显示作者评论
     */
    @ViewById(R.id.comment_content)
    LinearLayout commentContent;
    @ViewById(R.id.show_all_comment)
    View showAllComment;

    /**
     * Id of the profile being shown; it is sent with every request here and passed on to every
     * screen opened from click.
     */
    private String uid;
    /**
     * Stays null until getPersonInfo succeeds; the follow and friend callbacks later flip its
     * isfollow and isfriend flags so the next click takes the other branch.
     */
    private PersonInfo info;
    /**
     * Builds the post rows; the click listener on each row reads its tid back from this adapter by
     * position.
     */
    private IssuePostAdapter adapter;
    /**
     * Used only to produce comment row views, which are then added straight into commentContent
     * rather than shown through a list view.
     */
    private QuickAdapter<CommentModel> mCommentListAdapter;
    /**
     * Holds the most recent confirmation dialog; each follow or friend removal prompt replaces it.
     */
    private CommonDialog dialog;

    @AfterViews
    void init()
    {
        getSupportActionBar().setTitle(getString(R.string.refer_friend_data));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Precondition: the launcher must put a Bundle under the "bundle" extra holding "uid";
        // without it this line throws before any request is made.
        uid = getIntent().getBundleExtra("bundle").getString("uid");
        adapter = new IssuePostAdapter(this, false);
        // Comment rows reuse the post row layout, with an article icon and a title built from the
        // article name; tapping a row opens the article detail by its aid.
        mCommentListAdapter = new QuickAdapter<CommentModel>(this, R.layout.item_issue_post)
        {

            @Override
            protected void convert(BaseAdapterHelper helper, final CommentModel item, ViewGroup parent)
            {
                helper.setText(R.id.issue_logo, "文章");
                TextView tvLogo = helper.getView(R.id.issue_logo);
                Drawable drawableTop = context.getResources().getDrawable(R.mipmap.ic_comment_article);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // the intrinsic size first; without this the icon would have zero size.
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
                tvLogo.setCompoundDrawables(null, drawableTop, null, null);
                helper.setText(R.id.issue_title, "TA评论了文章《" + item.getArticleTitle() + "》");
                helper.setText(R.id.issue_time, item.getSaytime());
                helper.setText(R.id.issue_msg, item.getSaytext());
                helper.getView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("detail_id", item.getAid());
                        IntentUtil.startActivity(context, InformationDetailActivity_.class, bundle);
                    }
                });
            }
        };
        // The three requests run independently and their callbacks may arrive in any order; only
        // the profile request shows the loading dialog.
        getPersonInfo();
        getIssuePostList();
        getUserCommentList();
    }

    /**
     * The response is parsed straight into a list of comments; a parse error only prints the trace
     * and leaves the list null, which shows the empty-comments layout.
     */
    private void getUserCommentList()
    {
        InformationApi.getUserComment(uid, new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                Log.i(TAG, "评论列表：" + data);
                List<CommentModel> list = null;
                try
                {
                    list = JSON.parseObject(data, new TypeReference<List<CommentModel>>()
                    {
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (list != null && list.size() > 0)
                {
                    noCommentLayout.setVisibility(View.GONE);
                    commentContent.setVisibility(View.VISIBLE);
                    showAllComment.setVisibility(View.VISIBLE);
                    // Caps the shown comments at three. With 5 comments subList(0, 3) adds items 0
                    // to 2; with 2 both are added.
                    if (list.size() >= 3)
                    {
                        mCommentListAdapter.addAll(list.subList(0, 3));
                    }
                    else
                    {
                        mCommentListAdapter.addAll(list);
                    }
                    // No recycled view is passed, so each call gives a separate row view that
                    // becomes a child of commentContent. Running this again would add rows after
                    // the existing ones.
                    for (int i = 0; i < mCommentListAdapter.getCount(); i++)
                    {
                        commentContent.addView(mCommentListAdapter.getView(i, null, null));
                    }
                }
                else
                {
                    noCommentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The profile sits at variables.space in the response; showFriendData runs only when that
     * whole chain is non-null, and the dialog is hidden on every success and failure path.
     */
    private void getPersonInfo()
    {
        showLoadingDialog();
        UserApi.getForumUserInfo(uid, new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                Log.e(TAG, data);
                ForumDataBase dataBase = null;
                try
                {
                    dataBase = JSON.parseObject(data, ForumDataBase.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // After a parse failure dataBase stays null, so the fields are left empty and
                    // the code falls through to hide the dialog.
                    ToastUtil.showErrorSuperToast("数据传输错误");
                }
                if (dataBase != null && dataBase.getVariables() != null && dataBase.getVariables().getSpace() != null)
                {
                    showFriendData(dataBase.getVariables().getSpace());
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                super.onFailed(throwable, msg);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Requests page 1 of the user's posts, adds up to three rows to postContent, then switches
     * between the post list and the no-post layout.
     */
    private void getIssuePostList()
    {
        UserApi.getPersonIssuePost(uid, 1, new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                Log.e(TAG, data);
                PersonDataBase<IssuePost> dataBase = null;
                try
                {
                    dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase<IssuePost>>()
                    {
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (dataBase != null && dataBase.getVariables() != null && dataBase.getVariables().getData() != null)
                {
                    adapter.addData(dataBase.getVariables().getData());
                    // Both bounds apply: with 10 posts only rows 0 to 2 are built, and with 1 post
                    // only row 0.
                    for (int i = 0; i < adapter.getCount() && i < 3; i++)
                    {
                        View view = adapter.getView(i, null, null);
                        // The anonymous listener can only capture an effectively final variable,
                        // so the loop index is copied; each row then opens the forum post whose
                        // tid is at its own position.
                        final int finalI = i;
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("tid", adapter.getItem(finalI).getTid());
                                IntentUtil.startActivity(PersonFriendDataActivity.this, ForumPostActivity_.class, bundle);
                            }
                        });
                        postContent.addView(view);
                    }
                }
                // Checked outside the success branch, so a null or unparsable response with an
                // empty adapter still shows the no-post layout.
                if (adapter.getCount() == 0)
                {
                    noPostLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    noPostLayout.setVisibility(View.GONE);
                    postContent.setVisibility(View.VISIBLE);
                    showAllPost.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(msg);
                hideLoadingLayout();
            }
        });
    }

    /**
     * Keeps the profile in info and fills every header field from it. It is called from the
     * profile callback and needs the views to be bound.
     */
    public void showFriendData(PersonInfo info)
    {
        this.info = info;
        // Every "small" in the avatar URL becomes "big", for example ".../avatar_small.jpg"
        // becomes ".../avatar_big.jpg", to load the larger image.
        String avatar = info.getAvatar().replaceAll("small", "big");//获取大头像
        ImageLoader.getInstance().displayImage(avatar, headerPic);
        username.setText(info.getUsername() + " ");
        String genderStr;
        Drawable genderImage;
        // Gender 0 shows the secret label, 1 shows male, and any other value (2, or even -1) falls
        // to the female branch.
        if (info.getGender() == 0)
        {
            genderImage = getResources().getDrawable(R.mipmap.ic_fans_unknow_min);
            genderStr = getString(R.string.secret);
        }
        else if (info.getGender() == 1)
        {
            genderImage = getResources().getDrawable(R.mipmap.ic_fans_man_min);
            genderStr = getString(R.string.man);
        }
        else
        {
            genderImage = getResources().getDrawable(R.mipmap.ic_fans_women_min);
            genderStr = getString(R.string.women);
        }
        gender.setText(genderStr);
        // As with the comment icon, the bounds must be set before setCompoundDrawables or the
        // gender icon is not visible.
        genderImage.setBounds(0, 0, genderImage.getIntrinsicWidth(), genderImage.getIntrinsicHeight());
        gender.setCompoundDrawables(genderImage, null, null, null);
        // Resident province is preferred, then birth province, then a fixed "secret" text. An
        // empty string counts as missing here, just like null.
        if (!TextUtils.isEmpty(info.getResideprovince()))
        {
            address.setText(" " + info.getResideprovince());
        }
        else if (!TextUtils.isEmpty(info.getBirthprovince()))
        {
            address.setText(" " + info.getBirthprovince());
        }
        else
        {
            address.setText(" 保密");
        }
        // Only a flag of exactly 1 shows the followed or friend label; any other value shows the
        // add label.
        addFollow.setText(info.getIsfollow() == 1 ? "已关注" : "加关注");
        addFriend.setText(info.getIsfriend() == 1 ? "是好友" : "加好友");
        // The group title fills %1$s; credits and extcredits5 fill the two %d slots, so those
        // getters must return integer types or String.format throws.
        String infoStr = String.format("%1$s   积分 %2$d   BIKETO币 %3$d", info.getGroup().getGrouptitle(), info.getCredits(), info.getExtcredits5());
        personInfo.setText(infoStr);
        // The following, follower and friend counts go on the three TextViews that click uses to
        // open each list.
        attention.setText("关注" + info.getFollowing());
        follow.setText("粉丝" + info.getFollower());
        friends.setText("好友" + info.getFriends());
    }


    /**
     * 添加好友
     */
    private void addFriend()
    {
        showLoadingDialog();
        // Sends the uid with the form hash of the logged-in user. On success only the server's
        // message is shown; info.isfriend and the button label stay as they were.
        UserApi.addFriend(uid, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                Log.e(TAG, data);
                PersonDataBase<String> dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>()
                {
                });
                // A response that parses but has no message block is treated the same as an
                // unparsable one and gives the generic server error.
                if (dataBase != null && dataBase.getMessage() != null)
                {
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                }
                else
                {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                hideLoadingDialog();
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
            }
        });
    }

    private void deleteFriend()
    {
        showLoadingDialog();
        // Unlike addFriend, any response with a message here is taken as removed: the button
        // resets and info.isfriend becomes 0, so the next click calls addFriend.
        UserApi.deleteFriend(uid, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                PersonDataBase dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>()
                {
                });
                if (dataBase != null && dataBase.getMessage() != null)
                {
                    addFriend.setText("加好友");
                    info.setIsfriend(0);
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                }
                else
                {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                super.onFailed(throwable, msg);
                hideLoadingDialog();
            }
        });
    }

    private void addFollow()
    {
        showLoadingDialog();
        // Follow is marked only when messageval is exactly "follow_add_succeed"; any other message
        // is just shown, and info and the button stay unchanged.
        UserApi.addFollow(uid, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                PersonDataBase<String> dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>()
                {
                });
                if (dataBase != null && dataBase.getMessage() != null)
                {
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                    if ("follow_add_succeed".equals(dataBase.getMessage().getMessageval()))
                    {
                        info.setIsfollow(1);
                        addFollow.setText("已关注");
                    }
                }
                else
                {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                hideLoadingDialog();
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
            }
        });
    }

    private void deleteFollow()
    {
        showLoadingDialog();
        // No form hash is sent here. Any parsed message resets the label and sets info.isfollow to
        // 0 so the next click calls addFollow.
        UserApi.deleteFollow(uid, new BtHttpCallBack()
        {
            @Override
            public void onSucceed(String data)
            {
                super.onSucceed(data);
                PersonDataBase dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>()
                {
                });
                if (dataBase != null && dataBase.getMessage() != null)
                {
                    addFollow.setText("加关注");
                    info.setIsfollow(0);
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                }
                else
                {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg)
            {
                super.onFailed(throwable, msg);
                hideLoadingDialog();
            }
        });
    }

    @Click({R.id.add_follow, R.id.add_friend, R.id.attention, R.id.follow, R.id.friends, R.id.show_all_post, R.id.show_all_comment})
    void click(View v)
    {
        Bundle bundle = new Bundle();
        switch (v.getId())
        {
            case R.id.add_follow:
                // When the login check returns false, or the profile has not loaded, nothing else
                // is done for this click.
                if (LoginUtil.checkLoginForResult(this) && info != null)
                {
                    // A flag of 0 follows at once. Any other value asks for confirmation first,
                    // and the dialog's only button runs deleteFollow and then dismisses the
                    // dialog.
                    if (info.getIsfollow() == 0)
                    {
                        addFollow();
                    }
                    else
                    {
                        CommonDialog.Builder builder = new CommonDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("是否取消关注？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteFollow();
                                dialog.dismiss();
                            }
                        });
                        // The new dialog is stored in the shared field, replacing any earlier one.
                        dialog = builder.create();
                        dialog.show();
                    }
                }
                break;
            case R.id.add_friend:
                // Same login and info guard as follow. Friend removal is likewise confirmed
                // through a dialog before deleteFriend runs.
                if (LoginUtil.checkLoginForResult(this) && info != null)
                {
                    if (info.getIsfriend() == 0)
                    {
                        addFriend();
                    }
                    else
                    {
                        CommonDialog.Builder builder = new CommonDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("是否删除好友？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteFriend();
                                dialog.dismiss();
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                }
                break;
            case R.id.attention:
                // The type selects the list: followings, followers or friends. Each uses this uid.
                bundle.putInt("type", PersonFriendListActivity.FOLLOWING);
                bundle.putString("uid", uid);
                IntentUtil.startActivity(this, PersonFriendListActivity_.class, bundle);
                break;
            case R.id.follow:
                bundle.putInt("type", PersonFriendListActivity.FOLLOWER);
                bundle.putString("uid", uid);
                IntentUtil.startActivity(this, PersonFriendListActivity_.class, bundle);
                break;
            case R.id.friends:
                bundle.putInt("type", PersonFriendListActivity.FRIEND);
                bundle.putString("uid", uid);
                IntentUtil.startActivity(this, PersonFriendListActivity_.class, bundle);
                break;
            // Both "show all" links open PersonIssueActivity_ for this uid with ismine false;
            // position is 0 from the posts link and 1 from the comments link.
            case R.id.show_all_post:
                bundle.putString("uid", uid);
                bundle.putBoolean("ismine", false);
                bundle.putInt("position", 0);
                IntentUtil.startActivity(this, PersonIssueActivity_.class, bundle);
                break;
            case R.id.show_all_comment:
                bundle.putString("uid", uid);
                bundle.putBoolean("ismine", false);
                bundle.putInt("position", 1);
                IntentUtil.startActivity(this, PersonIssueActivity_.class, bundle);
                break;
        }
    }

}
