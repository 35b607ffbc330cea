/*
 * Shows course descriptions as a grouped list in which every group has a header and zero or more
 * child rows, and no group has a footer. setSessionDescGroups replaces the adapter's own list and
 * refreshes it. The count methods and the bind methods all index into that same list by group
 * position. getReader turns the same data into text lines, each group's name followed by its
 * children.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import bean.CourseDescChild;
import bean.CourseDescGroup;

import com.dranotra.dell.brz002.R;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CourseDescGroupAdapter extends GroupedRecyclerViewAdapter {
    /**
     * The adapter's own list of groups, which callers fill through setSessionDescGroups.
     */
    private final List<CourseDescGroup> courseDescGroups = new ArrayList<>();


    public CourseDescGroupAdapter(Context context) {
        super(context);
    }

    /**
     * Each line gets a trailing space, and a group with null children adds only its name line.
     */
    public List<String> getReader() {
        List<String> content = new ArrayList<>();
        for (CourseDescGroup courseDescGroup : this.courseDescGroups) {
            content.add(courseDescGroup.name + " ");
            final List<CourseDescChild> children = courseDescGroup.children;
            if (children != null) {
                for (CourseDescChild child : children) {
                    content.add(child.content + " ");
                }
            }
        }
        return content;
    }

    /**
     * The list is cleared before the copy, so repeated calls replace the groups rather than append
     * to them. A null argument would make addAll throw.
     */
    public void setSessionDescGroups(List<CourseDescGroup> sessionDescGroups) {
        this.courseDescGroups.clear();
        this.courseDescGroups.addAll(sessionDescGroups);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return courseDescGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final List<CourseDescChild> childList = courseDescGroups.get(groupPosition).children;
        // A null children list counts as zero, so such a group shows only its header.
        return childList == null ? 0 : childList.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_course_desc_parent;
    }

    @Override
    public int getFooterLayout(int viewType) {
        // Returns 0 because hasFooter is false for every group, so no footer layout is needed.
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_course_desc_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        final CourseDescGroup descGroup = courseDescGroups.get(groupPosition);
        TextView title = (TextView) holder.get(R.id.tv_title);
        TextView warnTitle = (TextView) holder.get(R.id.tv_warn_title);
        // Full-width colons are turned into ASCII colons so that one check covers both forms.
        final String name = descGroup.name.replaceAll("：", ":");
        title.setText(name);
        if (name.contains(":")) {
            warnTitle.setVisibility(View.VISIBLE);
            // The name is split at its last colon. For "Tip：Relax" the warn label gets "Tip:" with
            // the colon kept, and the title gets "Relax".
            final String warnTitleText = name.substring(
                    0, (1 + name.lastIndexOf(":")));
            final String titleText = name.substring(
                    1 + name.lastIndexOf(":"));
            warnTitle.setText(warnTitleText);
            title.setText(titleText);
            title.setTextColor(Color.parseColor("#666666"));
            title.setTextSize(16);
            warnTitle.getPaint().setFakeBoldText(true);
        } else {
            title.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ImageView iconImageView = (ImageView) holder.get(R.id.iv_icon);
        TextView title = (TextView) holder.get(R.id.tv_title);
        Group group = holder.get(R.id.group);
        final CourseDescGroup descGroup = courseDescGroups.get(groupPosition);
        // children is not null-checked here. getChildrenCount returns 0 for a null list, so no
        // child is ever bound for such a group.
        final CourseDescChild descChild = descGroup.children.get(childPosition);
        int resId;
        // stageStyle 1 and 2 each choose an icon. Any other value leaves -1 as a marker that hides
        // the icon group.
        if (descGroup.stageStyle == 1) {
            resId = wbr.com.libbase.R.drawable.s_s_28_200128;
        } else if (descGroup.stageStyle == 2) {
            resId = wbr.com.libbase.R.drawable.s_s_28_200129;
        } else {
            resId = -1;
        }
        if (resId == -1) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(resId);
        }
        title.setText(descChild.content);
    }

}
