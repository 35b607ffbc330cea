package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一段最多 3 行的文字，末尾紧跟一个“更多”（getTvSpecial，调用方给它设点击）。
 * <p>
 * 文字放得下时“更多”接在最后一行末尾，末行放不下就另起一行；
 * 超过 3 行时把第 3 行截断加省略号，给“更多”腾出位置。文字为空时不显示“更多”。
 */
public class AppendViewAfterTextView extends ViewGroup {

    private static final int MAX_LINES = 3;

    private final TextView mTvContent;
    private final TextView mTvSpecial;
    private CharSequence mText = "";

    /** onMeasure 算出的“更多”左上角位置 */
    private int mSpecialLeft;
    private int mSpecialTop;

    public AppendViewAfterTextView(Context context) {
        this(context, null);
    }

    public AppendViewAfterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppendViewAfterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTvContent = new TextView(context);
        mTvContent.setTextColor(Color.parseColor("#666666"));
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvContent.setIncludeFontPadding(false);
        mTvContent.setMaxLines(MAX_LINES);
        mTvContent.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 与 onMeasure 里 StaticLayout 的断行方式一致，算出的行才和显示的一样
            mTvContent.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            mTvContent.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
        addView(mTvContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTvSpecial = new TextView(context);
        mTvSpecial.setText("更多");
        mTvSpecial.setTextColor(Color.parseColor("#5B8CFF"));
        mTvSpecial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvSpecial.setIncludeFontPadding(false);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        mTvSpecial.setPadding(padding, 0, 0, 0);
        addView(mTvSpecial, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        mTvContent.setText(mText);
        mTvSpecial.setVisibility(mText.length() == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    /**
     * @return 追加在文字后面的“更多”
     */
    public TextView getTvSpecial() {
        return mTvSpecial;
    }

    @SuppressWarnings("deprecation")
    private StaticLayout layoutOf(CharSequence text, int width) {
        return new StaticLayout(text, mTvContent.getPaint(), Math.max(0, width), Layout.Alignment.ALIGN_NORMAL,
                mTvContent.getLineSpacingMultiplier(), mTvContent.getLineSpacingExtra(),
                mTvContent.getIncludeFontPadding());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        TextPaint paint = mTvContent.getPaint();
        int available;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            available = (int) Math.ceil(Layout.getDesiredWidth(mText, paint));
        } else {
            available = MeasureSpec.getSize(widthMeasureSpec) - paddingH;
        }

        measureChild(mTvSpecial, MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int specialWidth = mTvSpecial.getVisibility() == GONE ? 0 : mTvSpecial.getMeasuredWidth();
        int specialHeight = mTvSpecial.getVisibility() == GONE ? 0 : mTvSpecial.getMeasuredHeight();

        StaticLayout full = layoutOf(mText, available);
        int lines = full.getLineCount();
        CharSequence display = mText;
        int lastLine;
        float lastLineWidth;
        boolean newLine = false;
        if (lines <= MAX_LINES) {
            lastLine = lines - 1;
            lastLineWidth = full.getLineWidth(lastLine);
            if (lastLineWidth + specialWidth > available) {
                if (lines < MAX_LINES) {
                    newLine = true;
                } else {
                    display = truncate(full, lastLine, available - specialWidth);
                }
            }
        } else {
            lastLine = MAX_LINES - 1;
            display = truncate(full, lastLine, available - specialWidth);
        }
        if (!TextUtils.equals(display, mTvContent.getText())) {
            mTvContent.setText(display);
        }
        mTvContent.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int contentHeight = mTvContent.getMeasuredHeight();
        // 位置按 TextView 实际的排版取（行高可能因字体回退和上面算的不同）
        Layout shown = mTvContent.getLayout();
        if (shown == null) {
            shown = display == mText ? full : layoutOf(display, available);
        }
        lastLine = Math.max(0, Math.min(lastLine, shown.getLineCount() - 1));
        lastLineWidth = shown.getLineWidth(lastLine);

        if (newLine) {
            mSpecialLeft = getPaddingLeft();
            mSpecialTop = getPaddingTop() + contentHeight;
        } else {
            mSpecialLeft = getPaddingLeft() + Math.round(lastLineWidth);
            // “更多”与最后一行基线对齐
            mSpecialTop = getPaddingTop() + mTvContent.getPaddingTop() + shown.getLineBaseline(lastLine)
                    - mTvSpecial.getBaseline();
        }
        int height = Math.max(contentHeight + getPaddingTop(), mSpecialTop + specialHeight) + getPaddingBottom();
        int width = widthMode == MeasureSpec.UNSPECIFIED ? available + specialWidth + paddingH
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * 保留 line 之前的各行，line 这一行截到 width 宽并加省略号。
     */
    private CharSequence truncate(StaticLayout full, int line, int width) {
        int start = full.getLineStart(line);
        CharSequence head = mText.subSequence(0, start);
        String rest = mText.subSequence(start, mText.length()).toString().replace('\n', ' ');
        CharSequence tail = TextUtils.ellipsize(rest, mTvContent.getPaint(), Math.max(0, width),
                TextUtils.TruncateAt.END);
        // 一个字都放不下时 ellipsize 返回空串，至少留个省略号
        if (tail.length() == 0) {
            tail = "\u2026";
        }
        return TextUtils.concat(head, tail);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mTvContent.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mTvContent.getMeasuredWidth(), getPaddingTop() + mTvContent.getMeasuredHeight());
        mTvSpecial.layout(mSpecialLeft, mSpecialTop,
                mSpecialLeft + mTvSpecial.getMeasuredWidth(), mSpecialTop + mTvSpecial.getMeasuredHeight());
    }
}
