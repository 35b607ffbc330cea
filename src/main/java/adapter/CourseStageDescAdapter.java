/*
 * Binds each CourseStageModel into a stage detail row with a bold title, a description and a cover
 * image. getReader also returns the bound stages as text lines.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import bean.CourseStageModel;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class CourseStageDescAdapter
        extends BaseQuickAdapter<CourseStageModel, BaseViewHolder> {
    public CourseStageDescAdapter() {
        super(R.layout.item_course_stage_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseStageModel item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvDesc = helper.getView(R.id.tv_desc);
        ImageView ivPic = helper.getView(R.id.iv_pic);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(item.name);
        tvDesc.setText(item.description);
        // The image loader is given SpfUser::getRealUrl as a method reference together with the
        // raw cover path.
        LoaderFactory.getInstance().getImage().displayImage(item.coverImg, ivPic,
                SpfUser::getRealUrl);
    }

    /**
     * Reads from getData, so the lines match whatever list the base adapter holds at the time.
     * Each stage adds its name and then its description, two lines per stage.
     */
    public List<String> getReader() {
        List<String> content = new ArrayList<>();
        List<CourseStageModel> stages = getData();
        for (CourseStageModel item : stages) {
            content.add(item.name);
            content.add(item.description);
        }
        return content;
    }
}
