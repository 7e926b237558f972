/*
 * Shows three full-screen guide images in a ViewPager, with the start button visible only on the
 * last page. Closing by the button or the back key records through SettingUtil that the guide was
 * shown. It then sets RESULT_OK and finishes with a slide-out animation, so the caller can tell
 * the guide was completed.
 */
package com.zalbera.module.common.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalbera.R;
import com.zalbera.utils.SettingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 功能引导页；关闭时记下本版本已看过，并返回 RESULT_OK
 */
@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    /**
     * Page order and count come from this array; getCount, instantiateItem and the last-page check
     * all read it.
     */
    private static final int[] PAGES = {R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};

    @ViewById(R.id.guide_viewpager)
    ViewPager viewPager;
    @ViewById(R.id.guide_start)
    Button startButton;

    @AfterViews
    void init() {
        getSupportActionBar().hide();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView per page; FIT_XY stretches each image to the page size
                // regardless of its aspect ratio.
                ImageView page = new ImageView(GuideActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view made in instantiateItem, which isViewFromObject matches by
                // identity.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 最后一页才显示“立即体验”
                startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Click(R.id.guide_start)
    void close() {
        SettingUtil.setShowGuide(this);
        setResult(RESULT_OK);
        finish();
        // Called after finish so the exit uses these animations instead of the default ones.
        overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so leaving the guide any way marks it seen and returns
        // RESULT_OK.
        close();
    }
}
