package custom.wbr.com.libcommonview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Controls whether each cell's delete icon is visible; the one-argument constructor sets it to
     * true.
     */
    private boolean showDel;

    public GridImageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        showDel = true;
    }

    public GridImageAdapter(Context context, boolean showDel) {
        mInflater = LayoutInflater.from(context);
        this.showDel = showDel;
    }

    private OnItemClickListener mItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mIvDel;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView) view.findViewById(R.id.img_content);
            mIvDel = (ImageView) view.findViewById(R.id.imgv_delete);
        }
    }

    private OnItemDelListener onItemDelListener;

    public void setOnItemDelListener(OnItemDelListener onItemDelListener) {
        this.onItemDelListener = onItemDelListener;
    }

    public interface OnItemDelListener {
        void onDel(int position);
    }

    /**
     * Inserting at 0 shifts every item right, and once the list exceeds nine the item pushed to
     * index 9 leaves the visible range. For example, nine items plus one gives a size of 10 while
     * getItemCount stays 9, so index 9 is reported removed but remains in the list.
     */
    public void addFirst(String picUrl) {
        list.add(0, picUrl);
        notifyItemInserted(0);
        if (list.size() > 9) {
            notifyItemRemoved(9);
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    public void addLast(String picUrl) {
        list.add(picUrl);
        notifyItemInserted(list.size() - 1);
        notifyItemRangeChanged(list.size() - 1, list.size());
    }

    /**
     * The argument is a position. It is removed only when it is not -1 (what getAdapterPosition
     * returns for an unbound holder) and lies inside the list. The delete listener is called in
     * every case, even for -1 or an out-of-range value.
     */
    public void delete(int selectMax) {
        try {
            if (selectMax != -1 && list.size() > selectMax) {
                list.remove(selectMax);
                notifyItemRemoved(selectMax);
                notifyItemRangeChanged(selectMax, list.size());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (onItemDelListener != null) {
            onItemDelListener.onDel(selectMax);
        }
    }

    /**
     * Returns the adapter's own list object, so edits made through it change the data without
     * notifying the RecyclerView.
     */
    public ArrayList<String> getData() {
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.picture_thumb_item_rv, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Caps the visible count at nine, however many paths the list holds.
        return Math.min(list.size(), 9);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.mIvDel.setVisibility(showDel ? View.VISIBLE : View.GONE);
        viewHolder.mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time instead of capturing i, so the delete acts on
                // the item's current position after earlier inserts or removals.
                int index = viewHolder.getAdapterPosition();
                delete(index);
            }
        });
        String path = list.get(i);
        // An empty path returns before the image load and click wiring, so a recycled cell may
        // keep the image and click handler from an earlier bind.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Object Imgpath;
        if (path.startsWith("content://")) {
            Imgpath = Uri.parse(path);
        } else {
            Imgpath = path;
        }
        Glide.with(viewHolder.itemView.getContext())
                .load(Imgpath)
                .centerCrop()   //缩放图像，居中裁剪
                .placeholder(R.color.color_237237237)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.mImg);
        //条目点击回调暴露
        if (mItemClickListener != null) {
            // Attached only when a listener was set before this bind. The position is again read
            // at click time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = viewHolder.getAdapterPosition();
                    mItemClickListener.onItemClick(index, view);
                }
            });
        }
    }

    /**
     * Copies the elements into the existing list, so later changes to the caller's list do not
     * reach the adapter; a null argument makes addAll throw.
     */
    public void setList(List<String> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
