/*
 * Shows the current user's profile. After AndroidAnnotations binds the views, init reads the
 * PersonInfo from the intent's bundle and fills in the avatar, name, gender, region and a two-line
 * stats summary.
 */
package com.zalbera.module.person.controller;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.person.bean.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 自己的个人资料，数据来自个人中心传入的"personinfo"
 */
@EActivity(R.layout.activity_person_detail)
public class PersonDetailActivity extends SlideFinshBaseActivity {
    @ViewById(R.id.head_pic)
    ImageView headPic;
    @ViewById(R.id.username)
    TextView username;
    @ViewById(R.id.gender)
    TextView gender;
    @ViewById(R.id.address)
    TextView address;
    @ViewById(R.id.userinfo)
    TextView userinfo;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("个人资料");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry a bundle extra named "bundle" that holds the serializable
        // "personinfo"; without either, this line fails with a NullPointerException.
        PersonInfo info = (PersonInfo) getIntent().getBundleExtra("bundle").getSerializable("personinfo");
        // Replaces every "small" in the avatar address with "big" to load the larger image; the
        // avatar must be non-null.
        ImageLoader.getInstance().displayImage(info.getAvatar().replaceAll("small", "big"), headPic);
        username.setText(info.getUsername());
        gender.setText(getString(info.getGender() == 0 ? R.string.secret : info.getGender() == 1 ? R.string.man : R.string.women));
        address.setText(!TextUtils.isEmpty(info.getResideprovince()) ? info.getResideprovince() : info.getBirthprovince());
        // Fills in the group title, credits, coin balance, following, followers and friends; for
        // example, Member, 120, 5, 3, 8, 2 gives "Member  积分 120  BIKETO币 5" and then "关注3  粉丝8
        // 好友2". The group must not be null.
        userinfo.setText(String.format("%1$s  积分 %2$d  BIKETO币 %3$d\n关注%4$d  粉丝%5$d  好友%6$d",
                info.getGroup().getGrouptitle(), info.getCredits(), info.getExtcredits5(),
                info.getFollowing(), info.getFollower(), info.getFriends()));
    }
}
