/*
 * Backs an expandable list in which each group is a BingLiCategory and its children are that
 * category's BrzDbCheckList records. Group rows show the category name and the number of its
 * items, and child rows show each record's check date. Both view types follow the same pattern:
 * inflate when no row is offered for reuse, and cache the TextViews in a holder set as the tag.
 * flashData replaces the whole data list and asks the view to redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import bean.BingLiCategory;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.ArrayList;
import java.util.List;

public class BingLiCategoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The empty list given here is replaced straight away by the constructor argument, which is
     * kept by reference rather than copied.
     */
    private List<BingLiCategory> data_list = new ArrayList<>();

    public BingLiCategoryAdapter(Context context, List<BingLiCategory> data_list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.data_list = data_list;
    }

    /**
     * Swaps in the new list reference and notifies, so the list view rereads group and child
     * counts from it.
     */
    public void flashData(ArrayList<BingLiCategory> data_list) {
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Indexes first into the group list and then into that group's item list. Both positions
        // must be in range.
        return data_list.get(groupPosition).getmCategoryItem().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids are just positions within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the view, because the list attaches it itself.
            convertView = mInflater.inflate(R.layout.item_bingli_child, parent, false);
            holderView.tv_childTime = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Shows only the record's checkDate. The rest of the record is not displayed in this row.
        holderView.tv_childTime.setText(data_list.get(groupPosition).getmCategoryItem().get(childPosition).checkDate);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the group's item list on every call, so changes to that list show
        // after the next redraw.
        return data_list.get(groupPosition).getmCategoryItem().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data_list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data_list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HodlerViewFather holderViewFather = null;
        if (convertView == null) {
            holderViewFather = new HodlerViewFather();
            convertView = mInflater.inflate(R.layout.item_bingli_list, parent, false);
            holderViewFather.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holderViewFather.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holderViewFather);
        } else {
            holderViewFather = (HodlerViewFather) convertView.getTag();
        }

        holderViewFather.tv_type.setText(data_list.get(groupPosition).getmCategoryName());
        // The count is concatenated into a String, because setText with a bare int would treat it
        // as a resource id. For example, 4 items display as "4".
        holderViewFather.tv_num.setText(""+ data_list.get(groupPosition).getmCategoryItem().size());
        return convertView;
    }

    /**
     * Inner holders for child and group rows. Each caches the TextViews looked up when its row was
     * inflated.
     */
    private class HolderView {
        private TextView tv_childTime;
    }

    private class HodlerViewFather {
        private TextView tv_num;
        private TextView tv_type;
    }

    /**
     * Reports stable ids, which here are simply the group and child positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
