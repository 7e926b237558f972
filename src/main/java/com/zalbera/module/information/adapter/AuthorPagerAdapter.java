/*
 * Feeds a ViewPager with pages of author cards, a fixed number of authors per page. setAuthors
 * splits the list into groups, builds one horizontal row of cards per group up front, and stores
 * the rows in views. instantiateItem only attaches a stored view and destroyItem detaches it, so
 * each page view is reused rather than rebuilt. Tapping a card opens the author detail screen with
 * the author's column id.
 */
package com.zalbera.module.information.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.information.bean.AuthorModel;
import com.zalbera.module.information.controller.InformationAuthorDetailActivity_;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AuthorPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> views;
    /**
     * Number of authors per page, not the number of pages; it is 3 until setAuthors is called.
     */
    private int pageCount = 3;

    public AuthorPagerAdapter(Context mContext) {
        this.mContext = mContext;
        views = new ArrayList<>();
    }

    public void setAuthors(int pageCount, List<AuthorModel> authors) {
        this.pageCount = pageCount;
        // The groups are subList views of the passed list, so the cards reflect that list as it is
        // when the views are built.
        List<List<AuthorModel>> group = splitAuthors(authors, this.pageCount);
        views = getViews(group);
        notifyDataSetChanged();
    }

    private List<View> getViews(List<List<AuthorModel>> group) {
        List<View> list = new ArrayList<>();
        for (List<AuthorModel> authors : group) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (final AuthorModel model : authors) {
                View v = View.inflate(mContext, R.layout.view_author_item, null);
                CircleImageView civ = (CircleImageView) v.findViewById(R.id.civ_author_icon);
                TextView tvName = (TextView) v.findViewById(R.id.tv_author_name);
                TextView tvPost = (TextView) v.findViewById(R.id.tv_author_post);
                ImageLoader.getInstance().displayImage(Url.infoHome + model.getUserpic(), civ, new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_header_default).
                        showImageOnFail(R.mipmap.ic_header_default).build());
                tvName.setText(model.getName());
                // An empty or null position shows as blank text.
                tvPost.setText(TextUtils.isEmpty(model.getPosition()) ? "" : model.getPosition());
                // Weight 1 gives every card on a page an equal share of the row width, so a last
                // page with fewer authors has wider cards.
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The detail screen reads the id under key_author_id.
                        bundle.putString("key_author_id", model.getColumnid());
                        IntentUtil.startActivity(mContext, InformationAuthorDetailActivity_.class, bundle);
                    }
                });
                layout.addView(v);
            }
            list.add(layout);
        }
        return list;
    }

    private List<List<AuthorModel>> splitAuthors(List<AuthorModel> list, int pageCount) {
        List<List<AuthorModel>> groupList = new ArrayList<>();
        int size = list.size();
        // Ceiling division: 7 authors with 3 per page give 2, plus 1 for the remainder, so the
        // pages are [0,3), [3,6) and [6,7). An empty list gives no pages.
        int count = size / pageCount;
        if (size % pageCount > 0)
            count += 1;
        for (int i = 0; i < count; i++) {
            // The last group ends at size, so it takes whatever authors remain.
            if ((i + 1) >= count) {
                groupList.add(list.subList(i * pageCount, size));
            } else {
                groupList.add(list.subList(i * pageCount, (i + 1) * pageCount));
            }
        }
        return groupList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The stored page view is its own key object, because instantiateItem returns the view
        // itself.
        return view == object;
    }

    /**
     * Removes the page view the pager holds, which after setAuthors may no longer be in views.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
