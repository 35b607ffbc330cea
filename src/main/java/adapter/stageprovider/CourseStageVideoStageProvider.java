/*
 * Item provider for video-stage style: it binds the same rest label, gap text, rest visibility and
 * selection tint as the video provider, but shows no title or duration and instead loads the stage
 * cover image into iv_cover.
 */
package adapter.stageprovider;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class CourseStageVideoStageProvider extends BaseItemProvider<CourseStageModelImpl> {
    @Override
    public int getItemViewType() {
        return CourseStageProvider.TypeVideoStage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_stage_video_stage;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, CourseStageModelImpl courseStageModel) {
        baseViewHolder.setText(R.id.tv_doze_title, "休息")
                .setText(R.id.tv_doze_desc, courseStageModel.getStageModel().gap + "'")
                .setGone(R.id.group_doze, !courseStageModel.isDoze);
        CardView cardView = baseViewHolder.getView(R.id.card_left);
        CardView cardRight = baseViewHolder.getView(R.id.card_right);
        int actionColor = Color.parseColor(courseStageModel.selected ? "#e1e9ff" : "#f1f1f1");
        cardView.setCardBackgroundColor(actionColor);
        cardRight.setCardBackgroundColor(actionColor);
        ImageView imageView = baseViewHolder.getView(R.id.iv_cover);
        // Same loader call as the picture provider, with SpfUser::getRealUrl passed alongside the
        // cover path.
        LoaderFactory.getInstance().getImage().displayImage(courseStageModel.getStageModel().coverImg,
                imageView, SpfUser::getRealUrl);
    }

}
