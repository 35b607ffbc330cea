package custom.wbr.com.libcommonview;

import android.view.View;

/**
 * RecyclerView 列表项长按，返回 true 表示消费了这次长按。
 */
public interface RecyclerViewItemLongClickListener {
    boolean onClick(int position, View itemView);
}
