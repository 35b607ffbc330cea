/*
 * Drives fragments through a fixed order: onCreate restores the saved hidden state and calls
 * initData with the arguments, onCreateView inflates getLayoutId(), and onActivityCreated calls
 * initView. doBusiness runs once per view, either in onActivityCreated, or in the first onResume
 * when isLazy() is true (the default). mIsBusinessDone blocks repeats, and onDestroyView clears it
 * so a recreated view runs doBusiness again. loadWhenVisible runs on every resume and each time
 * the fragment is shown again.
 */
package custom.wbr.com.libcommonview.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.ToastUtils;

public abstract class BaseFragment extends Fragment implements IBaseView {

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected LayoutInflater mInflater;
    protected View mContentView;
    public AppCompatActivity mActivity;
    /**
     * Set after doBusiness and cleared in onDestroyView.
     */
    protected boolean mIsBusinessDone;


    public <T extends View> T findViewById(int viewId) {
        Objects.requireNonNull(mContentView, "ContentView is null.");
        return mContentView.findViewById(viewId);
    }

    public void initData(Bundle bundle) {

    }

    @Override
    final public boolean isValidContext() {
        return ActivityUtils.getActivityByContext(getContext()) != null;
    }

    @Override
    final public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only while the fragment is added, and only when it becomes visible.
        if (isAdded()) {
            if (!hidden) {
                loadWhenVisible();
            }
        }
    }

    @Override
    @Deprecated
    final public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    final public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Re-applies the hidden flag written in onSaveInstanceState, so a restored fragment keeps
        // its hidden or shown state.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commitAllowingStateLoss();
        }
        initData(getArguments());
    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mInflater = inflater;
        //注意一定要设置false
        mContentView = inflater.inflate(getLayoutId(), container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(mContentView);
        initView(savedInstanceState, mContentView);
        //当为懒加载模式的时候不处理业务会有案例在resume状态初始化数据显示，那么这里不能初始化，而且要处理重复初始化的问题
        if (!isLazy() && !mIsBusinessDone) {
            doBusiness();
            mIsBusinessDone = true;
        }
    }

    protected void loadWhenVisible() {

    }


    public boolean isLazy() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //重复切换Fragment，导致重复调用初始化数据方法
        if (isLazy() && !mIsBusinessDone) {
            doBusiness();
            mIsBusinessDone = true;
        }
        // Runs on every resume, for example when returning from another activity.
        loadWhenVisible();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets a recreated view run doBusiness again.
        mIsBusinessDone = false;
    }

    public void showToast(String message) {
        // Posted to the main thread, so it can be called from any thread.
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ToastUtils.showToast(mActivity.getApplicationContext(), message);
        });
    }
}
