/*
 * Opens a web page inside the app. It reads title and url from the "bundle" extra, shows the title
 * with an up button and loads the page in a WebView, and the screen closes on a right swipe.
 */
package com.zalbera.module.common.controller;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbera.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 应用内网页，显示bundle中的"url"，标题为"title"
 */
@EActivity(R.layout.activity_webview)
public class WebViewActivity extends SlideFinshBaseActivity {
    @ViewById(R.id.webview)
    WebView webView;

    @AfterViews
    void init() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        getSupportActionBar().setTitle(bundle.getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url"));
    }
}
