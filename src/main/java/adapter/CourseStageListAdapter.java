/*
 * Binds each CourseStageModel into a stage list row with a cover, a name, an action count and an
 * optional rest label.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bean.CourseStageModel;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class CourseStageListAdapter
        extends BaseQuickAdapter<CourseStageModel, BaseViewHolder> {
    public CourseStageListAdapter() {
        super(R.layout.item_course_stage_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseStageModel item) {

        ImageView ivCover = helper.getView(R.id.iv_cover);
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvDesc = helper.getView(R.id.tv_desc);


        LoaderFactory.getInstance().getImage().displayImage(item.coverImg, ivCover,
                SpfUser::getRealUrl);
        tvTitle.setText(item.name);
        tvDesc.setText(item.videoActionCount + "次");
        // A gap of 0 hides the rest label, but its text is still set below.
        helper.setGone(R.id.tv_rest, item.gap == 0);
        int gap = item.gap;
        String unit = "\"";
        // A gap of 60 or more is shown in rounded minutes with a single quote, and a shorter gap
        // in seconds with a double quote. For example, 90 becomes round(1.5) = 2, shown as 2',
        // while 45 stays 45".
        if (gap >= 60) {
            gap = Math.round(gap / 60f);
            unit = "'";
        }
        helper.setText(R.id.tv_rest, "休息" + gap + unit);
    }
}
