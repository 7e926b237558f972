/*
 * Shows one author's profile, up to five of their works and a pager of other authors. The author
 * id comes from the "bundle" extra, both at start and in onNewIntent, which replaces the intent
 * and reloads so the same screen can switch to another author. initData starts two requests: one
 * fills the profile and the works list, the other fills the other-authors pager. Touch listeners
 * on the scroll view and the pager set isViewPagerTouch, and canSlideFinish returns its negation
 * so a swipe on the pager does not close the screen.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.information.adapter.AuthorPagerAdapter;
import com.zalbera.module.information.adapter.InformationQuickAdapter;
import com.zalbera.module.information.bean.AuthorModel;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_author_introduction)
public class InformationAuthorDetailActivity extends SlideFinshBaseActivity {

    /**
     * Key of the author id inside the Bundle passed under the "bundle" extra.
     */
    public static final String KEY_AUTHOR_ID = "key_author_id";
    @ViewById(R.id.sv_author_detail)
    ScrollView mScrollView;
    @ViewById(R.id.civ_author_icon)
    CircleImageView civAuthorIcon;
    @ViewById(R.id.tv_author_name)
    TextView tvAuthorName;
    @ViewById(R.id.tv_author_post)
    TextView tvAuthorPost;
    @ViewById(R.id.tv_info_detail_title)
    TextView tvAuthorTitle;
    @ViewById(R.id.tv_info_detail_text)
    TextView tvAuthorIntro;
    @ViewById(R.id.ll_author_works)
    LinearLayout llAuthorWorks;
    @ViewById(R.id.view_author_works_none)
    View viewAuthorWorksNone;
    @ViewById(R.id.vp_info_content)
    ViewPager vpOtherAuthor;
    @ViewById(R.id.tv_info_title)
    TextView tvOtherTitle;
    @ViewById(R.id.indicator)
    CircleIndicator circleIndicator;

    private Context mContext;
    /**
     * Default id, used only when the intent carries no bundle; a bundle without this key makes it
     * null and leads to the error layout.
     */
    private String authorId = "19";
    /**
     * Built in code and reused on every load; it is added to the works list only when there are
     * more than five works.
     */
    private TextView tvMore;
    private QuickAdapter<InformationItem> mAuthorAdapter;
    private boolean isViewPagerTouch = false;

    @AfterViews
    void init() {
        mContext = this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_commentpost);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.issue);
        title.setVisibility(View.GONE);
        TextView name = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        name.setText("作者介绍");
        tvOtherTitle.setText("其他作者");
        tvMore = new TextView(this);
        // The dimension is resolved to pixels, while setTextSize below is in scaled pixels.
        int padding = (int) getResources().getDimension(R.dimen.dp_10);
        tvMore.setPadding(padding, padding, padding, padding);
        tvMore.setGravity(Gravity.CENTER);
        tvMore.setText("展开更多");
        tvMore.setTextColor(getResources().getColor(R.color.main_color));
        tvMore.setTextSize(15);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvMore.setLayoutParams(params);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // authorId is read at click time, so after onNewIntent the list opens for the new
                // author.
                bundle.putString(KEY_AUTHOR_ID, authorId);
                IntentUtil.startActivity(mContext, LabelListActivity_.class, bundle);
            }
        });
        // A single adapter reused across loads; updateAuthorWorks replaces its contents each time.
        mAuthorAdapter = new InformationQuickAdapter(mContext);
        initData();
        //记录触摸是否落在ViewPager上，用于判断能否滑动关闭
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch reaching the scroll view listener clears the flag, so slide-to-close
                // works again outside the pager.
                isViewPagerTouch = false;
                return false;
            }
        });
        vpOtherAuthor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isViewPagerTouch = true;
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                authorId = bundle.getString(KEY_AUTHOR_ID);
                // setIntent must come before initData, because initData reads the id again from
                // getIntent() and would otherwise restore the previous author.
                setIntent(intent);
                initData();
            }
        }
    }

    private void initData() {
        // The loading layout is shown on every load, including reloads from onNewIntent.
        showLoadingLayout();
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                authorId = bundle.getString(KEY_AUTHOR_ID);
            }
        }
        if (TextUtils.isEmpty(authorId)) {
            showErrorlayout(-1, "加载失败", false);
        } else {
            InformationApi.getAuthorInfoUrl(authorId, new BtHttpCallBack() {
                @Override
                public void onSucceed(String result) {
                    super.onSucceed(result);
                    // The loading layout is hidden before parsing, so a parse error replaces it
                    // with the error layout.
                    hideLoadingLayout();
                    Log.i(TAG, "作者信息：" + result);
                    // An author without works shows the empty view, not the previous author's works.
                    llAuthorWorks.setVisibility(View.GONE);
                    viewAuthorWorksNone.setVisibility(View.VISIBLE);
                    try {
                        JSONObject obj = JSON.parseObject(result);
                        String authorList = obj.getString("authorList");
                        String newsList = obj.getString("newsList");
                        // Without an author list the method returns early, so the works stay on
                        // the empty view even if newsList has data.
                        if (TextUtils.isEmpty(authorList)) {
                            return;
                        }
                        List<AuthorModel> authors = JSON.parseArray(authorList, AuthorModel.class);
                        if (authors != null && authors.size() > 0) {
                            // Only the first author of the list is shown.
                            updateAuthorInfo(authors.get(0));
                        }
                        if (TextUtils.isEmpty(newsList)) {
                            return;
                        }
                        List<InformationItem> items = JSON.parseArray(newsList, InformationItem.class);
                        if (items != null && items.size() > 0) {
                            updateAuthorWorks(items);
                        }
                    } catch (Exception e) {
                        showErrorlayout(-1, "加载失败", false);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Throwable t, String strMsg) {
                    super.onFailed(t, strMsg);
                    showErrorlayout(-1, "加载失败", false);
                }
            });
            // A failure here is only logged, so the pager keeps its previous content.
            InformationApi.getAuthorList(new BtHttpCallBack() {
                @Override
                public void onSucceed(String result) {
                    super.onSucceed(result);
                    try {
                        JSONObject obj = JSON.parseObject(result);
                        String authorList = obj.getString("authorList");
                        if (TextUtils.isEmpty(authorList)) {
                            return;
                        }
                        List<AuthorModel> authors = JSON.parseArray(authorList, AuthorModel.class);
                        if (authors != null && authors.size() > 0) {
                            updateOtherAuthors(authors);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Scrolls to the top as soon as the requests start, so a newly loaded author is shown
            // from the top.
            mScrollView.scrollTo(0, 0);
        }
    }

    private void updateAuthorInfo(AuthorModel model) {
        // The avatar URL is the info base URL plus userpic, with the default header image shown
        // while loading and on failure.
        ImageLoader.getInstance().displayImage(Url.infoHome + model.getUserpic(), civAuthorIcon,
                new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_header_default)
                        .showImageOnFail(R.mipmap.ic_header_default).build());
        tvAuthorName.setText(model.getName());
        // The position text is rendered as HTML.
        tvAuthorPost.setText(Html.fromHtml(model.getPosition()));
        tvAuthorTitle.setText("作者介绍");
        tvAuthorIntro.setText(model.getDescription());
    }

    private void updateAuthorWorks(List<InformationItem> items) {
        llAuthorWorks.setVisibility(View.VISIBLE);
        viewAuthorWorksNone.setVisibility(View.GONE);
        llAuthorWorks.removeAllViews();
        // The list is capped at 5 works. The "more" view is added first, then each item is
        // inserted at its own index, so the order is kept and "more" stays last, e.g. A,B,C,more.
        List<InformationItem> tempItems = items;
        if (items.size() > 5) {
            tempItems = items.subList(0, 5);
            llAuthorWorks.addView(tvMore);
        }
        mAuthorAdapter.replaceAll(tempItems);
        for (int i = 0; i < mAuthorAdapter.getCount(); i++) {
            llAuthorWorks.addView(mAuthorAdapter.getView(i, null, null), i);
        }
    }

    private void updateOtherAuthors(List<AuthorModel> authors) {
        List<AuthorModel> tempAuthors;
        // More than nine authors are cut to nine random, distinct entries, and nine or fewer are
        // shown as they are.
        if (authors.size() > 9) {
            tempAuthors = createRandom(authors, 9);
        } else {
            tempAuthors = authors;
        }
        AuthorPagerAdapter adapter = new AuthorPagerAdapter(this);
        adapter.setAuthors(3, tempAuthors);
        vpOtherAuthor.setAdapter(adapter);
        // The indicator is attached only when the pager has at least one page.
        if(adapter.getCount() > 0){
            circleIndicator.setViewPager(vpOtherAuthor);
        }
    }

    /**
     * Picks len distinct entries by removing each pick from the given list, so the caller's list
     * shrinks, e.g. 12 authors with len 9 leave 3. len must not exceed the list size, or get fails
     * once the list is empty.
     */
    private List<AuthorModel> createRandom(List<AuthorModel> authors, int len) {
        List<AuthorModel> list = new ArrayList<AuthorModel>();
        int size = authors.size();
        for (int i = 0; i < len; i++) {
            int index = (int) (Math.random() * size);
            list.add(authors.get(index));
            authors.remove(index);
            size--;// 减小随机数的上限
        }
        return list;
    }

    /**
     * Blocks slide-to-close while the latest touch was recorded on the other-authors pager.
     */
    @Override
    public boolean canSlideFinish() {
        return !isViewPagerTouch;
    }
}
