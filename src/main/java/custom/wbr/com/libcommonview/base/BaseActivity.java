/*
 * Gives activities a fixed startup order that subclasses cannot override: handleWindow, building a
 * cancelable loading dialog, initData with the intent extras, inflating getLayoutId() as the
 * content view, initView, then doBusiness. onNewIntent repeats only initData and doBusiness with
 * the new extras. Hooks that do nothing by default (handleWindow, clickBlankHideSoftInput,
 * getOverridePendingTransitionMode) let subclasses change the window, hide the keyboard on outside
 * taps, and pick an exit animation in finish. closeRefresh ends a SmartRefreshLayout refresh or
 * load-more based on page size.
 */
package custom.wbr.com.libcommonview.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.R;

import java.util.List;
import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    public LoadingUtils mDialog;
    public View mContentView;
    public Activity mActivity;

    @Override
    public boolean isValidContext() {
        return ActivityUtils.isActivityAlive(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        // Runs before super.onCreate and before setContentView, so window features set in
        // handleWindow are in place before any content exists.
        handleWindow(getWindow());
        super.onCreate(savedInstanceState);
        // The dialog is built before initData, so initData, initView and doBusiness can all use
        // mDialog.
        mDialog = LoadingUtils.newBuilder().withCancelable(true).withContext(this).withDelay(300).build();
        // getExtras() returns null when the intent carries no extras, so initData must accept a
        // null bundle.
        initData(getIntent().getExtras());
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are ignored.
        setContentView(mContentView = LayoutInflater.from(this).inflate(getLayoutId(), null));
        Objects.requireNonNull(mContentView);
        initView(savedInstanceState, mContentView);
        doBusiness();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent() calls would still return the intent that first
        // launched the activity.
        setIntent(intent);
        initData(intent.getExtras());
        // initView is not run again, so the view built in onCreate is reused.
        doBusiness();
    }

    /**
     * 根据当前页码和返回数据量结束刷新或加载更多
     */
    protected void closeRefresh(SmartRefreshLayout layout, List<?> list, int pageNo, int pageSize) {
        // Returns without touching the layout once the activity is no longer alive.
        if (!isValidContext()) {
            return;
        }
        // Page 0, or any page while a pull-to-refresh is in progress, takes the refresh branch.
        if (pageNo != 0 && layout.getState() != RefreshState.Refreshing) {
            // A full page means more data may exist; a null list counts as empty.
            if (list != null && list.size() >= pageSize) {
                layout.finishLoadMore();
            } else {
                layout.finishLoadMoreWithNoMoreData();
                layout.setEnableLoadMore(false);
            }
        } else {
            if (list != null && list.size() >= pageSize) {
                // Re-enables load-more that an earlier short page may have switched off.
                layout.setEnableLoadMore(true);
                layout.finishRefresh();
            } else {
                layout.finishRefreshWithNoMoreData();
            }
        }
    }

    /**
     * 注销未注册的BroadcastReceiver时忽略异常
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        try {
            // The framework throws IllegalArgumentException for a receiver that is not registered,
            // so unregistering twice is harmless here.
            super.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    public void showToast(String message) {
        // Posted to the main thread, so it can be called from any thread.
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ToastUtils.showToast(getApplicationContext(), message);
        });
    }

    protected void handleWindow(Window window) {

    }

    /**
     * 判断事件发生区域是否在EditText view区域内
     *
     * @return true 不在，false 在
     */
    private boolean isShouldHideInput(View view, MotionEvent event) {
        if (view instanceof EditText && event != null) {
            // Window coordinates of the view; for example, with left 100 and width 200, x 150 is
            // inside, while x 100 is outside because the comparisons are strict.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // A null focus or a non-EditText focus never hides the keyboard.
        return false;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 点击输入框以外区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The hook is checked first, so with its default false no hit test runs.
        if (clickBlankHideSoftInput()) {
            if (isShouldHideInput(getCurrentFocus(), event)) {
                // getCurrentFocus() is non-null here because isShouldHideInput returns true only
                // for an EditText.
                hideSoftInput(getCurrentFocus().getWindowToken());
            }
        }
        // The event is still dispatched, so hiding the keyboard does not consume the tap.
        return super.dispatchTouchEvent(event);
    }

    protected boolean clickBlankHideSoftInput() {
        return false;
    }


    @Override
    public void finish() {
        super.finish();
        // Null keeps the system's default transition.
        if (getOverridePendingTransitionMode() == null) {
            return;
        }
        switch (getOverridePendingTransitionMode()) {
            case LEFT:
                // An enter value of 0 means no animation for the activity shown underneath; only
                // SPLASH sets both animations.
                overridePendingTransition(0, R.anim.push_right_out);
                break;
            case RIGHT:
                overridePendingTransition(0, R.anim.push_left_out);
                break;
            case TOP:
                overridePendingTransition(0, R.anim.push_top_out);
                break;
            case BOTTOM:
                overridePendingTransition(0, R.anim.push_bottom_out);
                break;
            case SCALE:
                overridePendingTransition(0, R.anim.push_scale_out);
                break;
            case FADE:
                overridePendingTransition(0, R.anim.push_alpha_out);
                break;
            case SPLASH:
                overridePendingTransition(R.anim.anim_splash_enter, R.anim.anim_splash_quit);
                break;
            case CUSTOM:
                overridePendingTransition(0, R.anim.anim_custom_quit);
                break;
        }
    }

    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    public enum TransitionMode {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        SCALE,
        FADE,
        SPLASH,
        CUSTOM
    }
}
