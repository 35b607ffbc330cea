/*
 * Shows a medicine's detail page in a WebView titled with the "medName" extra, loading the base
 * URL from SpfUser with the "url" extra appended; MedcinBaseActivity sends both extras when a row
 * is tapped. Zoom, wide viewport, single-column layout and JavaScript are enabled before loading.
 * The WebViewClient intercepts one fixed address and leaves all other links to default handling,
 * while the WebChromeClient shows JavaScript alerts as native dialogs. The WebView is destroyed
 * when the activity is.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotra.dell.brz002.R;

import wbr.com.libbase.utils.ToastUtils;

public class MedcinInfoWebViewActivity extends Activity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the extras are missing or any step throws, only a network-error toast is shown, no
        // page loads and webView may stay unassigned.
        try {
            String url=getIntent().getExtras().getString("url");
            String title=getIntent().getExtras().getString("medName");
            ((TextView)findViewById(R.id.tv_title)).setText(title);
            webView = (WebView) findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);//设置支持缩放
            webSettings.setBuiltInZoomControls(true);//启用内置缩放功能
            webSettings.setUseWideViewPort(true);
            //设置布局
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true); //支持缩放
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(webChromeClient);
            //设置Web视图
            webView.setWebViewClient(webViewClient);
            // The address is plain concatenation, so the "url" extra must be a path that fits
            // right after the base URL.
            webView.loadUrl(wbr.com.libbase.SpfUser.getBaseUrl()+url);
        } catch (Exception e) {
            ToastUtils.showToast(MedcinInfoWebViewActivity.this,"网络异常,请重试");
        }

    }
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("medweb","拦截url:"+url);
            // The match is exact, so the same site with https or without the trailing slash is not
            // intercepted.
            if(url.equals("http://www.google.com/")){
                Toast.makeText(MedcinInfoWebViewActivity.this,"国内不能访问google,拦截该url",Toast.LENGTH_LONG).show();
                return true;
            }
            // The default handler returns false here, so the WebView loads the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完成
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            // With a null listener, the button only closes the dialog.
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);// 设置点击对话框外部时,对话框不消失
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed right away rather than when the user taps, so the page's
            // script goes on while the dialog is still on screen.
            result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
            return true;
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check is needed because webView is assigned only inside the try block of
        // onCreate.
        if (webView != null) {
            webView.destroy();
        }
    }
}
