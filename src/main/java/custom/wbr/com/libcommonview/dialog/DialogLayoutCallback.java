package custom.wbr.com.libcommonview.dialog;

import android.view.View;
import android.view.Window;

/**
 * {@link BaseDialogFragment} 的布局与生命周期回调：主题、布局、初始化控件、窗口样式、取消和关闭。
 */
public interface DialogLayoutCallback {

    /**
     * 对话框主题（style 资源）
     */
    int bindTheme();

    /**
     * 内容布局（layout 资源）
     */
    int bindLayout();

    /**
     * 布局加载后调用，rootView 为 bindLayout 加载出的根布局
     */
    void initView(BaseDialogFragment dialog, View rootView);

    /**
     * 对话框显示时调用，可在此设置窗口大小、背景等
     */
    void setWindowStyle(Window window);

    /**
     * 返回键或点外部取消时调用（之后还会调用 onDismiss）
     */
    void onCancel(BaseDialogFragment dialog);

    void onDismiss(BaseDialogFragment dialog);
}
