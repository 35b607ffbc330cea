/*
 * Draws the chart in three layers, bottom to top: labelled grid lines, the value lines with their
 * dots, and then the cursor. Every data or label setter copies its input and rebuilds mPointX, the
 * cached X pixel of each point. onDraw, the cursor highlight and getPointX all read that one list.
 * onSizeChanged rebuilds it again once the real width is known. Heights come from a linear mapping
 * between mYMin and mYMax, which are taken from the first and last Y label. Nothing is drawn until
 * setValidFlag gives a positive count.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 折线图（血氧、FEV1/FVC/PEF 历史）：在 Canvas 上画 Y 轴刻度、一到两条折线和一条游标。
 * <ul>
 * <li>Y 轴：setYNumber 给出从下到上的刻度文字，刻度等距排列；数值到高度的换算只取
 * 第一个和最后一个刻度作为上下限（线性），超出范围的值贴边画。</li>
 * <li>X 轴：每个点占一格等宽的位置，点画在格子中间；getPointX 返回各点的 X 像素坐标，
 * 调用方用它把游标吸附到点上。控件还没布局时按屏幕宽度估算，布局后重新计算，
 * 原来停在某个点上的游标会跟着移到该点的新位置。</li>
 * <li>只有前 validFlag 个点是真实数据，折线只连这些点，其余补位的点不画。</li>
 * <li>游标：setCurX 设置竖线位置，setCurXValue 设置竖线顶部显示的文字（测量时间），
 * 离游标最近的真实点会放大并标出数值。</li>
 * </ul>
 */
public class CurveChartView extends View {

    /** setYNumber(int) 的预设：血氧饱和度 50~100 */
    public static final int Y_NUMBER_SPO2 = 0;

    /** 显示模式：按周（点少，每个点都画圆点） */
    public static final int SHOW_MODEL_WEEK = 0;
    /** 显示模式：按月 / 自选范围（点多，间距太小时只画折线） */
    public static final int SHOW_MODEL_MONTH = 1;

    /** setPointsY 的 type：1 主色（蓝，最高值 / 单项），2 辅色（橙，最低值） */
    private static final int COLOR_TYPE_1 = Color.parseColor("#5B8CFF");
    private static final int COLOR_TYPE_2 = Color.parseColor("#FF9F43");

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private final List<String> mYLabels = new ArrayList<>();
    /**
     * These bounds feed valueToY. Only setYNumber changes them, and it keeps them unequal so the
     * division there is always defined.
     */
    private float mYMin = 0;
    private float mYMax = 100;

    private List<Integer> mPointsY1 = new ArrayList<>();
    /**
     * null means single-line mode. The two-line setter always makes this non-null, and the
     * one-line setter sets it back to null.
     */
    private List<Integer> mPointsY2 = null;
    private int mColor1 = COLOR_TYPE_1;
    private int mColor2 = COLOR_TYPE_2;

    /**
     * Starts at 0, so no lines and no cursor appear until setValidFlag is called.
     */
    private int mValidFlag;
    private int mShowModel = SHOW_MODEL_WEEK;

    /**
     * The centre X of each data cell, one entry per point of the first line.
     */
    private final List<Integer> mPointX = new ArrayList<>();
    /**
     * -1 hides the cursor. onSizeChanged matches this value against mPointX to tell whether the
     * cursor was resting on a point.
     */
    private int mCurX = -1;
    private String mCurXValue = "";

    private final float mDp;
    private final int mDefaultHeight;

    public CurveChartView(Context context) {
        this(context, null);
    }

    public CurveChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One dp in pixels. All margins, stroke widths and radii are scaled by it.
        mDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        mDefaultHeight = Math.round(200 * mDp);

