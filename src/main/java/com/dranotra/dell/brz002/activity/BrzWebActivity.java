/*
 * Shows one web page in a WebView built in code: either a page path passed as "html", which is
 * made absolute and given the user's id and register date, or a "url" passed from a banner or news
 * item. The static jump*Intent builders fill the extras, initData copies them into fields,
 * initView creates the WebView, and doBusiness configures it, works out the start address, loads
 * it and wires the share button and the "猜你想看" list. doBusiness needs both earlier steps to have
 * run. webViewClient collapses the WebView while a page loads and, when a label was given, fetches
 * similar items after each load. Clicking an item loads it and updates the label, id and time the
 * next fetch sends.
 */
package com.dranotra.dell.brz002.activity;

import adapter.SelfTestNewsAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.dialog.ShareDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbNews;

import java.util.ArrayList;
import java.util.List;

import utils.TelCheck;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 展示咨询,分享咨询
 * 显示url咨询 或者本地拼接的html
 */
public class BrzWebActivity extends BaseActivity {
    /**
     * Created with the application context in initView, and destroyed and set to null in
     * onDestroy.
     */
    private WebView mWebview;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarLeft;
    private ImageView mIvToolbarClose;
    private ImageView mIvToolbarRight;
    /**
     * htmlTitle starts as the "title" extra and is replaced by the page title after each load.
     * localHtml and newsUrl are rewritten to absolute addresses in doBusiness, and the share
     * button reads them in that form.
     */
    private String htmlTitle, newsLabel, localHtml, newsUrl;
    private RecyclerView mRecyclerView;/*猜你想看*/
    private SelfTestNewsAdapter newsAdapter;
    /**
     * Falls back to the current time when the extra is absent. getNews sends it as the "date"
     * parameter.
     */
    private long timestamp;/*当前咨询的时间戳*/
    /**
     * Carries only "title" and "html". With no "label", needOtherNews stays false and no similar
     * list is fetched, and sharing falls back to localHtml because newsUrl is empty.
     */
    public static Intent jumpZhuanTiIntent(Activity activity, String title, String localHtml) {
        Intent intent = new Intent(activity, BrzWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("html", localHtml);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Carries "title" and "url" but no label, so the page loads without the similar list.
     */
    public static Intent jumpBannerIntent(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, BrzWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The only builder that sets "label", "desc" and "timestamp". A non-empty label turns on the
     * similar list, and a non-zero informationId makes getNews call the getSimilar2 endpoint.
     */
    public static Intent jumpNewsIntent(Activity activity, long informationId, String title, String url, String label, String desc, long timestamp) {
        Intent intent = new Intent(activity, BrzWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("informationId", informationId);
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("label", label);
        bundle.putString("desc", desc);
        bundle.putLong("timestamp", timestamp);
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * A non-http link inside a local page is resolved against the base url and gets the same user
     * id and register-date query as the initial page, for example "a.html" becomes base +
     * "a.html?detailId=…&registerDate=yyyy-MM-dd". In every other case the link loads as given.
     */
    private boolean handleUri(String uri) {
        if (!TextUtils.isEmpty(localHtml)) {
            if (!uri.startsWith("http")) {
                uri = SpfUser.getBaseUrl() + uri + "?detailId=" + SpfUser.getInstance().getCurrUserId() + "&registerDate=" + TelCheck.timeFormat(SpfUser.getInstance().getCurrUserRegisterTime() + "", "yyyy-MM-dd");
            }
        } else {
            if (!TextUtils.isEmpty(newsUrl)) {/*放url属性形式网页跳转*/
            }
        }
        Logger.d("uri", uri);
        mWebview.loadUrl(uri);
        // Always returns true, so shouldOverrideUrlLoading reports every link as handled, and the
        // loadUrl above does the navigating.
        return true;
    }
    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrzWebActivity.this);
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Confirmed as soon as the dialog is shown rather than on the button press, so the
            // page's alert() returns at once while the native dialog stays on screen.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressbar.setProgress(newProgress);
        }
    };
    /**
     * Assigned in initView. webChromeClient sets it to the page's 0–100 progress, and
     * webViewClient shows it on page start and hides it on finish.
     */
    private ContentLoadingProgressBar mProgressbar;
    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first and only leaves the activity when there is
        // nothing left to go back to.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The header above the list. refreshNews shows it together with the list only when results
     * come back non-empty.
     */
    private TextView mOtherNewsTitle;

    /**
     * 页面开始加载时webView高度设为0，加载完成后随内容撑开
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After this, sharing uses the page's own title rather than the title passed in the
            // intent.
            htmlTitle = view.getTitle();
            mTvToolbarTitle.setText(view.getTitle());
            mProgressbar.setProgress(100);
            mProgressbar.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mWebview.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebview.setLayoutParams(lp);
            // Runs after every finished load, including pages opened from the list, so the list
            // follows the label and id of the item clicked last.
            if (needOtherNews) {
                refreshNews();
            }
        }

        // 拦截geo:协议，其余链接在当前webview中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!TextUtils.isEmpty(url) && url.startsWith("geo:")){
                return true;
            }
            // Every link that is not geo: goes through handleUri and stays in this WebView.
            handleUri(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The list and header are hidden at each page start so results from the previous page
            // are not shown under the new one. Only refreshNews makes them visible again.
            mRecyclerView.setVisibility(View.GONE);
            mOtherNewsTitle.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mWebview.getLayoutParams();
            lp.height = 0;
            mWebview.setLayoutParams(lp);
            mProgressbar.setProgress(0);
            mProgressbar.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Used as the share description. The first share fills it with a default text when it is
     * empty, and that value is kept in the field.
     */
    String newsDesc;
    /**
     * 0 means no id. It chooses between the two similar-news endpoints and is replaced when a list
     * item is clicked.
     */
    private long informationId;
    private boolean needOtherNews;/*有标签时页面加载完成后加载猜你想看*/
    @Override
    public int getLayoutId() {
        return R.layout.activity_web_list;
    }

    /**
     * Each missing key falls back to an empty string, 0 or the current time. A null bundle returns
     * early and leaves every field at its Java default.
     */
    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if(bundle == null){
            return ;
        }
        String title = bundle.getString("title", "");
        newsLabel = bundle.getString("label", "");
        localHtml = bundle.getString("html", "");
        newsDesc = bundle.getString("desc", "");
        timestamp = bundle.getLong("timestamp", System.currentTimeMillis());
        newsUrl = bundle.getString("url", "");
        informationId = bundle.getLong("informationId", 0);
        htmlTitle = title;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mIvToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        mIvToolbarClose = (ImageView) findViewById(R.id.iv_toolbar_close);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        mProgressbar = (ContentLoadingProgressBar) findViewById(R.id.progressBar);
        // The WebView is added to web_container in code, so the layout params that webViewClient
        // changes to 0 or WRAP_CONTENT are the ones that container produced.
        mWebview = new WebView(getApplicationContext());
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.web_container);
        viewGroup.addView(mWebview);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mOtherNewsTitle = (TextView) findViewById(R.id.tv_other_news_title);
    }

