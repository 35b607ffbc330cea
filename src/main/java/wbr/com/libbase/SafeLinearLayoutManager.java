/*
 * A LinearLayoutManager with the default vertical orientation, whose only change is a try/catch
 * around onLayoutChildren.
 */
package wbr.com.libbase;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wbr.com.libbase.utils.Logger;

/**
 * 数据与布局不同步时 RecyclerView 会抛 IndexOutOfBoundsException（Inconsistency detected），
 * 这里捕获并记录，不让列表刷新把页面弄崩。
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("SafeLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
