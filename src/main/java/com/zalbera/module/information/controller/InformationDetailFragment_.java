package com.zalbera.module.information.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.bean.Detail;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds views by id into the parent's fields and runs the overridden UI methods on the main
 * thread; create it with new InformationDetailFragment_() or builder(), not the parent class.
 */
public final class InformationDetailFragment_ extends InformationDetailFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during init_, then the previous one is restored
        // so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups at those times yield null.
        return (contentView_ == null)? null: contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; the default layout is inflated only if it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_information_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups during teardown no longer reach the old view tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so onViewChanged can find every id; init() is called only
        // after all fields are assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformationDetailFragment_.FragmentBuilder_ builder() {
        return new InformationDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null; a view of another type throws
        // ClassCastException here.
        viewStub = ((ViewStub) hasViews.findViewById(R.id.error_layout));
        loadLayout = ((View) hasViews.findViewById(R.id.loading_layout));
        mLayoutInfoComment = ((View) hasViews.findViewById(R.id.ll_info_comment));
        mWebView = ((WebView) hasViews.findViewById(R.id.wv_info_detail));
        mViewNoComment = ((View) hasViews.findViewById(R.id.ll_info_detail_no_comment));
        mFullscreenView = ((FrameLayout) hasViews.findViewById(R.id.fl_fullscreen_content));
        mTvAuthor = ((TextView) hasViews.findViewById(R.id.tv_info_detail_author));
        mLayoutComment = ((LinearLayout) hasViews.findViewById(R.id.ll_info_detail_comment));
        mScrollView = ((ScrollView) hasViews.findViewById(R.id.sv_info_detail));
        mTvClick = ((TextView) hasViews.findViewById(R.id.tv_info_detail_click));
        mTvTime = ((TextView) hasViews.findViewById(R.id.tv_info_detail_time));
        mTvTitle = ((TextView) hasViews.findViewById(R.id.tv_info_detail_title));
        init();
    }

    @Override
    public void hideLoadingDialog() {
        // Every override below posts to the main looper: callers may be on any thread, but the
        // work runs later, not before the method returns, and in the order posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.hideLoadingDialog();
            }
        });
    }

    @Override
    public void onErrorClickTryAgain() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.onErrorClickTryAgain();
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.showLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoadingLayout() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.hideLoadingLayout();
            }
        });
    }

    @Override
    public void showLoadingLayout() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.showLoadingLayout();
            }
        });
    }

    @Override
    public void updateUI(final Detail detail, final String html) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.updateUI(detail, html);
            }
        });
    }

    @Override
    public void updateCommentUI(final List<CommentModel> models) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.updateCommentUI(models);
            }
        });
    }

    @Override
    public void clickFavored(final String newsid, final String classid) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.clickFavored(newsid, classid);
            }
        });
    }

    @Override
    public void refreshHeight(final int newH) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                InformationDetailFragment_.super.refreshHeight(newH);
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InformationDetailFragment_.FragmentBuilder_, InformationDetailFragment>
    {


        @Override
        public InformationDetailFragment build() {
            InformationDetailFragment_ fragment_ = new InformationDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
