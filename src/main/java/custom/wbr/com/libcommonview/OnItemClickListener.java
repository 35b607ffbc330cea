package custom.wbr.com.libcommonview;

import android.view.View;

/**
 * 列表项点击，position 为该项在列表中的位置，v 为被点击的控件。
 */
public interface OnItemClickListener {
    void onItemClick(int position, View v);
}
