package custom.wbr.com.libcommonview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 放在可竖向滚动页面里的 LinearLayoutManager：自身不竖向滚动，竖向滑动交给外层页面。
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
