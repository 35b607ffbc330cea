/*
 * A horizontal row of star ImageViews that shows a whole-number rating and lets the user change it
 * by tapping. setStarCount rebuilds the children, and setStar paints the first starStep stars
 * filled and the rest empty. Both do their view work inside post, so it runs later on the message
 * queue in the order posted, with the rebuild first. onMeasure sizes each star from an eighth of
 * the inner width and makes the bar one star tall plus padding. Taps go through OnItemClick, which
 * works out the new rating and reports it with fromUser true.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import custom.wbr.com.libcommonview.R;

import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;

/**
 * 评星控件
 *
 */

public class RatingBar extends LinearLayout {

    private int starCount;      // 星星数量
    private int parentWidth;    // 父控件宽度
    private int parentHeight;   // 父控件高度
    private int childWidth;     // 子控件宽度
    private int childHeight;    // 子控件高度
    private Drawable starEmptyDrawable;     // 空星星
    private Drawable starFillDrawable;      // 实心星星
    private int starStep;                   // 星级
    private OnRatingChangeListener onRatingChangeListener;  // 评分改变监听

    /**
     * Gates tap handling; the setClickable override only stores the flag here and does not pass it
     * to View.
     */
    private boolean mClickable;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        // starStep is the number of filled stars; setStarCount builds the children from both
        // values below.
        starStep = typedArray.getInteger(R.styleable.RatingBar_starStep, 0);
        starCount = typedArray.getInteger(R.styleable.RatingBar_starCount, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = typedArray.getDrawable(R.styleable.RatingBar_starFill);
        mClickable = typedArray.getBoolean(R.styleable.RatingBar_clickable, true);
        typedArray.recycle();
        setStarCount(starCount, starStep);
    }

    /**
     * Takes effect on the next setStar or setStarCount; stars already drawn keep their images
     * until then.
     */
    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * 评分改变监听接口
     */
    public interface OnRatingChangeListener {
        void onRatingChange(boolean fromUser, float RatingCount);
    }

    /**
     * 设置评分监听
     *
     * @param onRatingChangeListener
     */
    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever its mode. Example: 400 px wide with 20 px padding on each
        // side gives childWidth (400 - 40) / 8 = 45 and childHeight 45 px plus 8 dp.
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);  //父控件大小
        childWidth = (parentWidth - getPaddingLeft() - getPaddingRight()) / 8;
        childHeight = childWidth + DpSpPxUtils.dip2px(getContext(), 8);

        // The height spec is never read, so the bar is always one star row plus vertical padding.
        parentHeight = childHeight + getPaddingBottom() + getPaddingTop();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        Logger.i("logger", "parentWidth:" + parentWidth + " parentHeight:" + parentHeight + "," + "childWidth:" + childWidth + ",childHeight:" + childHeight);
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
    }


    /**
     * Built from the current childWidth and childHeight, which stay 0 until the first onMeasure;
     * onMeasure then measures every child at exactly the computed size.
     */
    private ImageView getStarImageView() {
        ImageView starImageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(childWidth, childHeight);
        starImageView.setLayoutParams(layoutParams);
        starImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return starImageView;
    }

    /**
     * 设置星级
     *
     * @param starStep
     */
    private void setStar(boolean fromUser, int starStep) {
        // The listener hears the new value before starStep changes and before the stars are
        // repainted; setStarCount also comes here, with fromUser false.
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(fromUser, starStep);
        }
        this.starStep = starStep;
        // Runs after any rebuild already posted by setStarCount, so getChildAt sees the new
        // children, and it attaches a click listener to each star again.
        post(() -> {
            //初始化完成
            for (int i = 0; i < starCount; i++) {
                ImageView tabImageView = (ImageView) getChildAt(i);
                tabImageView.setOnClickListener(new OnItemClick());
                // Indices below starStep get the filled drawable; for example, starStep 3 of 5
                // fills children 0 to 2.
                if (i < this.starStep) {
                    tabImageView.setImageDrawable(starFillDrawable);
                } else {
                    tabImageView.setImageDrawable(starEmptyDrawable);
                }
            }
        });

    }


    /**
     * 设置星星数量
     *
     * @param starCount 星星数量
     * @param starStep  选中数量
     */
    public void setStarCount(int starCount, int starStep) {
        this.starCount = starCount;
        this.starStep = starStep;

        // Existing stars are removed before this.starCount new ones are added, so repeated calls
        // replace the row instead of appending to it.
        post(() -> {
            //初始化完成
            if (getChildCount() != 0) {
                removeAllViews();
            }
            for (int i = 0; i < this.starCount; i++) {
                addView(getStarImageView());
            }
        });

        setStar(false, starStep);
    }

    private class OnItemClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mClickable) {
                //选中的 k
                int k = starStep;
                //当前选中的 j
                int j = indexOfChild(v);
                if (k == 1 && j == 0) {
                    k = 0;
                    setStar(true, k);
                } else {
                    k = j + 1;
                    setStar(true, k);
                }
            }
        }
    }
}
