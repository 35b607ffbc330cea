/*
 * A compound view for one questionnaire item. It inflates a layout, fills the title and end
 * captions from XML attributes, and adds six equal-width radio buttons for scores 0 to 5. The
 * checked button's tag updates mCurrentLevel and is passed to the listener, if one is set.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * CAT 问卷的一题: 题目, 0~5 分六个选项, 两端的描述. 默认 0 分, 选择改变时通知 OnLevelChangeListener.
 */
public class SelfTestCatView extends LinearLayout {

    /**
     * 选中的分值改变
     */
    public interface OnLevelChangeListener {
        void onLevelChange(int level);
    }

    private static final int MAX_LEVEL = 5;

    private final RadioGroup mRgLevel;
    /**
     * Starts at 0; the constructor checks the matching button so the view and the field agree.
     */
    private int mCurrentLevel = 0;
    private OnLevelChangeListener mChangeListener;

    public SelfTestCatView(Context context) {
        this(context, null);
    }

    public SelfTestCatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfTestCatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.widget_selftest_cat_view, this);
        TextView tvTitle = findViewById(R.id.tv_cat_title);
        TextView tvMin = findViewById(R.id.tv_cat_min);
        TextView tvMax = findViewById(R.id.tv_cat_max);
        mRgLevel = findViewById(R.id.rg_cat_level);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelfTestCatView);
        tvTitle.setText(typedArray.getString(R.styleable.SelfTestCatView_stcv_title));
        tvMin.setText(typedArray.getString(R.styleable.SelfTestCatView_stcv_text_min));
        tvMax.setText(typedArray.getString(R.styleable.SelfTestCatView_stcv_text_max));
        typedArray.recycle();

        // 0~5 分各一个按钮, 按钮的 tag 就是分值
        for (int level = 0; level <= MAX_LEVEL; level++) {
            RadioButton button = new RadioButton(context);
            // Each button needs a unique id because RadioGroup tracks the checked button by id.
            button.setId(View.generateViewId());
            button.setTag(level);
            button.setText(String.valueOf(level));
            button.setGravity(Gravity.CENTER);
            // Zero width with weight 1 makes the six buttons share the row evenly.
            mRgLevel.addView(button, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        ((RadioButton) mRgLevel.getChildAt(mCurrentLevel)).setChecked(true);
        mRgLevel.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checked = group.findViewById(checkedId);
            // After clearCheck the group reports no id and findViewById returns null; such events,
            // and events for unchecked buttons, are ignored.
            if (checked == null || !checked.isChecked()) {
                return;
            }
            // The tag holds the boxed Integer set above, so the cast gives the level directly.
            mCurrentLevel = (int) checked.getTag();
            if (mChangeListener != null) {
                mChangeListener.onLevelChange(mCurrentLevel);
            }
        });
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    /**
     * The listener hears only later changes; call getCurrentLevel for the current value.
     */
    public void setChangeListener(OnLevelChangeListener listener) {
        this.mChangeListener = listener;
    }
}
