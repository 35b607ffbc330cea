/*
 * Holds one nested row: itemView is the parent layout with the child layout already inside it, and
 * childHolder wraps that child view on its own. Both classes cache findViewById results by id in a
 * SparseArray, so repeated binds skip searching the view tree.
 */
package adapter.chat;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one nested item: the parent layout (left or right bubble) and, inside it, the child
 * content layout held by {@link ChildHolder}.
 */
public class BaseNestedHolder extends RecyclerView.ViewHolder {

    /**
     * A lookup that finds nothing stores null, and null reads as a miss, so that id is searched
     * again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    public final ChildHolder childHolder;

    public BaseNestedHolder(@NonNull View itemView, @NonNull View childView) {
        super(itemView);
        childHolder = new ChildHolder(childView);
    }

    /**
     * Finds a view of the whole item (parent and child layouts), caching the lookups.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view class throws ClassCastException where
        // the caller assigns the result.
        return (V) view;
    }

    /**
     * The child content layout of the item.
     */
    public static class ChildHolder {
        private final SparseArray<View> views = new SparseArray<>();
        public final View childView;

        public ChildHolder(@NonNull View childView) {
            this.childView = childView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                // Only childView's subtree is searched, so ids that belong to the parent layout
                // are not found here; use the outer getView for those.
                view = childView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }
    }
}
