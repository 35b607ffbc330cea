/*
 * Shows one post fetched from the server. onCreate sends the intent's "postId" and the current
 * user token to the post/detail endpoint, then configures the WebView. The asynchronous reply
 * fills in the title, source and update time and loads the post HTML into the WebView. The WebView
 * client intercepts one exact URL with a toast, and JavaScript alerts appear as native dialogs.
 * When the reply lacks data or a parent post, the server's result message is shown as a toast
 * instead.
 */
package com.dranotra.dell.brz002.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bean.SectionInfoBean;
import bean.SectionListBean;
import bean.SectionParentBean;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class SectionInfoActivity extends AppCompatActivity {
    private ImageView title_left;
    private TextView title_right;
    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    private WebView webView;
    private RelativeLayout relative_title;
    
    private SectionListBean sectionListBean;


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("SectionInfo", "拦截url:" + url);
            // Only this exact string, trailing slash included, is intercepted. Every other URL
            // falls through to the default handling.
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(SectionInfoActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text in a non-cancelable dialog whose single button only dismisses
            // it.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            // confirm is called at once, so the page's script continues without waiting for the
            // button press.
            result.confirm();
            return true;
        }
    };

    private void bindViews() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_info_webview);
        bindViews();
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("token", SpfUser.getInstance().getCurrUserToken());
            // postId defaults to 0 when absent. If the intent has no extras at all, getExtras()
            // returns null, and the NullPointerException lands in the catch below, which shows the
            // network-error toast.
            paramsMap.put("postId", getIntent().getExtras().getLong("postId", 0));
            postDetail(paramsMap);
            // Looks the WebView up again and reassigns the field that bindViews already set.
            WebSettings settings = (webView = (WebView) findViewById(R.id.webView)).getSettings();
            // The wide viewport together with overview mode makes the page follow its viewport
            // meta tag and fit the screen width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptEnabled(true);

            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(webViewClient);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "网络异常,请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    private void postDetail(Map<String, Object> paramsMap) {
        OkNet.post()
                .url(SpfUser.getBaseUrl()+"post/detail")
                .upJson(paramsMap)
                .build()
                .enqueue(new BaseResultCall(){

                    @Override
                    public void onComplete(BaseResult result) {
                        // convert parses the reply into a SectionInfoBean, using the TypeToken to
                        // name the target type.
                        SectionInfoBean data = (SectionInfoBean) result.convert(new TypeToken<SectionInfoBean>() {
                        }.getType());
                        if (data!=null) {
                            SectionParentBean parentBean=data.getParentPost();
                            if(parentBean!=null){
                                tv_title.setText(parentBean.getPostTitle());
                                tv_left.setText(parentBean.getPostSource());
                                tv_right.setText(parentBean.getUpdateTime());
                                // Wraps the post body in a minimal page with a device-width
                                // viewport meta tag, passing null for both the base URL and the
                                // history URL.
                                webView.loadDataWithBaseURL(null,"<html><meta name='viewport' content='width=device-width,initial-scale=1' /><body>"+parentBean.getPostHtml()+"</body></html>", "text/html", "utf-8",null);
                                return;
                            }
                        }
                        // Reached when either the parsed data or its parent post is null.
                        ToastUtils.showToast(SectionInfoActivity.this,result.getResultMsg());
                    }
                });

    }
}
