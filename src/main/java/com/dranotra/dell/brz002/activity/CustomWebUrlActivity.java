/*
 * Opens the "url" extra in an AgentWeb-managed WebView inside web_container, with the toolbar
 * title following each page's title and a progress indicator driven by both clients. Pages can
 * call jsObj.submitStatus(message) to show a confirm dialog. Confirming a message that contains
 * "成功" posts EventFollowForm(10) and closes the activity. mAgentWeb is only set once doBusiness
 * gets through the builder chain, so the lifecycle and key handlers check it for null before
 * forwarding to AgentWeb.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventFollowForm;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public class CustomWebUrlActivity extends BaseActivity{
	private TextView mTvToolbarTitle;
	private ImageView mIvToolbarLeft;
	private LinearLayout mWebContainer;
	private ImageView mIvToolbarClose;
	private AgentWeb mAgentWeb;

	public static Intent jumpIntent(Context context, String title, String url){
		Intent intent = new Intent(context, CustomWebUrlActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		return intent;
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The indicator restarts at 0 on each page start. It is finished both here on page
			// finish and when progress reaches 100, whichever comes first.
			mAgentWeb.getIndicatorController().progress(view, 0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mAgentWeb.getIndicatorController().finish();
		}
	};
	private final WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				mAgentWeb.getIndicatorController().finish();
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mTvToolbarTitle.setText(title);
		}
	};

	/**
	 * result is null when the call comes from the JS bridge, so the confirm and cancel handlers
	 * only touch it when it is present.
	 */
	private void showAlert(final String message, final JsResult result) {
		new BaseDialog.Builder(mActivity)
				.setContentView(R.layout.dialog_custom)
				.setText(R.id.dialog_message, message)
				.setCancelable(false)
				.setOnClickListener(R.id.dialog_confirm, (dialog, view) -> {
					dialog.dismiss();
					if (result != null) result.confirm();
					// Success is decided by a plain substring check on the message text.
					if (message != null && message.contains("成功")) {
						EventBus.getDefault().post(new EventFollowForm(10));
						finish();
					}
				})
				.setOnClickListener(R.id.dialog_cancel, (dialog, view) -> {
					dialog.dismiss();
					if (result != null) result.cancel();
				})
				.create()
				.show();

	}

	@Override
	public void initView(Bundle bundle, View view) {
		mIvToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
		mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		mWebContainer = (LinearLayout) findViewById(R.id.web_container);
		mIvToolbarClose = (ImageView)findViewById(R.id.iv_toolbar_close);
	}

	@Override
	public void doBusiness() {
		mIvToolbarClose.setVisibility(View.VISIBLE);
		mIvToolbarClose.setOnClickListener(v -> finish());
		mIvToolbarLeft.setOnClickListener(v -> {
			// back() returns false when AgentWeb has no history left to go back to, and only then
			// does the arrow close the activity.
			if(!mAgentWeb.back()){
				finish();
			}
		});
		mIvToolbarLeft.setVisibility(View.VISIBLE);
		try {
			// A missing extras bundle throws here and lands in the catch below, which leaves
			// mAgentWeb null.
			mTvToolbarTitle.setText(getIntent().getExtras().getString("title"));
			String mUrl = getIntent().getExtras().getString("url");
			AgentWeb.CommonBuilder builder = AgentWeb.with(this)
					.setAgentWebParent(mWebContainer, new LinearLayout.LayoutParams(-1, -1))
					.useDefaultIndicator(Color.parseColor("#5b8cff"), 1)
					.setWebChromeClient(mWebChromeClient)
					.setWebViewClient(mWebViewClient)
					.setMainFrameErrorView(R.layout.layout_error, R.id.ll_error);
			mAgentWeb = builder.createAgentWeb()
					.ready()
					.go(mUrl);
			// The bridge object is registered after go(mUrl) has started loading, under the name
			// pages use: jsObj.
			mAgentWeb.getJsInterfaceHolder().addJavaObject("jsObj", new AndroidInterface(mAgentWeb, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AgentWeb gets the key first, for example to go back in its history. Only when it does
		// not handle the key does the default handling run.
		return (this.mAgentWeb != null) && (this.mAgentWeb.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (this.mAgentWeb != null) {
			this.mAgentWeb.getWebLifeCycle().onPause();
		}
		super.onPause();
	}

	protected void onResume() {
		if (this.mAgentWeb != null) {
			this.mAgentWeb.getWebLifeCycle().onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (this.mAgentWeb != null) {
			this.mAgentWeb.clearWebCache();
			this.mAgentWeb.getWebLifeCycle().onDestroy();
		}
		super.onDestroy();
	}

	public int getLayoutId() {
		return R.layout.activity_custom_weburl;
	}

	public class AndroidInterface {
		private AgentWeb agent;
		private Context context;

		public AndroidInterface(AgentWeb agent, Context context) {
			this.agent = agent;
			this.context = context;
		}


		// 供JS调用，弹窗显示提交结果；JS桥接线程不是主线程，弹窗切回主线程显示
		@JavascriptInterface
		public void submitStatus(final String message) {
            runOnUiThread(() -> showAlert(message, null));
		}
	}
}
