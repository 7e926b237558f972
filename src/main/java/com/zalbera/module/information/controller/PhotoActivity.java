/*
 * Shows full-screen, zoomable images in a ViewPager. init turns the bundle's PhotoModel list into
 * URLs, or falls back to a single "ImagePath" string with the counter hidden, then opens the pager
 * at the given position. PhotoPagerAdapter inflates one page per image, loads it with ImageLoader
 * while a progress bar shows, and closes the activity on a tap. onPageSelected keeps the "n/total"
 * counter in step.
 */
package com.zalbera.module.information.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.information.bean.PhotoModel;
import com.zalbera.overall.Url;
import com.zalbera.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description : 图片查看
 */
@EActivity(R.layout.activity_photo)
public class PhotoActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Bundle keys: the parcelable PhotoModel list, and the start index, which defaults to 0.
     */
    public static final String KEY_PHOTO_MODEL_LIST = "photo_model_list";
    public static final String KEY_CURRENT_POSITION = "photo_position";
    @ViewById(R.id.vp_photo_detail)
    ViewPager viewPager;
    @ViewById(R.id.tv_photo_tips)
    TextView tvCount;
    /**
     * Shared by the adapter and onPageSelected, whose counter uses its size.
     */
    private List<String> photoUrls;

    @AfterViews
    void init() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        List<PhotoModel> list = bundle.getParcelableArrayList(KEY_PHOTO_MODEL_LIST);
        int position = bundle.getInt(KEY_CURRENT_POSITION, 0);
        photoUrls = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (PhotoModel model : list) {
                // Each URL is the server base plus titlepic; when SystemUtils.wifiStatus returns
                // false, a query suffix ending in 640 is appended.
                String url = Url.serverPicUrl + model.getTitlepic();
                if (!SystemUtils.wifiStatus(this)) {
                    url += "?imageView2/2/w/" + 640;
                }
                photoUrls.add(url);
            }
        } else {
            // With no list, the pager shows one image from the "ImagePath" string and the counter
            // is hidden, since it could only read 1/1.
            photoUrls.add(bundle.getString("ImagePath"));
            tvCount.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new PhotoPagerAdapter(photoUrls, this));
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
        setCountImage(position, photoUrls.size(), tvCount);
    }

    /**
     * 设置当前图偏移
     */
    private void setCountImage(int position, int sum, TextView tv) {
        // Positions start at zero, so one is added; position 2 of 5 images shows "3/5".
        tv.setText((position + 1) + "/" + sum);
    }

    /**
     * Each page's key is its inflated container view, which is why isViewFromObject compares by
     * identity.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<String> photos;
        private Context context;


        public PhotoPagerAdapter(List<String> photos, Context context) {
            this.context = context;
            this.photos = photos;
        }

        /**
         * 管理界面显示
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent; instantiateItem adds it to the container itself and returns
            // it as the page key.
            View view = LayoutInflater.from(context).inflate(R.layout.view_photo_container, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_photo);
            final ProgressBar pBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // Tapping the image closes the viewer with the scale animation.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
                }
            });
            // The progress bar shows when loading starts and hides on success or failure; a
            // cancelled load leaves it as it is.
            ImageLoader.getInstance().displayImage(photos.get(position), photoView, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    pBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
            container.addView(view);
            return view;
        }

        /**
         * 判断一个key,value是否相同（用于判断两个Item是否相同）
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * 获取列表项数目
         */
        @Override
        public int getCount() {
            return photos.size();
        }

        /**
         * 释放内存
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the image before removing the view drops its bitmap reference, and then a
            // garbage collection is requested.
            View view = (View) object;
            ((PhotoView) view.findViewById(R.id.pv_photo)).setImageBitmap(null);
            container.removeView(view);
            System.gc();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCountImage(position, photoUrls.size(), tvCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
