/*
 * Computes the gaps between RecyclerView items and paints them in one solid colour. getItemOffsets
 * and onDraw both go through computeOffsets, so the painted strips always match the space reserved
 * during layout. Grids with more than one span take gridOffsets; everything else takes the linear
 * branch. The setters return this for chaining and only change fields that are read on the next
 * layout or draw pass.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 分割线：在条目之间留出间隔并用纯色填充（颜色透明时只留间距）。
 * <ul>
 * <li>线性列表：orientation 为 VERTICAL(1) 时条目之间加高 verticalDividerHeight 的横线，
 * 为 HORIZONTAL(0) 时加宽 horizontalDividerWidth 的竖线；</li>
 * <li>GridLayoutManager：行间用 verticalDividerHeight，列间用 horizontalDividerWidth，
 * 列间距平均分给两侧条目，保证每列宽度一致。</li>
 * </ul>
 * dividerPadding 是线条两端的缩进（横线缩左右、竖线缩上下）。
 * 默认只在条目之间画线，setOffsetMode 可再加上首项之前 / 末项之后的线。
 */
public class IDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These hold the same values as RecyclerView's orientation constants, so RecyclerView.VERTICAL
     * can be passed in directly.
     */
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /** 只在条目之间 */
    public static final int OFFSET_MODE_BETWEEN = 0;
    /** 另在第一项（第一行）之前 */
    public static final int OFFSET_MODE_HEAD = 1;
    /** 另在最后一项（最后一行）之后 */
    public static final int OFFSET_MODE_TAIL = 2;
    /** 首尾都加 */
    public static final int OFFSET_MODE_ALL = OFFSET_MODE_HEAD | OFFSET_MODE_TAIL;

    /**
     * Only the linear branch reads this; grids take their orientation from GridLayoutManager
     * instead.
     */
    private final int mOrientation;
    private final Paint mPaint = new Paint();
    private int mVerticalDividerHeight;
    private int mHorizontalDividerWidth;
    private int mDividerPadding;
    private int mOffsetMode = OFFSET_MODE_BETWEEN;

    /**
     * A scratch rectangle that onDraw reuses for every child, so drawing allocates no Rect per
     * item.
     */
    private final Rect mOffsets = new Rect();

    public IDividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        // 默认 1px 线
        mVerticalDividerHeight = 1;
        mHorizontalDividerWidth = 1;
    }

    public IDividerItemDecoration setDividerColor(int color) {
        mPaint.setColor(color);
        return this;
    }

    /** 横线（行间）高度，px */
    public IDividerItemDecoration setVerticalDividerHeight(int height) {
        // Negative sizes are clamped to 0, which removes the gap; zero offsets are skipped in
        // onDraw, so the line disappears too.
        mVerticalDividerHeight = Math.max(0, height);
        return this;
    }

    /** 竖线（列间）宽度，px */
    public IDividerItemDecoration setHorizontalDividerWidth(int width) {
        mHorizontalDividerWidth = Math.max(0, width);
        return this;
    }

    /** 线条两端缩进，px */
    public IDividerItemDecoration setDividerPadding(int padding) {
        mDividerPadding = Math.max(0, padding);
        return this;
    }

    /**
     * @param mode {@link #OFFSET_MODE_BETWEEN}、{@link #OFFSET_MODE_HEAD}、{@link #OFFSET_MODE_TAIL}
     *             或 {@link #OFFSET_MODE_ALL}
     */
    public IDividerItemDecoration setOffsetMode(int mode) {
        // Bits other than HEAD and TAIL are dropped; for example, 7 becomes 3 (ALL).
        mOffsetMode = mode & OFFSET_MODE_ALL;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        computeOffsets(outRect, view, parent, state.getItemCount());
    }

    private void computeOffsets(Rect outRect, View view, RecyclerView parent, int itemCount) {
        // Cleared first so that the early returns leave a zero offset instead of a stale value in
        // the reused rect.
        outRect.setEmpty();
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed have no adapter position and get no gap.
        if (position == RecyclerView.NO_POSITION || itemCount <= 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // A one-span grid is laid out like a list, so it falls through to the linear branch, which
        // uses mOrientation.
        if (lm instanceof GridLayoutManager && ((GridLayoutManager) lm).getSpanCount() > 1) {
            gridOffsets(outRect, position, itemCount, (GridLayoutManager) lm);
            return;
        }
        boolean first = position == 0;
        boolean last = position == itemCount - 1;
        int size = mOrientation == VERTICAL ? mVerticalDividerHeight : mHorizontalDividerWidth;
        int before = first && (mOffsetMode & OFFSET_MODE_HEAD) != 0 ? size : 0;
        // Every item except the last gets the gap after it; the last item gets it only in TAIL
        // mode. Example: three items, VERTICAL, size 1, BETWEEN gives bottom 1 to positions 0 and
        // 1 and 0 to position 2.
        int after = !last || (mOffsetMode & OFFSET_MODE_TAIL) != 0 ? size : 0;
        if (mOrientation == VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    private void gridOffsets(Rect outRect, int position, int itemCount, GridLayoutManager glm) {
        int spanCount = glm.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);
        // The span group index is the row number (or column number in a horizontal grid);
        // comparing it with the last item's group identifies the final row.
        int group = lookup.getSpanGroupIndex(position, spanCount);
        int lastGroup = lookup.getSpanGroupIndex(itemCount - 1, spanCount);

        boolean vertical = glm.getOrientation() == RecyclerView.VERTICAL;
        // 跨行方向（列间）的间距按 span 平均分到两侧
        int across = vertical ? mHorizontalDividerWidth : mVerticalDividerHeight;
        int along = vertical ? mVerticalDividerHeight : mHorizontalDividerWidth;
        // start and end split the cross-axis gap so that every item gives up the same total width.
        // Example: spanCount 3 and across 30 give span 0 the values 0/20, span 1 10/10 and span 2
        // 20/0, so each totals 20 and neighbouring edges add up to 30.
        int start = spanIndex * across / spanCount;
        // Using spanIndex + spanSize covers items that span several columns; a full-width item
        // (index 0, size 3) gets 0 and 30 - 90/3 = 0.
        int end = across - (spanIndex + spanSize) * across / spanCount;
        int before = group == 0 && (mOffsetMode & OFFSET_MODE_HEAD) != 0 ? along : 0;
        // The gap between two rows always belongs to the earlier row, placed below it (or to its
        // right in a horizontal grid).
        int after = group != lastGroup || (mOffsetMode & OFFSET_MODE_TAIL) != 0 ? along : 0;
        if (vertical) {
            outRect.set(start, before, end, after);
        } else {
            outRect.set(before, start, after, end);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A fully transparent colour keeps the spacing from getItemOffsets but skips all drawing.
        if (Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Offsets are recomputed with the layout code so that the drawn strips line up exactly
            // with the reserved space.
            computeOffsets(mOffsets, child, parent, itemCount);
            if (mOffsets.left == 0 && mOffsets.top == 0 && mOffsets.right == 0 && mOffsets.bottom == 0) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            // The bounds include margins and the current translation so that the lines follow
            // items while they animate.
            int left = child.getLeft() - lp.leftMargin + tx;
            int top = child.getTop() - lp.topMargin + ty;
            int right = child.getRight() + lp.rightMargin + tx;
            int bottom = child.getBottom() + lp.bottomMargin + ty;
            // 横向的线（上 / 下）左右缩进 dividerPadding
            if (mOffsets.top > 0) {
                // Horizontal strips extend across the left and right offsets, so the corners where
                // row and column gaps cross are also filled (before padding is applied).
                drawRect(c, left - mOffsets.left + mDividerPadding, top - mOffsets.top,
                        right + mOffsets.right - mDividerPadding, top);
            }
            if (mOffsets.bottom > 0) {
                drawRect(c, left - mOffsets.left + mDividerPadding, bottom,
                        right + mOffsets.right - mDividerPadding, bottom + mOffsets.bottom);
            }
            // 纵向的线（左 / 右）上下缩进 dividerPadding
            if (mOffsets.left > 0) {
                drawRect(c, left - mOffsets.left, top + mDividerPadding, left, bottom - mDividerPadding);
            }
            if (mOffsets.right > 0) {
                drawRect(c, right, top + mDividerPadding, right + mOffsets.right, bottom - mDividerPadding);
            }
        }
    }

    private void drawRect(Canvas c, int left, int top, int right, int bottom) {
        // Empty or inverted rectangles are skipped, for example when twice the padding is larger
        // than the item's length.
        if (right > left && bottom > top) {
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
