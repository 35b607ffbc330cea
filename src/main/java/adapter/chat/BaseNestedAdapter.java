/*
 * Drives a RecyclerView whose rows are built from two layouts. onCreateViewHolder inflates the
 * parent layout for the item's parent type, asks the subclass for the child layout, nests it in a
 * container of the parent and wraps both in a BaseNestedHolder. ViewType packs both types into one
 * view type, so only items with the same parent and child pair share recycled holders. Items bind
 * themselves through INestedItem.convertParent and convertChild, and a payload bind reruns only
 * convertParent. The list methods change mData in place and send the matching fine-grained notify
 * call, so the shown rows stay in step with the list.
 */
package adapter.chat;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter of nested items: each row inflates the parent layout of its parent type
 * (e.g. received / sent bubble) and puts the child layout of its child type (text, photo, voice...)
 * into a container of that parent. The view type packs both (see {@link ViewType}).
 * Newest items are inserted at position 0 (the list is shown with a reversed layout).
 */
public abstract class BaseNestedAdapter<T extends INestedItem> extends RecyclerView.Adapter<BaseNestedHolder> {

    /**
     * Taken from the RecyclerView's context on every onCreateViewHolder, so it is null until the
     * first holder has been created.
     */
    protected Context mContext;
    /**
     * Never null: the constructor and setData both replace null with an empty ArrayList. A
     * non-null list is kept as given, so the caller and the adapter share the same list.
     */
    private List<T> mData;
    /**
     * Maps parent type to layout id and is filled once, on the first onCreateViewHolder. Every
     * parent type an item can report must be put here: a missing key gives null, and unboxing that
     * null for inflate throws.
     */
    private SparseArray<Integer> mParentLayouts;
    /**
     * The LinkedHashSet drops duplicate ids and keeps insertion order. It is read only while a
     * holder is being created, so ids added later reach only holders created after that.
     */
    private final Set<Integer> mChildClickViewIds = new LinkedHashSet<>();
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseNestedAdapter(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
    }

    /**
     * Puts the layout id of each parent type into parent.
     */
    protected abstract void addParentLayoutId(SparseArray<Integer> parent);

    /**
     * Inflates (without attaching) the child layout of a child type.
     */
    protected abstract View getChildLayoutView(int viewType, ViewGroup parent);

    /**
     * The id of the parent's view that holds the child of this child type; 0 puts the child into
     * the parent layout's root.
     */
    protected abstract int getChildContainerView(int viewType);

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Adds older items after the current ones.
     */
    public void appendData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // start is the old size, so the new range begins just after the last existing row. For
        // example, 20 items plus 10 appended notify positions 20 to 29.
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Adds a new item at the front (the newest end).
     */
    public void insertData(T item) {
        // Inserting at 0 shifts every existing position up by one. The click listeners read the
        // position when the click happens, so they still report the right row.
        mData.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Replaces the item at position and redraws only its parent part (send state...).
     */
    public void updateData(int position, T item) {
        // A position out of range is ignored rather than thrown.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.set(position, item);
        // Because item is passed as the payload, RecyclerView calls the three-argument
        // onBindViewHolder with a non-empty payload list, which rebinds only the parent part.
        notifyItemChanged(position, item);
    }

    public void removeAt(T item) {
        // indexOf matches by equals, so the first equal item is the one removed. An item that is
        // not in the list changes nothing.
        int position = mData.indexOf(item);
        if (position >= 0) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addChildClickViewIds(int... viewIds) {
        for (int id : viewIds) {
            mChildClickViewIds.add(id);
        }
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Packing both types into one int gives each parent and child combination its own recycle
        // pool, so a holder is reused only for the same pair of layouts.
        return ViewType.makeViewType(item.getParentType(), item.getChildType());
    }

    @NonNull
    @Override
    public BaseNestedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The parent layouts are asked for once and then reused for every later holder.
        if (mParentLayouts == null) {
            mParentLayouts = new SparseArray<>();
            addParentLayoutId(mParentLayouts);
        }
        int parentType = ViewType.getParent(viewType);
        int childType = ViewType.getChild(viewType);
        View parentView = LayoutInflater.from(mContext).inflate(mParentLayouts.get(parentType), parent, false);
        View childView = getChildLayoutView(childType, parent);
        int containerId = getChildContainerView(childType);
        // A container id of 0, an id not found in the parent layout, or a view that is not a
        // ViewGroup all fall back to the parent root. The child therefore always ends up attached
        // somewhere.
        View container = containerId == 0 ? null : parentView.findViewById(containerId);
        if (!(container instanceof ViewGroup)) {
            container = parentView;
        }
        ((ViewGroup) container).addView(childView);
        final BaseNestedHolder holder = new BaseNestedHolder(parentView, childView);
        // Only ids found in this parent layout get a listener, and missing ids are skipped without
        // error. The listener reads the position at click time and drops the click while the
        // holder has no position, for example during a removal.
        for (int id : mChildClickViewIds) {
            View view = parentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(v -> {
                    int position = holder.getBindingAdapterPosition();
                    if (mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemChildClickListener.onItemChildClick(this, v, position);
                    }
                });
            }
        }
        // The long click covers the whole row. It returns false when no listener is set or the
        // holder has no position, so in those cases the event is left unconsumed.
        parentView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseNestedHolder holder, int position) {
        // A full bind draws the parent part first and then the child part through
        // holder.childHolder.
        T item = mData.get(position);
        item.convertParent(holder);
        item.convertChild(holder.childHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseNestedHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, for example a first bind or a
        // notifyItemChanged call without a payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Payload binds touch only the parent part, so child content is not redrawn on a
            // partial update.
            mData.get(position).convertParent(holder, payloads);
        }
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseNestedAdapter<?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Returning true consumes the long click, and false lets it go on.
         */
        boolean onItemLongClick(BaseNestedAdapter<?> adapter, View view, int position);
    }
}
