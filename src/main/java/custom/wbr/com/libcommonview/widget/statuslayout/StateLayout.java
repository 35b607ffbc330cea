/*
 * Switches a FrameLayout between its own content children and three generated pages: empty,
 * loading and error. switchTo is the only path. Leaving CONTENT records each content child's
 * visibility and hides it, and returning restores it. Each state page is shown only for its own
 * status. Pages are built on first use and added full size on top; isStateView tells them apart
 * from content. showLoading also calls the loading listener, and the error page's click calls
 * showLoading, which gives tap-to-retry.
 */
package custom.wbr.com.libcommonview.widget.statuslayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态布局：在自己的内容（布局里写的子 View）和 空数据 / 加载中 / 加载失败 三个状态页之间切换。
 * <p>
 * showLoading() 除了显示加载页，还会回调 {@link #onLoading(OnLoadingListener)} 设置的监听，
 * 调用方在监听里发起真正的加载；加载失败页点击后重新 showLoading()，即“点击重试”。
 * 状态页在代码里创建，第一次用到时才加到布局中。
 */
public class StateLayout extends FrameLayout {

    /**
     * 进入加载状态时回调，参数为本 StateLayout。
     */
    public interface OnLoadingListener {
        void onLoading(View stateLayout);
    }

    /**
     * Starts in CONTENT, so content children stay visible until another show call.
     */
    private Status mStatus = Status.CONTENT;
    private OnLoadingListener mOnLoadingListener;

    private View mEmptyView;
    private View mLoadingView;
    private View mErrorView;

    /** 离开内容状态时记下的内容子 View 可见性，回到内容时还原 */
    private final Map<View, Integer> mContentVisibility = new HashMap<>();

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置加载回调，返回自身以便链式调用 showLoading()。
     */
    public StateLayout onLoading(OnLoadingListener listener) {
        // Returns this, so a caller can write layout.onLoading(l).showLoading().
        mOnLoadingListener = listener;
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void showContent() {
        switchTo(Status.CONTENT);
    }

    public void showEmpty() {
        switchTo(Status.EMPTY);
    }

    public void showError() {
        switchTo(Status.ERROR);
    }

    /**
     * 显示加载页并回调加载监听。
     */
    public void showLoading() {
        // The switch happens first, so the loading page is visible before the listener starts
        // work. If the listener calls showContent synchronously, the final state is CONTENT.
        switchTo(Status.LOADING);
        if (mOnLoadingListener != null) {
            mOnLoadingListener.onLoading(this);
        }
    }

    private void switchTo(Status status) {
        // Content is saved only on the CONTENT-to-other edge. A LOADING to ERROR move leaves the
        // saved map alone, so the later restore still uses the original values.
        if (mStatus == Status.CONTENT && status != Status.CONTENT) {
            hideContent();
        } else if (mStatus != Status.CONTENT && status == Status.CONTENT) {
            restoreContent();
        }
        mStatus = status;
        // Existing pages are toggled before a missing one is created. A newly created page is
        // added visible (a new View defaults to VISIBLE), while the others end up GONE.
        setStateViewVisible(mEmptyView, status == Status.EMPTY);
        setStateViewVisible(mLoadingView, status == Status.LOADING);
        setStateViewVisible(mErrorView, status == Status.ERROR);
        // Only the page for the target status can be missing here. Example: the first showError
        // creates the error page, while the empty and loading pages stay null until used.
        if (status == Status.EMPTY && mEmptyView == null) {
            mEmptyView = addStateView(createEmptyView());
        } else if (status == Status.LOADING && mLoadingView == null) {
            mLoadingView = addStateView(createLoadingView());
        } else if (status == Status.ERROR && mErrorView == null) {
            mErrorView = addStateView(createErrorView());
        }
    }

    private boolean isStateView(View child) {
        return child == mEmptyView || child == mLoadingView || child == mErrorView;
    }

    private void hideContent() {
        // Cleared before recording, so only the latest hide is remembered.
        mContentVisibility.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStateView(child)) continue;
            mContentVisibility.put(child, child.getVisibility());
            // GONE rather than INVISIBLE, so hidden content takes no layout space.
            child.setVisibility(GONE);
        }
    }

    private void restoreContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStateView(child)) continue;
            Integer visibility = mContentVisibility.get(child);
            // 隐藏期间新加的子 View 没有记录，按可见处理
            child.setVisibility(visibility == null ? VISIBLE : visibility);
        }
        // Cleared after restoring, so the map holds no references to old children.
        mContentVisibility.clear();
    }

    private static void setStateViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private View addStateView(View view) {
        // Added last, so FrameLayout draws it above the content; MATCH_PARENT covers the whole
        // area.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private View createEmptyView() {
        return createMessageView("暂无数据");
    }

    private View createErrorView() {
        View view = createMessageView("加载失败，点击重试");
        // Tapping the error page switches to LOADING and calls the loading listener again.
        view.setOnClickListener(v -> showLoading());
        return view;
    }

    private View createLoadingView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 挡住下面的点击
        layout.setClickable(true);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        // The spinner is 36dp square and the label sits 8dp below it, both centred.
        int size = dp2px(36);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView textView = createTextView("加载中...");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp2px(8);
        layout.addView(textView, lp);
        return layout;
    }

    private View createMessageView(String message) {
        TextView textView = createTextView(message);
        textView.setGravity(Gravity.CENTER);
        // Clickable so taps on a message page do not reach the content below. The error page then
        // adds its retry listener on top.
        textView.setClickable(true);
        return textView;
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dp2px(16);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private int dp2px(float dp) {
        // Converts dp using the display density and truncates; e.g. 16dp at density 2.0 gives
        // 32px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
