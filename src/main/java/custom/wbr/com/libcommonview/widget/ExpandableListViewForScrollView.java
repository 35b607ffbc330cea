/*
 * Makes an ExpandableListView report the full height of all its visible rows so it can sit inside
 * a scrolling parent, which then does all the scrolling.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView / NestedScrollView 中的 ExpandableListView：按展开后的全部内容测量高度，
 * 自己不再滚动，滚动交给外层容器。
 */
public class ExpandableListViewForScrollView extends ExpandableListView {

    public ExpandableListViewForScrollView(Context context) {
        super(context);
    }

    public ExpandableListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加一个很大的上限，ListView 会把所有可见（已展开）的项都测量进高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. The size must fit in the 30 bits MeasureSpec
        // leaves below its mode bits, which is why MAX_VALUE is shifted right by 2.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
