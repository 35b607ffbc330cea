package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 末尾可以跟一个小图标的文本（药品名后的“吸入剂”标记）。
 * <p>
 * 文字超出行数时省略的是文字本身，图标始终留在最后一行末尾可见。
 * 没在布局里指定 maxLines 时按单行处理。setText 换上新文字时去掉图标（列表复用的行
 * 不带上一条的图标），需要图标的在 setText 之后再 insertDrawable。
 */
public class EllipsizedTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    /** 调用方设置的原始文字（不写初始值：TextView 构造期间已经通过 setText 赋值） */
    private CharSequence mOriginText;
    /** 末尾图标，0 表示没有 */
    private int mDrawableRes;
    /** 正在由本类内部设置显示文字 */
    private boolean mInternalSet;

    public EllipsizedTextView(Context context) {
        this(context, null);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getMaxLines() == Integer.MAX_VALUE) {
            setMaxLines(1);
        }
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 在文字末尾加上图标（替换之前加的图标）。
     */
    public void insertDrawable(int resId) {
        mDrawableRes = resId;
        showText(buildText(mOriginText, false));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mInternalSet) {
            super.setText(text, type);
            return;
        }
        mOriginText = text == null ? "" : text;
        mDrawableRes = 0;
        super.setText(buildText(mOriginText, false), type);
    }

    private void showText(CharSequence text) {
        mInternalSet = true;
        setText(text);
        mInternalSet = false;
    }

    /**
     * 原文（可选截断加省略号）+ 空格 + 图标。
     */
    private CharSequence buildText(CharSequence text, boolean ellipsized) {
        if (mDrawableRes == 0) {
            return ellipsized ? text + ELLIPSIS : text;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), mDrawableRes);
        if (drawable == null) {
            return text;
        }
        // 图标高度与字号一致，宽度等比
        int height = Math.round(getTextSize());
        int width = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight() : height;
        drawable.setBounds(0, 0, width, height);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (ellipsized) {
            builder.append(ELLIPSIS);
        }
        builder.append(' ');
        int start = builder.length();
        builder.append('\uFFFC');
        builder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDrawableRes == 0 || TextUtils.isEmpty(mOriginText)) {
            // 没有图标时 TextView 自己的 ellipsize 就够了
            return;
        }
        int available = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        CharSequence display = buildText(mOriginText, false);
        if (!fits(display, available)) {
            // 二分找出能放下“前缀 + … + 图标”的最长前缀
            int low = 0;
            int high = mOriginText.length() - 1;
            while (low < high) {
                int mid = (low + high + 1) / 2;
                if (fits(buildText(mOriginText.subSequence(0, mid), true), available)) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }
            display = buildText(mOriginText.subSequence(0, low), true);
        }
        if (!TextUtils.equals(display.toString(), getText().toString())) {
            showText(display);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean fits(CharSequence text, int width) {
        int maxLines = getMaxLines() > 0 ? getMaxLines() : 1;
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount() <= maxLines;
    }
}
