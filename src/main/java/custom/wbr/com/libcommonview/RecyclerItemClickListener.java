package custom.wbr.com.libcommonview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 给 RecyclerView 的每个列表项加点击和长按：通过 addOnChildAttachStateChangeListener 注册，
 * 列表项显示时设置监听，回调时给出该项当前的 adapter 位置。两个监听都可以为 null。
 */
public class RecyclerItemClickListener implements RecyclerView.OnChildAttachStateChangeListener {

    private final OnItemClickListener mClickListener;
    private final RecyclerViewItemLongClickListener mLongClickListener;
    private final RecyclerView mRecyclerView;

    public RecyclerItemClickListener(OnItemClickListener clickListener,
                                     RecyclerViewItemLongClickListener longClickListener,
                                     RecyclerView recyclerView) {
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mRecyclerView = recyclerView;
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        if (mClickListener != null) {
            view.setOnClickListener(v -> {
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(position, v);
                }
            });
        }
        if (mLongClickListener != null) {
            view.setOnLongClickListener(v -> {
                int position = mRecyclerView.getChildAdapterPosition(v);
                return position != RecyclerView.NO_POSITION && mLongClickListener.onClick(position, v);
            });
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (mClickListener != null) {
            view.setOnClickListener(null);
        }
        if (mLongClickListener != null) {
            view.setOnLongClickListener(null);
        }
    }
}
