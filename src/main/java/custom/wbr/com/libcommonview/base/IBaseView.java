/*
 * Declares the hooks that BaseActivity and BaseFragment call in order (initData, initView,
 * doBusiness), plus the layout id and a context-validity check.
 */
package custom.wbr.com.libcommonview.base;

import android.os.Bundle;
import android.view.View;

public interface IBaseView {
    /**
     * 初始化数据
     */
    void initData(Bundle arguments);

    /**
     * 初始化View比如初始化recylerView,pager等
     */
    void initView(Bundle savedInstanceState, View mContentView);

    /**
     * 初始化数据完成后调用，获取初始化的业务数据
     */
    void doBusiness();

    /**
     * 获取布局id
     */
    int getLayoutId();

    /**
     * 是否有效
     */
    boolean isValidContext();
}
