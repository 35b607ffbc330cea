/*
 * Builds a row of equal-width text tabs inside a rounded, accent-bordered background and keeps
 * exactly one of them selected. The constructor draws the border and calls buildTabs with the
 * default labels. A tap calls select, which updates mSelected, restyles every tab through
 * updateTabs, and then passes the old and new ids, looked up by index in mIds, to the listener.
 * Labels and ids are matched by array position.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段选择控件：一排等宽的标签，同一时间选中一个，选中项填充主题色。
 * 每个标签有显示文字和一个字符串 id，切换时回调旧 id 和新 id。
 * <p>
 * 布局里没有配置标签，默认两段：“药品库”（id "0"）和“我的收藏”（id "1"），第一段选中。
 */
public class TabControlView extends LinearLayout {

    /**
     * 选中项变化回调（点击已选中的标签不回调）。
     */
    public interface OnTabSelectionChangedListener {
        void onTabSelectionChanged(String oldTabId, String newTabId);
    }

    private static final String[] DEFAULT_ITEMS = {"药品库", "我的收藏"};
    private static final String[] DEFAULT_IDS = {"0", "1"};

    private final int mAccentColor = Color.parseColor("#5B8CFF");
    private final int mStrokeWidth;
    private final float mRadius;

    /**
     * Ids are looked up by tab index, so this array must be at least as long as the label array
     * passed to buildTabs.
     */
    private final String[] mIds = DEFAULT_IDS;
    /**
     * The index of the selected child; it starts at 0, so the first tab is highlighted on
     * creation.
     */
    private int mSelected = 0;
    private OnTabSelectionChangedListener mListener;

    public TabControlView(Context context) {
        this(context, null);
    }

    public TabControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mStrokeWidth = dp2px(1);
        mRadius = dp2px(4);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(mStrokeWidth, mAccentColor);
        border.setCornerRadius(mRadius);
        setBackground(border);
        // Padding equal to the stroke width keeps the tabs inside the border, so the selected fill
        // never covers it.
        setPadding(mStrokeWidth, mStrokeWidth, mStrokeWidth, mStrokeWidth);
        buildTabs(DEFAULT_ITEMS);
    }

    private void buildTabs(String[] items) {
        // Cleared first so that a rebuild never leaves old tabs behind.
        removeAllViews();
        int padding = dp2px(6);
        for (int i = 0; i < items.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(items[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            // A copy of i captured by the click lambda, which needs an effectively final value.
            final int index = i;
            tab.setOnClickListener(v -> select(index));
            // Width 0 with weight 1 gives every tab an equal share of the row, whatever the length
            // of its text.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTabs();
    }

    private void select(int index) {
        if (index == mSelected) return;
        // The old id is read before mSelected changes, and the listener runs only after the tabs
        // have been restyled.
        String oldId = mIds[mSelected];
        mSelected = index;
        updateTabs();
        if (mListener != null) {
            mListener.onTabSelectionChanged(oldId, mIds[index]);
        }
    }

    public void setOnTabSelectionChangedListener(OnTabSelectionChangedListener listener) {
        mListener = listener;
    }

    private void updateTabs() {
        int count = getChildCount();
        // The inner radius is the border radius minus the stroke, so the fill follows the inside
        // edge; for example, an 8 px radius and a 2 px stroke give 6 px, and it never goes below
        // 0.
        float r = Math.max(0, mRadius - mStrokeWidth);
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mSelected;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : mAccentColor);
            if (selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(mAccentColor);
                // 只把外侧两个角做圆角，和边框吻合
                float left = i == 0 ? r : 0;
                float right = i == count - 1 ? r : 0;
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left; a
                // lone tab is both first and last, so it gets all four corners.
                bg.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(bg);
            } else {
                // Unselected tabs have no background and show the container's white fill.
                tab.setBackground(null);
            }
        }
    }

    private int dp2px(float dp) {
        // The cast truncates toward zero; for example, 1 dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
