/*
 * Draws one row of a level scale as a horizontal bar with a rounded right end, holding a level
 * label and a short description. The constructor reads the level, texts, colour and alpha from XML
 * attributes, derives the bar's resting width from the level and fits the description inside it.
 * startAnim widens the bar to nearly the screen width and shows the full text, and reset animates
 * it back and restores the short text. The isFull flag gates both, so each runs only from the
 * opposite state.
 */
package custom.wbr.com.funclibselftesting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ScreenUtils;

/**
 * 功能：更新Borg数据布局
 */
public class BorgView extends LinearLayout {

    private int mWidth;
    /**
     * Relative bar widths per level index. The last entry, 224, is also the divisor in the width
     * formula, so level 9 gets the full 60% of the screen width. bv_level must be 0–9 or the
     * lookup throws.
     */
    private final static int[] levelWidths = new int[]{44, 64, 84, 104, 124, 144, 164, 184, 204, 224};

    private int bv_level;  //不同的级别背景长度不一致
    private String bv_text;

    private String bv_text_full;
    private int bv_color;
    private float mFloat;

    private TextView mTvDesc;

    private TextView mTvLevel;
    private boolean isFull;
    private int screenWidth;
    private int maxWidth;

    public BorgView(Context context) {
        this(context, null);
    }

    public BorgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorgView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BorgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View.inflate(context, R.layout.widget_brog_view, this);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvLevel = findViewById(R.id.tv_level);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorgView);
        bv_text = typedArray.getString(R.styleable.BorgView_bv_text);
        bv_text_full = typedArray.getString(R.styleable.BorgView_bv_text_full);
        bv_level = typedArray.getInt(R.styleable.BorgView_bv_level, 0);
        bv_color = typedArray.getColor(R.styleable.BorgView_bv_bg_color, Color.parseColor("#e1e9ff"));
        mFloat = typedArray.getFloat(R.styleable.BorgView_bv_alpha, 1.0f);
        typedArray.recycle();
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Expanded width used by startAnim: the screen width less 12dp.
        maxWidth = screenWidth - DpSpPxUtils.dip2px(context, 12);
        //控件设置圆角的背景色
        GradientDrawable bottomDra = new GradientDrawable();
        // The 0.0–1.0 alpha attribute is scaled to 0–255, so the default 1.0 gives 255.
        bottomDra.setAlpha(Math.round(mFloat * 255));
        bottomDra.setColor(bv_color);
        final int radius = DpSpPxUtils.dip2px(context, 36);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // right end is rounded.
        bottomDra.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        // Example: a screen width of 1080 gives round(648) = 648. Level 0 then gives 44 × 648 /
        // 224 ≈ 127.3, rounded to 127 px, and level 9 gives 648.
        mWidth = Math.round(levelWidths[bv_level] * Math.round(screenWidth * 0.6f) / 224f);

        //重置背景长度
        setBackground(bottomDra);

        LinearLayout.LayoutParams tvParams = (LayoutParams) mTvLevel.getLayoutParams();
        tvParams.setMarginEnd(DpSpPxUtils.dip2px(context, 6));
        String levelStr;
        // Maps the index to the displayed Borg value: 0 → "0", 1 → "0.5", and from 2 up the index
        // minus one, so 9 shows "8".
        if (bv_level == 0) {
            levelStr = "0";
        } else if (bv_level == 1) {
            levelStr = "0.5";
        } else {
            levelStr = String.valueOf(bv_level - 1);
        }
        mTvLevel.setText(levelStr);
        mTvLevel.setLayoutParams(tvParams);
        mTvLevel.requestLayout();

        LinearLayout.LayoutParams params = (LayoutParams) mTvDesc.getLayoutParams();
        params.weight = 1;
        params.width = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        mTvDesc.setText(bv_text);

        TextPaint paint = new TextPaint();
        paint.setTextSize(mTvLevel.getTextSize());
        // The label text is measured at the label's own text size, so the description width is the
        // bar width minus 12dp minus the label's text width.
        float v = paint.measureText(mTvLevel.getText().toString());
        mTvDesc.setWidth(mWidth - DpSpPxUtils.dip2px(context, 12) - Math.round(v));
        mTvDesc.setLayoutParams(params);
        mTvDesc.requestLayout();

    }

    /**
     * 展开蓝色背景条
     */
    public void startAnim() {
        if (isFull) {
            return;
        }
        isFull = true;
        mTvDesc.setGravity(Gravity.CENTER);
        ValueAnimator anim = ValueAnimator.ofInt(mWidth, maxWidth)
                .setDuration(200);

        // Each frame writes the animated width into the layout params and requests layout. The
        // full text and the 16dp size apply only once the 200 ms animation ends.
        anim.addUpdateListener(valueAnimator -> {
            //动态改控件宽度，会不停的layout，消耗性能
            int currentWidth = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = currentWidth;
            requestLayout();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                mTvDesc.setText(bv_text_full);
            }
        });
        anim.start();
    }

    /**
     * 恢复到原始长度
     */
    public void reset() {
        if (!isFull) {
            return;
        }
        isFull = false;

        // With no short text, the description is cleared at once instead of keeping the full text
        // while the bar shrinks.
        if (TextUtils.isEmpty(bv_text)) {
            mTvDesc.setText(null);
        }
        mTvDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        ValueAnimator anim = ValueAnimator.ofInt(maxWidth, mWidth)
                .setDuration(200);

        anim.addUpdateListener(valueAnimator -> {
            //动态改控件宽度，会不停的layout，消耗性能
            int currentWidth = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = currentWidth;
            requestLayout();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                mTvDesc.setText(bv_text);
            }
        });
        anim.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int radius = DpSpPxUtils.dip2px(getContext(), 36);
        // Width defaults to the resting width and height to the 36dp corner radius. A fixed layout
        // width, such as the one the animations set, normally arrives as an EXACTLY spec and
        // overrides the default.
        setMeasuredDimension(measureDimension(mWidth, widthMeasureSpec),
                measureDimension(radius, heightMeasureSpec));
    }

    /**
     * Resolves a size against a measure spec: EXACTLY returns the spec size, AT_MOST the smaller
     * of default and spec, and anything else the default. For example, default 127 with AT_MOST
     * 100 gives 100.
     */
    protected int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    public int getLevel() {
        return bv_level;
    }

    /**
     * Returns the full text, not the short bv_text.
     */
    public String getDesc() {
        return bv_text_full;
    }
}
