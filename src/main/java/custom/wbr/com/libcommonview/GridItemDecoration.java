package custom.wbr.com.libcommonview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    protected int mSpace = 10;
    private boolean mIncludeEdge = true;

    public GridItemDecoration(int space) {
        this.mSpace = space;
    }

    public GridItemDecoration(int space, boolean includedge) {
        this.mSpace = space;
        mIncludeEdge = includedge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only works with a GridLayoutManager; any other layout manager throws a
        // ClassCastException.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();//每行个数
        int position = parent.getChildLayoutPosition(view);
        int column = position % spanCount;
        //间隔公式 下一个 item 的左边距 = space - (column + 1) * space / spanCount
        // 下一个 item 的右边距 = (column + 1) * space / spanCount
        if (mIncludeEdge) {
            // With edges each column's left and right add up to mSpace. Example: mSpace 10,
            // spanCount 3, column 1 gives left 7 and right 6, so gaps are 10 between items and at
            // both outer edges.
            outRect.left = mSpace - column * mSpace / spanCount;
            // item column's right = (column + 1) * mSpace / spanCount
            outRect.right = (column + 1) * mSpace / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = mSpace;
            }
            outRect.bottom = mSpace; // item bottom
        } else {
            // Without edges the outer sides get 0. Example: mSpace 10, spanCount 3: column 0 gives
            // 0 and 7, column 1 gives 3 and 4, column 2 gives 6 and 0.
            outRect.left = column * mSpace / spanCount;
            // item column's right = mSpace - (column + 1) * mSpace / spanCount
            outRect.right = mSpace - (column + 1) * mSpace / spanCount;
            // The first row gets no top offset, so spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = mSpace; // item top
            }
        }
    }
}