        mGridPaint.setColor(Color.parseColor("#E5E5E5"));
        mGridPaint.setStrokeWidth(Math.max(1, mDp / 2));

        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(10 * sp);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDp);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mDotPaint.setStyle(Paint.Style.FILL);

        mCursorPaint.setColor(Color.parseColor("#999999"));
        mCursorPaint.setStrokeWidth(mDp);

        mCursorTextPaint.setColor(Color.parseColor("#333333"));
        mCursorTextPaint.setTextSize(11 * sp);
        mCursorTextPaint.setTextAlign(Paint.Align.CENTER);

        // These default labels give bounds of 0 to 100 from the start.
        setYNumber(Arrays.asList("0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"));
    }

    /**
     * Y 轴刻度，从下到上；上下限取第一个和最后一个刻度的数值。
     */
    public void setYNumber(List<String> labels) {
        mYLabels.clear();
        if (labels != null) {
            mYLabels.addAll(labels);
        }
        // With fewer than two labels, the previous bounds are kept.
        if (mYLabels.size() >= 2) {
            mYMin = parse(mYLabels.get(0), 0);
            // If the last label cannot be parsed, the upper bound falls back to mYMin + 1. For
            // example, labels "50" and "x" give a range of 50 to 51.
            mYMax = parse(mYLabels.get(mYLabels.size() - 1), mYMin + 1);
            if (mYMax == mYMin) {
                mYMax = mYMin + 1;
            }
        }
        // Label width changes chartLeft, so the point positions have to be rebuilt.
        recomputePointX();
        postInvalidate();
    }

    /**
     * 预设的 Y 轴刻度，见 {@link #Y_NUMBER_SPO2}。
     */
    public void setYNumber(int preset) {
        // Any other preset value is ignored.
        if (preset == Y_NUMBER_SPO2) {
            setYNumber(Arrays.asList("50", "60", "70", "80", "90", "100"));
        }
    }

    /**
     * 一条折线。
     *
     * @param type 1 主色，2 辅色
     */
    public void setPointsY(List<Integer> points, int type) {
        // A copy is taken so later edits to the caller's list do not change the chart.
        mPointsY1 = points == null ? new ArrayList<>() : new ArrayList<>(points);
        mPointsY2 = null;
        mColor1 = colorOf(type);
        recomputePointX();
        postInvalidate();
    }

    /**
     * 两条折线（如最高值和最低值），点数以第一条为准。
     *
     * @param type 第一条的颜色（1 主色，2 辅色），第二条用另一种颜色
     */
    public void setPointsY(List<Integer> points1, List<Integer> points2, int type) {
        mPointsY1 = points1 == null ? new ArrayList<>() : new ArrayList<>(points1);
        mPointsY2 = points2 == null ? new ArrayList<>() : new ArrayList<>(points2);
        mColor1 = colorOf(type);
        // The second line gets the other colour: type 2 gives it the primary colour, and any other
        // type gives it the secondary colour.
        mColor2 = colorOf(type == 2 ? 1 : 2);
        recomputePointX();
        postInvalidate();
    }

    /**
     * 真实数据点的个数（排在前面），之后的补位点不画。
     */
    public void setValidFlag(int validFlag) {
        // A negative count becomes 0, which hides everything. Positions are not rebuilt here
        // because only drawing reads this value.
        mValidFlag = Math.max(0, validFlag);
        postInvalidate();
    }

    /**
     * @param showModel {@link #SHOW_MODEL_WEEK} 或 {@link #SHOW_MODEL_MONTH}
     */
    public void setShowModel(int showModel) {
        mShowModel = showModel;
        postInvalidate();
    }

    /**
     * @return 各点的 X 像素坐标（副本），顺序与 setPointsY 的数据一致
     */
    public List<Integer> getPointX() {
        // Returns a copy so callers cannot change the cached positions.
        return new ArrayList<>(mPointX);
    }

    /**
     * 游标竖线的 X 像素坐标，小于 0 表示不画游标。
     */
    public void setCurX(int x) {
        mCurX = x;
        postInvalidate();
    }

    /**
     * 游标顶部显示的文字。
     */
    public void setCurXValue(String value) {
        mCurXValue = value == null ? "" : value;
        postInvalidate();
    }

    private static int colorOf(int type) {
        return type == 2 ? COLOR_TYPE_2 : COLOR_TYPE_1;
    }

    /**
     * RuntimeException covers both a null label (NullPointerException) and text that is not a
     * number (NumberFormatException).
     */
    private static float parse(String text, float def) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- 布局

    private float chartLeft() {
        // The plot begins 6 dp to the right of the widest label, so longer labels push every point
        // to the right.
        float labelWidth = 0;
        for (String label : mYLabels) {
            labelWidth = Math.max(labelWidth, mTextPaint.measureText(label));
        }
        return getPaddingLeft() + labelWidth + 6 * mDp;
    }

    private float chartRight(int width) {
        return width - getPaddingRight() - 8 * mDp;
    }

    private float chartTop() {
        // 顶部留出游标文字的位置
        return getPaddingTop() + mCursorTextPaint.getTextSize() + 10 * mDp;
    }

    private float chartBottom(int height) {
        return height - getPaddingBottom() - mTextPaint.getTextSize() / 2 - 4 * mDp;
    }

    private void recomputePointX() {
        int width = getWidth();
        if (width <= 0) {
            // 还没布局：按屏幕宽度估算（图表一般横向铺满），布局后在 onSizeChanged 里重算
            width = getResources().getDisplayMetrics().widthPixels;
        }
        mPointX.clear();
        int n = mPointsY1.size();
        // With no points the list stays empty, so onDraw draws no lines and getPointX returns an
        // empty list.
        if (n == 0) return;
        float left = chartLeft();
        // Each of the n points gets an equal cell and sits in its middle. For example, left 40,
        // right 340 and n = 3 give a cell of 100 and X values 90, 190 and 290.
        float cell = (chartRight(width) - left) / n;
        for (int i = 0; i < n; i++) {
            mPointX.add(Math.round(left + cell * (i + 0.5f)));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The index is looked up against the old positions, before they are rebuilt. It is -1 when
        // the cursor is hidden or lies between points, and then the cursor is left where it is.
        int snapped = mPointX.indexOf(mCurX);
        recomputePointX();
        // 游标原来停在某个点上，就跟着这个点走
        if (snapped >= 0 && snapped < mPointX.size()) {
            mCurX = mPointX.get(snapped);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height defaults to 200 dp when the parent does not fix it; width takes whatever the
        // parent allows.
        int height = resolveSize(mDefaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // ---------------------------------------------------------------- 绘制

    private float valueToY(float value, float top, float bottom) {
        // For example, with bounds 50 to 100 a value of 75 gives a ratio of 0.5 and is drawn
        // halfway up. A value of 40 is clamped to 0 and sits on the bottom line.
        float ratio = (value - mYMin) / (mYMax - mYMin);
        ratio = Math.max(0f, Math.min(1f, ratio));
        return bottom - ratio * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float left = chartLeft();
        float right = chartRight(width);
        float top = chartTop();
        float bottom = chartBottom(height);
        // Stops here when padding and labels leave no room to plot.
        if (right <= left || bottom <= top) return;

        drawYAxis(canvas, left, right, top, bottom);

        // valid is capped by the flag, the data size and the cached positions, so every index used
        // below is in range.
        int valid = Math.min(mValidFlag, Math.min(mPointsY1.size(), mPointX.size()));
        drawSeries(canvas, mPointsY1, valid, mColor1, top, bottom);
        if (mPointsY2 != null) {
            drawSeries(canvas, mPointsY2, Math.min(valid, mPointsY2.size()), mColor2, top, bottom);
        }
        drawCursor(canvas, valid, left, right, top, bottom);
    }

    private void drawYAxis(Canvas canvas, float left, float right, float top, float bottom) {
        int count = mYLabels.size();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This offset centres each label vertically on its grid line.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            // Index 0 is the bottom line. For example, six labels put the lines at fifths of the
            // plot height.
            float y = count == 1 ? bottom : bottom - (bottom - top) * i / (count - 1);
            canvas.drawLine(left, y, right, y, mGridPaint);
            String label = mYLabels.get(i);
            float textWidth = mTextPaint.measureText(label);
            canvas.drawText(label, left - 4 * mDp - textWidth, y + textOffset, mTextPaint);
        }
    }

    private void drawSeries(Canvas canvas, List<Integer> points, int valid, int color, float top, float bottom) {
        if (valid <= 0) return;
        mLinePaint.setColor(color);
        mDotPaint.setColor(color);
        mPath.reset();
        for (int i = 0; i < valid; i++) {
            float x = mPointX.get(i);
            float y = valueToY(valueAt(points, i), top, bottom);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mLinePaint);

        float radius = 3 * mDp;
        // Dots are drawn in week mode, for a single point, or when neighbouring points are at
        // least 12 dp (four radii) apart. spacing() returns MAX_VALUE when there are fewer than
        // two positions.
        boolean drawDots = mShowModel == SHOW_MODEL_WEEK || valid == 1 || spacing() >= radius * 4;
        if (drawDots) {
            for (int i = 0; i < valid; i++) {
                canvas.drawCircle(mPointX.get(i), valueToY(valueAt(points, i), top, bottom), radius, mDotPaint);
            }
        }
    }

    private float spacing() {
        return mPointX.size() >= 2 ? mPointX.get(1) - mPointX.get(0) : Float.MAX_VALUE;
    }

    private static int valueAt(List<Integer> points, int i) {
        Integer v = points.get(i);
        // A null entry is plotted as 0, and valueToY clamps it to the bottom edge when 0 is below
        // the range.
        return v == null ? 0 : v;
    }

    private void drawCursor(Canvas canvas, int valid, float left, float right, float top, float bottom) {
        // No cursor is drawn without a position or without any real points.
        if (mCurX < 0 || valid <= 0) return;
        // The cursor is clamped into the plot area, so an X from an older layout still draws
        // inside the chart.
        float x = Math.max(left, Math.min(right, mCurX));
        canvas.drawLine(x, top, x, bottom, mCursorPaint);

        if (!TextUtils.isEmpty(mCurXValue)) {
            float half = mCursorTextPaint.measureText(mCurXValue) / 2;
            // The caption is centred on the cursor but shifted as needed to stay within the
            // padding.
            float textX = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
            canvas.drawText(mCurXValue, textX, top - 6 * mDp, mCursorTextPaint);
        }

        // 离游标最近的真实点：放大并标数值
        int nearest = 0;
        // Only real points are searched. The strict < keeps the earlier point when two are equally
        // close.
        for (int i = 1; i < valid; i++) {
            if (Math.abs(mPointX.get(i) - x) < Math.abs(mPointX.get(nearest) - x)) {
                nearest = i;
            }
        }
        highlight(canvas, mPointsY1, nearest, mColor1, top, bottom, true);
        // The second line is highlighted only if it has a value at that index; its number is
        // written below the dot instead of above it.
        if (mPointsY2 != null && nearest < mPointsY2.size()) {
            highlight(canvas, mPointsY2, nearest, mColor2, top, bottom, false);
        }
    }

    private void highlight(Canvas canvas, List<Integer> points, int index, int color, float top, float bottom,
                           boolean above) {
        int value = valueAt(points, index);
        float px = mPointX.get(index);
        float py = valueToY(value, top, bottom);
        mDotPaint.setColor(color);
        canvas.drawCircle(px, py, 5 * mDp, mDotPaint);
        mDotPaint.setColor(Color.WHITE);
        canvas.drawCircle(px, py, 2.5f * mDp, mDotPaint);

        // The cursor caption uses the same paint, so its colour is saved here and restored after
        // the number is drawn.
        int oldColor = mCursorTextPaint.getColor();
        mCursorTextPaint.setColor(color);
        String text = String.valueOf(value);
        float textY = above ? py - 8 * mDp : py + 8 * mDp + mCursorTextPaint.getTextSize();
        // The baseline is kept between top plus one text height and bottom, so the number is never
        // cut off at either edge.
        textY = Math.max(top + mCursorTextPaint.getTextSize(), Math.min(bottom, textY));
        // 数值写在点的右侧，靠右边放不下时写在左侧（画笔是居中对齐）
        float half = mCursorTextPaint.measureText(text) / 2;
        float textX = px + 6 * mDp + half;
        if (textX + half > getWidth() - getPaddingRight()) {
            textX = px - 6 * mDp - half;
        }
        canvas.drawText(text, textX, textY, mCursorTextPaint);
        mCursorTextPaint.setColor(oldColor);
    }
}
