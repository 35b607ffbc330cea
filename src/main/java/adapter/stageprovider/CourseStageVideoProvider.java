/*
 * Item provider for video-style stages: convert fills the title, rest label, rest gap and duration
 * text from the wrapped stage model, shows the rest group only when isDoze is set, and tints both
 * cards by the selected flag.
 */
package adapter.stageprovider;

import android.graphics.Color;

import androidx.cardview.widget.CardView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import utils.CourseUtils;

public class CourseStageVideoProvider extends BaseItemProvider<CourseStageModelImpl> {
    @Override
    public int getItemViewType() {
        return CourseStageProvider.TypeVideo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_stage_video;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, CourseStageModelImpl courseStageModel) {
        // The gap gets a trailing apostrophe, so a gap of 30 shows as 30'; duration is multiplied
        // by 1000 before formatting, so 45 is passed on as 45000.
        baseViewHolder.setText(R.id.tv_title, courseStageModel.getStageModel().name)
                .setText(R.id.tv_doze_title, "休息")
                .setText(R.id.tv_doze_desc, courseStageModel.getStageModel().gap + "'")
                .setText(R.id.tv_desc, CourseUtils.millisToStringShort(courseStageModel.getStageModel().duration * 1000))
                .setGone(R.id.group_doze, !courseStageModel.isDoze);
        CardView cardView = baseViewHolder.getView(R.id.card_left);
        CardView cardRight = baseViewHolder.getView(R.id.card_right);
        // Both cards receive this one color, chosen by selected, so they always match each other.
        int actionColor = Color.parseColor(courseStageModel.selected ? "#e1e9ff" : "#f1f1f1");
        cardView.setCardBackgroundColor(actionColor);
        cardRight.setCardBackgroundColor(actionColor);
    }
}
