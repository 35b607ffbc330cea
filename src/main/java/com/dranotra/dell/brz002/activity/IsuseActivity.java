/*
 * Shows a web page whose title and address come from the launching intent's "title" and "url"
 * extras, in a WebView created in code and added to the container layout. Without extras the
 * screen closes at once, and onDestroy tears the WebView down.
 */
package com.dranotra.dell.brz002.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.base.BaseActivity;

public class IsuseActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void initView(Bundle bundle, View view) {
        //接收地址,加载网页

        Bundle extras = getIntent().getExtras();
        // With no extras there is no address to load, so the screen closes before anything is
        // built.
        if (extras == null) {
            finish();
            return;
        }
        findViewById(R.id.title_left).setOnClickListener(v -> {
            finish();
        });
        // The WebView is built with the application context and added to the container by hand,
        // not declared in the layout.
        webView = new WebView(getApplicationContext());
        ((FrameLayout) findViewById(R.id.container)).addView(webView);

        WebSettings mWebSettings = webView.getSettings();
        // 开启 DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        //支持缩放
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(true);
        //将图片调整到适合webview的大小
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        //支持自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持内容重新布局
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Compatibility mode lets a secure page load some insecure sub-resources, as the platform
        // decides.
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        webView.requestFocus();

        webView.setWebViewClient(new WebViewClient() {

            // Links followed inside the page load in this same WebView; returning true tells
            // WebView the load has been handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                //相应完成返回true
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("title"));
        webView.loadUrl(extras.getString("url"));
    }

    @Override
    protected void onDestroy() {
        // Clears the cache, detaches child views and destroys the WebView. The null check covers
        // the case where initView returned early without creating it.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_isuse;
    }

    @Override
    public void doBusiness() {

    }
}
