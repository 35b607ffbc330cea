/*
 * Builds one bottom-bar tab: it inflates an icon, a label and a red-dot view into this
 * ConstraintLayout, then reads styled attributes for sizes, colors, text and icons. The icon and
 * label colors hang off the selected state through a StateListDrawable and a ColorStateList, so
 * callers change the look with setSelected on this view, which ViewGroup passes down to its
 * children. Two icon sizes are kept: mSize while the label is shown and mSizeBig once
 * showOrHideText hides it. The red dot is toggled on its own by showOrHideDot.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import custom.wbr.com.libcommonview.R;

public class TabView extends ConstraintLayout {

    /**
     * Converts scaled pixels with the current display metrics, so the result follows the user's
     * font scale; e.g. 12sp at density 2 and font scale 1 gives 24px.
     */
    float sp2px(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    private ImageView mItemImage;
    private TextView mItemText;
    private View mVRedDot;
    /**
     * Icon edge length in pixels while the label is visible.
     */
    private int mSize;
    /**
     * Icon edge length in pixels while the label is hidden.
     */
    private int mSizeBig;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Lets children draw past their own bounds instead of being clipped to them.
        setClipChildren(false);

        // Attaches the layout's views directly under this view; the lookups below rely on that
        // layout containing these ids.
        inflate(context,R.layout.widget_app_bottombar_item,this);

        mItemImage = (ImageView) findViewById(R.id.item_image);
        mVRedDot = findViewById(R.id.v_red_dot);
        mItemText = (TextView) findViewById(R.id.item_text);
        // Non-clickable children leave touch handling to the TabView itself, so a tap anywhere on
        // the tab reaches its own listener.
        mItemText.setClickable(false);
        mItemImage.setClickable(false);

        // Defaults are converted to pixels here and truncated by the int casts below; e.g. 24dp at
        // density 2.75 is 66px.
        float defaultSize = dp2px(24);
        float defaultSizeBig = dp2px(36);
        float defaultTextSize = sp2px(12);

        // Without attributes the method stops here: mSize and mSizeBig keep the default sizes, and
        // the icon and label keep the layout's defaults.
        mSize = (int) defaultSize;
        mSizeBig = (int) defaultSizeBig;
        if (null == attrs) return;
        // defStyle feeds theme defaults into the lookup; this TypedArray is recycled at the end of
        // the method.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabView, defStyle, 0);

        mSize = (int) ta.getDimension(R.styleable.TabView_tab_drawableSize, defaultSize);
        mSizeBig = (int) ta.getDimension(R.styleable.TabView_tab_drawableSizeBig, defaultSizeBig);

        int textColorSelect;
        int textColorUnSelect;
        float textSize;
        Drawable drawableSelect;
        Drawable drawableUnSelect;
        String text;

        textColorSelect = ta.getColor(R.styleable.TabView_tab_textColorSelected,
                ContextCompat.getColor(context, android.R.color.holo_blue_dark));

        textColorUnSelect = ta.getColor(R.styleable.TabView_tab_textColorUnSelected,
                ContextCompat.getColor(context, android.R.color.black));

        // getDimensionPixelSize rounds the attribute to whole pixels; the fallback is 12sp
        // converted and truncated.
        textSize = ta.getDimensionPixelSize(R.styleable.TabView_tab_textSize, (int) defaultTextSize);

        text = ta.getString(R.styleable.TabView_tab_text);
        drawableSelect = ta.getDrawable(R.styleable.TabView_tab_drawableSelected);
        // When the attribute is absent, the bundled m_s_44_100001_0 drawable is used, so with
        // neither icon set both states show the same image.
        if (drawableSelect == null) {
            drawableSelect = ContextCompat.getDrawable(context, R.drawable.m_s_44_100001_0);
        } else {
            drawableSelect = ta.getDrawable(R.styleable.TabView_tab_drawableSelected);
        }

        drawableUnSelect = ta.getDrawable(R.styleable.TabView_tab_drawableUnSelected);
        if (drawableUnSelect == null) {
            drawableUnSelect = ContextCompat.getDrawable(context, R.drawable.m_s_44_100001_0);
        } else {
            drawableUnSelect = ta.getDrawable(R.styleable.TabView_tab_drawableUnSelected);
        }
        // A StateListDrawable uses the first state set that matches, so the empty set goes last as
        // the catch-all.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableSelect);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawableUnSelect);
        stateListDrawable.addState(new int[]{}, drawableUnSelect);

        mItemImage.setImageDrawable(stateListDrawable);

        // Forces a square icon of mSize pixels; this needs the inflated layout to have given the
        // icon layout params.
        ViewGroup.LayoutParams layoutParams = mItemImage.getLayoutParams();
        layoutParams.width = mSize;
        layoutParams.height = mSize;
        mItemImage.setLayoutParams(layoutParams);


        // The size is given in pixels because textSize was already converted.
        mItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mItemText.setText(text);
        // Each state set matches the color at the same index in colors below, and the empty set is
        // the fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                textColorSelect,
                textColorUnSelect,
                textColorUnSelect
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        mItemText.setTextColor(colorStateList);

        ta.recycle();
    }


    /**
     * 显示隐藏红点
     *
     * @param visible true-显示
     */
    public void showOrHideDot(boolean visible) {
        // GONE also removes the dot from layout, not just from view.
        mVRedDot.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 显示隐藏文字
     *
     * @param visible true-显示
     */
    public void showOrHideText(boolean visible) {
        // Hiding the label enlarges the icon to mSizeBig and showing it restores mSize; with the
        // defaults that is 36dp versus 24dp.
        mItemText.setVisibility(visible ? VISIBLE : GONE);
        ViewGroup.LayoutParams layoutParams = mItemImage.getLayoutParams();
        layoutParams.width = visible ? mSize : mSizeBig;
        layoutParams.height = visible ? mSize : mSizeBig;
        mItemImage.setLayoutParams(layoutParams);
    }

    /**
     * Converts density-independent pixels with the current display metrics; e.g. 36dp at density 2
     * gives 72px.
     */
    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, this.getResources().getDisplayMetrics());
    }


}