    @Override
    public void doBusiness() {
        // Worked out once here. Later changes to newsLabel from item clicks do not change it.
        needOtherNews = !TextUtils.isEmpty(newsLabel);/*有可能标签为空*/
        mTvToolbarTitle.setText(htmlTitle);
        mIvToolbarClose.setVisibility(View.VISIBLE);
        // The close button always finishes the activity, while the left arrow first steps back
        // through the history.
        mIvToolbarClose.setOnClickListener(v -> finish());
        mIvToolbarRight.setImageResource(R.drawable.zhuanti_share);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setColorFilter(Color.parseColor("#333333"));
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
        });
        // 获取webview的设置相关信息
        try {
            WebSettings settings = mWebview.getSettings();
            // 设置支持Dom Storage
            settings.setDomStorageEnabled(true);
            // 设置支持缩放
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);
            settings.setUseWideViewPort(true);
            // 设置是否需要开启概览模式,针对某些没有设置meta-viewport属性的网页生效。
            settings.setLoadWithOverviewMode(true);
            //设置webview是否自动加载图片
            settings.setLoadsImagesAutomatically(true);
            // 设置webview是否支持js
            settings.setJavaScriptEnabled(true);
            // 不使用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 设置 布局算法 单列
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Lets https pages load http images and media, while http scripts and other active content stay blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // 设置滚动效果如弹条效果
            mWebview.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
            mWebview.setLayerType(View.LAYER_TYPE_NONE, null);
            // 设置webview全局的浏览器客户端。
            mWebview.setWebChromeClient(webChromeClient);
            // 设置透明背景
            mWebview.setBackgroundColor(0);
            // 设置浏览器页面视图客户端
            mWebview.setWebViewClient(webViewClient);

            String uri = newsUrl;
            // localHtml takes priority over newsUrl. Its rewritten form is stored back into the
            // field, so sharing uses the full address with the user query.
            if (!TextUtils.isEmpty(localHtml)) {/*加载本地拼接的页面*/
                if (!localHtml.startsWith("http")) {
                    localHtml = SpfUser.getBaseUrl() + localHtml + "?detailId=" + SpfUser.getInstance().getCurrUserId() + "&registerDate=" + TelCheck.timeFormat(SpfUser.getInstance().getCurrUserRegisterTime() + "", "yyyy-MM-dd");
                }
                uri = localHtml;
            } else {
                if (!TextUtils.isEmpty(newsUrl)) {/*放url属性形式网页跳转*/
                    // A relative newsUrl only gets the base address in front of it, with no user
                    // query: "news/1.html" becomes base + "news/1.html". It is stored back into
                    // newsUrl for sharing.
                    if (!newsUrl.startsWith("http")) {
                        uri = SpfUser.getBaseUrl() + newsUrl;
                        newsUrl = uri;
                    }
                }
            }
            Logger.d("uri", uri);
            // 加载需要显示的网页
            mWebview.loadUrl(uri);
        } catch (Exception e) {
            // Any exception while setting up or loading only shows this toast. The share button
            // and list setup below still run.
            ToastUtils.showToast(BrzWebActivity.this, "网络异常,请重试");
        }
        // The shared address is the one worked out at start. Navigating inside the page or
        // clicking a list item never changes newsUrl or localHtml, though htmlTitle does follow
        // the page shown.
        mIvToolbarRight.setOnClickListener(v -> {
            String shareTitle = htmlTitle;
            String shareContent = newsUrl;
            if(!TextUtils.isEmpty(newsUrl)){
                shareContent = newsUrl;
            }else if(!TextUtils.isEmpty(localHtml)){
                shareContent = localHtml;
            }
            if(TextUtils.isEmpty(newsDesc)){
                newsDesc = "过来看看吧";
            }
            final String finalShareTitle = TextUtils.equals(shareTitle, "专题") ? htmlTitle : shareTitle;
            final String finalUrl = shareContent;
            new ShareDialog().setOnShareClickListener(new ShareDialog.OnShareClickListener() {
                @Override
                public void onShareToWX() {
                    LoaderFactory.getInstance().getWx().share(mActivity, finalUrl, finalShareTitle, newsDesc);
                }

                @Override
                public void onShareToWXCircle() {
                    LoaderFactory.getInstance().getWx().shareCircle(mActivity, finalUrl, finalShareTitle, newsDesc);
                }
            }).show(getSupportFragmentManager(), "web");
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        newsAdapter = new SelfTestNewsAdapter(R.layout.item_web_news);
        mRecyclerView.setAdapter(newsAdapter);
        // A relative url1 gets the base address in front of it. The item's id, time and label
        // become the state that the next getNews call sends once the page finishes loading.
        newsAdapter.setOnItemClickListener((BaseQuickAdapter<?, ?> adapter, View view, int position) -> {
            BrzDbNews item = newsAdapter.getItemOrNull(position);
            if (item != null) {
                String itemUrl = item.url1;
                if (itemUrl != null && !itemUrl.startsWith("http")) {
                    itemUrl = SpfUser.getBaseUrl() + itemUrl;
                }
                informationId = item.informationId;//点击之后以后接口需要作参数
                // Parsed with the same "yyyy-MM-dd HH:mm:ss" pattern that getNews uses to send the
                // date back.
                timestamp = TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss");
                newsLabel = item.label;
                // Loaded directly rather than through handleUri, so no user query is added to the
                // address.
                mWebview.loadUrl(itemUrl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared, including disk files, before the WebView is destroyed. Setting the
        // field to null makes a repeated call skip this block.
        if (mWebview != null) {
            mWebview.clearCache(true);
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result is passed on to the getWx() object after the default handling.
        LoaderFactory.getInstance().getWx().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The list and header are hidden first. The request runs on the disk-IO executor, and the
     * result is applied on the main thread. The adapter always receives the list, so an empty
     * result clears the old items while the list stays hidden.
     */
    private void refreshNews() {
        mRecyclerView.setVisibility(View.GONE);
        mOtherNewsTitle.setVisibility(View.GONE);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<BrzDbNews> news = getNews(BrzWebActivity.this);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (!news.isEmpty()) {
                    mOtherNewsTitle.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                newsAdapter.setNewInstance(news);
            });
        });
    }
    /**
     * Only getNews uses this. Item clicks can set an empty label, and then the fixed "慢阻肺" label
     * is sent instead.
     */
    private String getLabel() {
        if (!TextUtils.isEmpty(newsLabel)) {
            return newsLabel;
        } else {
            return "慢阻肺";
        }
    }

    /**
     * Makes a blocking request, so it must run off the main thread. For example, with
     * informationId 0 it posts label and date to "information/getSimilar". With a non-zero id it
     * posts to "information/getSimilar2" and adds informationId. A failed result or a missing
     * "informationList" gives an empty list, never null.
     */
    private List<BrzDbNews> getNews(Context context) {
        List<BrzDbNews> result = new ArrayList<>();
        BaseResult sync = OkNet
                .post()
                .url(SpfUser.getBaseUrl() + (informationId == 0 ? "information/getSimilar" : "information/getSimilar2"))
                .params("label", getLabel())
                .paramsTakeIf(informationId != 0, "informationId", informationId)
                .params("date", TimeUtils.stamp2Time(timestamp, "yyyy-MM-dd HH:mm:ss"))
                .build()
                .executeBaseResult();
        if (sync.isSuccess()) {
            List<BrzDbNews> informationList = sync.convert("informationList", new TypeToken<List<BrzDbNews>>() {
            }.getType());
            if (informationList != null) {
                result.addAll(informationList);
            }
        }
        return result;
    }
}
