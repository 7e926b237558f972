/*
 * Shows a paged list of news items for one category, chosen by the "classId" argument, with a
 * five-slide banner carousel header only when classId is "1". After the views are injected, init()
 * creates the data lists and caches, builds the list and its adapter, and then fills the screen
 * from the local cache. The first network refresh is held back by update() until the fragment is
 * visible, resumed and past its layout animation. Pull-to-refresh fetches page 1 (and the banners
 * for "1") and merges it at the top, load-more appends later pages, and each non-empty merge
 * rewrites the whole list into the cache.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.MultiItemTypeSupport;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.adapter.BannerPagerAdapter;
import com.zalbera.module.information.bean.Banner;
import com.zalbera.module.information.bean.BannerList;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.HttpClient;
import com.zalbera.overall.Url;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.JsonUtil;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 资讯列表子项
 */
@EFragment(R.layout.fragment_information_child)
public class InformationChildFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Injected after construction, so it is still null when setUserVisibleHint runs before the
     * view exists; update() checks for that.
     */
    @ViewById(R.id.listview)
    XListView listView;

    /**
     * Built in initUI over mData, and convert() picks the row binding from the layout chosen by
     * the multi-type support.
     */
    private QuickAdapter<InformationItem> mAdapter;

    private Context mContext;

    /**
     * Only load-more moves this counter; refresh and retry always request page 1 directly.
     */
    private int mCurrentPage = 1;

    /**
     * Inflated only for classId "1", reused while non-null, and removed and cleared in
     * onDestroyView so a new view gets a fresh header.
     */
    private View header;
    /**
     * Set from the current time on each non-empty list response, then shown as the refresh time
     * and stored with the list cache.
     */
    private String refreshDate;
    /**
     * Read from the fragment arguments; it picks the row layout, the id put in the click bundle,
     * the list cache key and whether banners are used.
     */
    private String classId;

    private BannerPagerAdapter mBannerAdapter;
    private List<Banner> mBannerData;
    /**
     * Shared list behind the adapter and the list cache; its null check in initData keeps items
     * when the view is rebuilt on the same instance.
     */
    private List<InformationItem> mData;
    /**
     * Makes the automatic first refresh in update() happen once per fragment instance.
     */
    private boolean isFirstInit = true;
    /**
     * Starts true, so update() cannot trigger the first load until onAnimationEnd clears it.
     */
    private boolean isAnimation = true;

    private AutoScrollViewPager bannerViewPager;
    private CircleIndicator circleIndicator;


    /**
     * Order matters: initData makes the lists and caches that initUI's adapter uses, and
     * getCacheData needs the banner and list adapters that initUI builds.
     */
    @AfterViews
    void init() {
        initData();
        initUI();
        getCacheData();
    }

    /**
     * The list cache key includes classId, so each category caches separately, e.g. "119" gives
     * "InformationChildFragment119", while every instance shares the same banner cache key.
     */
    private void initData() {
        mContext = getActivity();
        if (mData == null)
            mData = new ArrayList();
        if (mBannerData == null)
            mBannerData = new ArrayList();
        // getArguments() must be non-null here, or this line throws.
        classId = getArguments().getString("classId");
        listCache = new LocalCache(mContext, "InformationChildFragment" + classId);
        bannerCache = new LocalCache(mContext, "InformationChildFragment" + "bannerData");

    }

    @ViewById(R.id.layout_info_video_select)
    View videoSelectView;//视频首页的选择状态

    private void initUI() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setVisibility(View.VISIBLE);
        // The listener keeps isAnimation in step with the list's layout animation, and its end is
        // one of the points where the deferred first load can start.
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "动画结束");
                isAnimation = false;
                // Retries the first load, now that the animation no longer blocks it.
                update("xlistview onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //设置头条的banner
        if ("1".equalsIgnoreCase(classId)) {
            // Builds the banner header once per view; 0.46875 is 225/480, so a 1080 px wide screen
            // gives a banner 506 px tall after the int cast.
            if (header == null) {
                //设置banner轮播控件宽高比：480:225
                header = View.inflate(mContext, R.layout.view_information_banner, null);
                AbsListView.LayoutParams bannerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (DisplayUtil.getScreenWidth(mContext) * 0.46875f));
                header.setLayoutParams(bannerLayoutParams);
                listView.addHeaderView(header);
                bannerViewPager = (AutoScrollViewPager) header.findViewById(R.id.info_banner);
                // The pager pages itself every 3000 ms, with the border animation enabled.
                bannerViewPager.startAutoScroll();
                bannerViewPager.setInterval(3000);
                bannerViewPager.setBorderAnimation(true);
                circleIndicator = (CircleIndicator) header.findViewById(R.id.indicator);
            }
            // At most five banners are shown; subList returns a view over the first five entries
            // of mBannerData.
            List<Banner> list = mBannerData;
            if (mBannerData.size() > 5) {
                list = mBannerData.subList(0, 5);
            }
            // A fresh banner adapter is set on each initUI, and the indicator is attached only
            // when the adapter has pages.
            mBannerAdapter = new BannerPagerAdapter(mContext);
            bannerViewPager.setAdapter(mBannerAdapter);
            mBannerAdapter.setData(list);
            if (mBannerAdapter.getCount() != 0)
                circleIndicator.setViewPager(bannerViewPager);
        } else if ("121".equalsIgnoreCase(classId)) {
        }
        // Height for the single-picture gallery rows at a 1080:720 ratio, e.g. a 1080 px wide
        // screen gives 720 and a 720 px screen gives 480.
        final int height = DisplayUtil.getScreenWidth(getActivity()) * 720 / 1080;
        // classId takes priority over item type: "121" gives the video layout (type 4) and "119"
        // the gallery layout (type 3), and otherwise item type "4" gives the three-picture layout
        // (type 2) and anything else the plain row (type 1). getLayoutId and getItemViewType must
        // keep this same order.
        MultiItemTypeSupport<InformationItem> multiItemTypeSupport = new MultiItemTypeSupport<InformationItem>() {
            @Override
            public int getLayoutId(int position, InformationItem item) {
                return "121".equalsIgnoreCase(classId) ? R.layout.item_information_videos :
                        "119".equalsIgnoreCase(classId) ? R.layout.item_information_images :
                                "4".equalsIgnoreCase(item.getType()) ? R.layout.item_information_group_images : R.layout.item_information;
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }

            @Override
            public int getItemViewType(int position, InformationItem item) {
                return "121".equalsIgnoreCase(classId) ? 4 :
                        "119".equalsIgnoreCase(classId) ? 3 : "4".equalsIgnoreCase(item.getType()) ? 2 : 1;
            }
        };
        mAdapter = new QuickAdapter<InformationItem>(mContext, mData, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, final InformationItem item, ViewGroup parent) {
                // Each case binds one of the four layouts that getLayoutId can return.
                switch (helper.layoutId) {
                    // The type label and video icon are hidden first and then shown only by the
                    // branches that need them, so a reused row does not keep flags from another
                    // item.
                    case R.layout.item_information://新资讯LIST
                        helper.setText(R.id.item_title, item.getTitle());
                        helper.setText(R.id.item_date, item.getNewstime());
                        helper.setText(R.id.item_comment, item.getOnclick() + "点击");
                        helper.setVisible(R.id.item_type, false);
                        helper.setVisible(R.id.item_image_video, false);

                        //设置默认图片
                        helper.setImageUrl(R.id.item_image, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_info_placeholder"));
                        if (!TextUtils.isEmpty(item.getTitlepic())) {
                            // titlepic holds a JSON list of picture paths; only the first is used,
                            // with a query asking for a 230 px wide image.
                            List<String> list = JsonUtil.parseList(item.getTitlepic());
                            if (list != null && list.size() > 0) {
                                String url = Url.serverPicUrl + list.get(0) + "?imageView2/2/w/230";
                                helper.setImageUrl(R.id.item_image, url);
                            }
                        }

                        // A headline flag shows the "头条" label; a later type branch can still
                        // overwrite its text and background.
                        if ("1".equalsIgnoreCase(item.getFirsttitle())) {
                            helper.setVisible(R.id.item_type, true);
                            helper.setText(R.id.item_type, "头条");
                            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_red_fillet);
                        }
                        if ("1".equalsIgnoreCase(item.getType())) {
                        } else if ("2".equalsIgnoreCase(item.getType())) {
                            // Forum items take their picture from the groupHome base instead and
                            // show the reply count in place of clicks.
                            if (!TextUtils.isEmpty(item.getTitlepic())) {
                                List<String> list = JsonUtil.parseList(item.getTitlepic());
                                if (list != null && list.size() > 0) {
                                    String url = Url.groupHome + list.get(0);
                                    helper.setImageUrl(R.id.item_image, url);
                                }
                            }
                            helper.setText(R.id.item_comment, item.getPlnum() + "回帖");
                            helper.setVisible(R.id.item_type, true);
                            helper.setText(R.id.item_type, "论坛");
                            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_blue_fillet);
                        } else if ("3".equalsIgnoreCase(item.getType())) {
                            helper.setVisible(R.id.item_type, true);
                            helper.setText(R.id.item_type, "专题");
                            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_yellow_fillet);
                        } else if ("5".equalsIgnoreCase(item.getType())) {
                            // Video items show the play overlay and count clicks as plays.
                            helper.setVisible(R.id.item_image_video, true);
                            helper.setText(R.id.item_comment, item.getOnclick() + "播放");
                        } else if ("6".equalsIgnoreCase(item.getType())) {
                            helper.setVisible(R.id.item_type, true);
                            helper.setText(R.id.item_type, "推广");
                            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_yellow_fillet);
                        }
                        // classId "1" rows open by getIds() and other categories by getId(). Video
                        // items go to the video screen, forum items to the post screen with tid,
                        // and every other type to the detail screen.
                        helper.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bd = new Bundle();
                                if ("1".equalsIgnoreCase(classId)) {
                                    bd.putString("detail_id", item.getIds());
                                } else {
                                    bd.putString("detail_id", item.getId());
                                }
                                bd.putString("key_video_type", item.getType());
                                if ("5".equalsIgnoreCase(item.getType())) {//视频
                                    // This writes ids into the item's own id field before it is
                                    // serialized, so the item held in mData is changed too.
                                    item.setId(item.getIds());
                                    bd.putString("key_video_item", JSON.toJSONString(item));
                                    IntentUtil.startActivity(context, InformationVideoActivity_.class, bd);
                                } else if ("2".equalsIgnoreCase(item.getType())) {//跳转帖子
                                    bd.putString("tid", item.getIds());
                                    IntentUtil.startActivity(context, ForumPostActivity_.class, bd);
                                } else {
                                    IntentUtil.startActivity(context, InformationDetailActivity_.class, bd);
                                }
                            }
                        });
                        break;
                    // Row with three thumbnails and the picture count.
                    case R.layout.item_information_group_images://新组图资讯LIST
                        helper.setText(R.id.item_title, item.getTitle());
                        helper.setText(R.id.item_date, item.getNewstime());
                        helper.setText(R.id.item_comment, item.getPicnum() + "图片");
                        if (!TextUtils.isEmpty(item.getTitlepic())) {
                            List<String> pics = JsonUtil.parseList(item.getTitlepic());
                            // Sizes and images are set only when titlepic parses to at least three
                            // entries; otherwise the three image views are left untouched.
                            if (pics != null && pics.size() > 2) {
                                String p1 = pics.get(0);
                                String p2 = pics.get(1);
                                final String p3 = pics.get(2);
                                // Three equal widths after four 8 dp gaps, with a 4:3 height. At
                                // density 3 on a 1080 px screen that is (1080 - 96) / 3 = 328 px
                                // wide and 246 px tall.
                                int width = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 8) * 4) / 3;
                                ImageView mImg1 = helper.getView(R.id.item_image_1);
                                ImageView mImg2 = helper.getView(R.id.item_image_2);
                                ImageView mImg3 = helper.getView(R.id.item_image_3);
                                // One LayoutParams object is changed and set on all three image
                                // views, so they share the same height.
                                ViewGroup.LayoutParams params = mImg1.getLayoutParams();
                                params.height = width * 3 / 4;
                                mImg1.setLayoutParams(params);
                                mImg2.setLayoutParams(params);
                                mImg3.setLayoutParams(params);
                                //设置图片
                                String picUrl = Url.serverPicUrl + "{v}" + "?imageView2/2/w/230";
                                // Placeholders go in first, and an empty path keeps its
                                // placeholder.
                                helper.setImageUrl(R.id.item_image_1, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_info_placeholder"));
                                helper.setImageUrl(R.id.item_image_2, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_info_placeholder"));
                                helper.setImageUrl(R.id.item_image_3, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_info_placeholder"));
                                if (!TextUtils.isEmpty(p1))
                                    helper.setImageUrl(R.id.item_image_1, picUrl.replace("{v}", p1));
                                if (!TextUtils.isEmpty(p2))
                                    helper.setImageUrl(R.id.item_image_2, picUrl.replace("{v}", p2));
                                if (!TextUtils.isEmpty(p3))
                                    helper.setImageUrl(R.id.item_image_3, picUrl.replace("{v}", p3));
                            }
                        }
                        // These rows always open the detail screen, using the same classId-based
                        // id choice as the plain row.
                        helper.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bd = new Bundle();
                                bd.putString("detail_id", "1".equalsIgnoreCase(classId) ? item.getIds() : item.getId());
                                bd.putString("key_video_type", item.getType());
                                IntentUtil.startActivity(context, InformationDetailActivity_.class, bd);
                            }
                        });
                        break;
                    // Gallery row with one large picture at the fixed height computed above and a
                    // 640 px wide image request.
                    case R.layout.item_information_images://组图
                        ImageView ivImagesPic = helper.getView(R.id.item_images_pic);

                        ViewGroup.LayoutParams params2 = ivImagesPic.getLayoutParams();
                        params2.height = height;
                        ivImagesPic.setLayoutParams(params2);

                        //设置默认图片
                        helper.setImageUrl(R.id.item_images_pic, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_info_placeholder3"));
                        if (!TextUtils.isEmpty(item.getTitlepic())) {
                            List<String> list = JsonUtil.parseList(item.getTitlepic());
                            if (list != null && list.size() > 0) {
                                String url = Url.serverPicUrl + list.get(0) + "?imageView2/2/w/640";
                                helper.setImageUrl(R.id.item_images_pic, url);
                            }
                        }
                        helper.setText(R.id.item_images_title, item.getTitle());
                        helper.setText(R.id.item_images_date, item.getNewstime());
                        // The picture count is shown with a "P" suffix, e.g. 12 becomes "12P".
                        helper.setText(R.id.item_images_pic_count, item.getPicnum() + "P");
                        helper.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("photo_id", item.getId());
                                // The gallery is opened by getId(), whatever the classId.
                                IntentUtil.startActivity(context, GalleryActivity_.class, bundle);
                            }
                        });
                        break;
                    // Video row; sizes are adjusted only when a first picture exists.
                    case R.layout.item_information_videos://视频
                        //设置默认图片
                        helper.setImageUrl(R.id.item_videos_pic, ImageDownloader.Scheme.DRAWABLE.wrap("R.drawable.bg_video_placeholder2"));
                        if (!TextUtils.isEmpty(item.getTitlepic())) {
                            List<String> list = JsonUtil.parseList(item.getTitlepic());
                            if (list != null && list.size() > 0) {
                                String url = Url.serverPicUrl + list.get(0) + "?imageView2/2/w/640";
                                helper.setImageUrl(R.id.item_videos_pic, url);

                                ImageView ivPic = helper.getView(R.id.item_videos_pic);
                                ViewGroup.LayoutParams params = ivPic.getLayoutParams();
                                // 445:790 aspect, so a 1080 px screen gives 1080 * 445 / 790 = 608
                                // px after integer division.
                                params.height = DisplayUtil.getScreenWidth(context) * 445 / 790;
                                ivPic.setLayoutParams(params);

                                ImageView ivIcon = helper.getView(R.id.item_videos_icon);
                                ViewGroup.LayoutParams iconParams = ivIcon.getLayoutParams();
                                // The play icon is a square one fifth of the screen width, e.g.
                                // 216 px on a 1080 px screen.
                                int width = DisplayUtil.getScreenWidth(context) * 1 / 5;
                                iconParams.width = width;
                                iconParams.height = width;
                                ivIcon.setLayoutParams(iconParams);
                            }
                        }
                        helper.setText(R.id.item_videos_title, item.getTitle());
                        helper.setText(R.id.item_videos_content, item.getMoviesay());
                        TextView tv = helper.getView(R.id.item_videos_content);
                        // Adds 2 px plus 1.2 times the normal line spacing to the description
                        // text.
                        tv.setLineSpacing(2f, 1.2f);
                        helper.getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bd = new Bundle();
                                // The whole item goes to the video screen as a JSON string, not as
                                // a single id.
                                bd.putString("key_video_item", JSON.toJSONString(item));
                                IntentUtil.startActivity(mContext, InformationVideoActivity_.class, bd);
                            }
                        });
                        break;
                }
            }
        };
        listView.setAdapter(mAdapter);
        // Tries the first load right away; it runs only if the visibility, resume and animation
        // conditions already hold.
        update("initUI");
    }

    private LocalCache listCache;
    private LocalCache bannerCache;

    /**
     * 获取本地缓存数据
     */
    private void getCacheData() {
        //banner
        String cacheBannerString = bannerCache.getJsonData();
        // Cached banners are used only for classId "1", the only case where initUI built the
        // banner adapter and indicator. Parse errors are printed and skipped.
        if ("1".equalsIgnoreCase(classId) && !TextUtils.isEmpty(cacheBannerString)) {
            try {
                List<Banner> bannerDataCache = JSON.parseArray(cacheBannerString, Banner.class);
                if (bannerDataCache != null && bannerDataCache.size() > 0) {
                    mBannerData = bannerDataCache;
                    // Keeps the five-banner cap, matching what getBannerList stores.
                    if (bannerDataCache.size() > 5) {
                        mBannerData = bannerDataCache.subList(0, 5);
                    }
                    mBannerAdapter.setData(mBannerData);
                    if (mBannerAdapter.getCount() != 0)
                        circleIndicator.setViewPager(bannerViewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //list
        String cacheListString = listCache.getJsonData();
        // The saved refresh time is shown whenever the cache string is non-empty, even if it
        // parses to an empty list.
        if (!TextUtils.isEmpty(cacheListString)) {
            try {
                List<InformationItem> infoDataCache = JSON.parseArray(cacheListString, InformationItem.class);
                listView.setRefreshTime(listCache.getDate());
                if (infoDataCache != null && infoDataCache.size() > 0) {
                    // Cached items replace the adapter's content, so the screen shows the last
                    // list before the network answers.
                    mAdapter.replaceAll(infoDataCache);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理 Fragment在ViewPager中时，loadData()需要在动画执行完毕后加载以免产生后抖动，用于延迟数据加载
     * Fragment中的动画执行完毕：Fragment可见 并且 Fragment处于resume状态 并且动画state：end
     * initUI、setUserVisibleHint、onResume、onAnimationEnd时调用
     */
    public void update(String test) {
        // Called from initUI, setUserVisibleHint, onResume and onAnimationEnd. Whichever of these
        // comes last with every condition met starts the one automatic refresh.
        Log.e(TAG, "update.." + test);
        // All four conditions must hold at once, e.g. a hidden page in a ViewPager that is resumed
        // will not load until it becomes visible.
        if (isFirstInit && this.getUserVisibleHint() && isResumed() && !isAnimation) {
            listView.setVisibility(View.VISIBLE);
            listView.autoRefresh();
            isFirstInit = false;
        } else {
            // After the first load the layout animation is cleared, so it does not replay; the
            // null check covers calls made before the views are injected.
            if (listView != null && !isFirstInit)
                listView.setLayoutAnimation(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes in a pager reach update() here, which can start the deferred first
        // load.
        super.setUserVisibleHint(isVisibleToUser);
        update("setUserVisibleHint");
    }

    @Override
    public void onErrorClickTryAgain() {
        // Retry loads page 1 and shows the base fragment's loading layout.
        super.onErrorClickTryAgain();
        getInformationList(1);
        showLoadingLayout();
    }

    @Override
    public void onRefresh() {
        getInformationList(1);
        if ("1".equalsIgnoreCase(classId)) {
            getBannerList();
        }
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request is made; a failed request sets it back.
        getInformationList(++mCurrentPage);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView.removeHeaderView(header);
        header = null;
    }

    /**
     * 获取首页幻灯片数据
     */
    private void getBannerList() {
        // Banners are fetched with no parameters. A non-null list is capped at five, shown, and
        // saved to the banner cache. Failures get no handling here beyond the base callback.
        HttpClient.get(Url.picsPlayUrl, null, new BtHttpCallBack() {
            @Override
            public void onSucceed(String response) {
                super.onSucceed(response);
                BannerList bannerList = JSON.parseObject(response, BannerList.class);
                if (bannerList != null && bannerList.getList() != null) {
                    mBannerData = bannerList.getList();
                    if (bannerList.getList() != null && bannerList.getList().size() > 5) {
                        mBannerData = bannerList.getList().subList(0, 5);
                    }
                    mBannerAdapter.setData(mBannerData);
                    if (mBannerAdapter.getCount() != 0)
                        circleIndicator.setViewPager(bannerViewPager);
                    bannerCache.setJsonData(JSON.toJSONString(mBannerData));
                    bannerCache.saveCache();
                }
            }
        });
    }

    /**
     * 获取列表
     */
    private void getInformationList(final int page) {
        Log.i(TAG, "获取的页数：" + page + ",mCurrentPage:" + mCurrentPage);

        // A page-1 response is merged at the top, and any other page is appended. Every path ends
        // both the refresh and the load-more indicators.
        InformationApi.getGroupInfoList(classId, page, new BtHttpCallBack() {
            @Override
            public void onSucceed(String response) {
                super.onSucceed(response);
                try {
                    // A response that is not a JSON object makes the parse throw, and the catch
                    // shows the connection error toast.
                    JSONObject responseObject = JSON.parseObject(response);
                    // A missing or empty "list" field leaves the data and the cache unchanged,
                    // and only stops the refresh and the load-more.
                    String strList = responseObject.getString("list");
                    if (!TextUtils.isEmpty(strList)) {
                        List<InformationItem> list = JSON.parseArray(strList, InformationItem.class);
                        // The time is taken before addData, because addData stores it with the
                        // list cache.
                        refreshDate = DateUtil.currentDatetime();
                        addData(list, page == 1 ? true : false);

                        listView.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setRefreshTime(refreshDate);
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                } catch (Exception e) {
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable error, String content) {
                super.onFailed(error, content);
                // getResources() needs the fragment to be attached, so the toast is skipped once
                // it is detached.
                if (InformationChildFragment.this.isAdded())
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                // The failed page is asked for again by the next load-more.
                if (page > 1)
                    mCurrentPage = page - 1;
                // Both indicators are stopped because the request may have come from either a
                // refresh or a load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * An empty or null list returns early, so the screen and the cache keep their previous
     * content.
     */
    private void addData(List<InformationItem> list, boolean isRefresh) {
        if (list == null || list.size() == 0)
            return;
        if (!isRefresh) {
            // Later pages are appended as they come, with no duplicate check.
            mData.addAll(list);
        } else {//刷新
            // Walking backwards and inserting at index 0 keeps the response order at the top.
            // Existing matches, found with InformationItem's equals, are removed first. E.g. mData
            // [C, D] and list [A, B, C] give [C, D], then [B, C, D], then [A, B, C, D].
            for (int i = list.size() - 1; i >= 0; i--) {
                InformationItem item = list.get(i);
                Log.i(TAG, "size:" + list.size() + ",i:" + i + ",mData.size:" + mData.size() + ",mData是否存在:" + mData.contains(item) + ",item.title:" + item.getTitle());
                if (mData.contains(item))
                    mData.remove(item);
                mData.add(0, item);
            }
        }
        mAdapter.replaceAll(mData);
        // The whole merged list and its refresh time are written back, so getCacheData restores
        // exactly what was last shown.
        listCache.setJsonData(JSON.toJSONString(mData));
        listCache.setDate(refreshDate);
        listCache.saveCache();
    }

    @Override
    public void onResume() {
        // Resuming is one of the conditions update() waits for before the first load.
        super.onResume();
        update("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
