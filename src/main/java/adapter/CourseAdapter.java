/*
 * Binds each CourseModel into an item_course row for a list that can load more pages. A row shows
 * the cover image, the course name, a subtitle of level plus recommended duration, and an optional
 * position counter. The showNumber flag is fixed at construction and decides whether the counter
 * is shown on every row.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bean.CourseModel;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Locale;

import utils.CourseUtils;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class CourseAdapter extends BaseQuickAdapter<CourseModel, BaseViewHolder>
        implements LoadMoreModule {
    private final boolean showNumber;

    public CourseAdapter(boolean showNumber) {
        super(R.layout.item_course);
        this.showNumber = showNumber;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseModel item) {
        ImageView ivSessionPic = helper.getView(R.id.session_pic);
        TextView tvSessionTitle = helper.getView(R.id.session_title);
        TextView tvSubTitle = helper.getView(R.id.session_desc);
        LoaderFactory.getInstance().getImage().displayImage(item.coverImg, ivSessionPic,
                SpfUser::getRealUrl);
        tvSessionTitle.setText(item.courseName);
        String desc = String.format(Locale.getDefault(), "%s  推荐训练%s",
                item.getCourseLevelReal(), CourseUtils.convertSeconds(item.defaultDuration));
        tvSubTitle.setText(desc);
        // The counter is one-based over the adapter's item count, so the third row of ten reads
        // 3/10.
        final String s = String.format(Locale.getDefault(), "%d/%d",
                (helper.getLayoutPosition() + 1), getItemCount());
        // setGone hides the counter when showNumber is false, but its text is still set either
        // way.
        helper.setText(R.id.tv_number, s).setGone(R.id.tv_number, !showNumber);
    }
}
