/*
 * Item provider for stages of the default style: it reports the TypeDefault view type, inflates
 * the item_default layout and binds no fields from the stage model in convert.
 */
package adapter.stageprovider;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class CourseStageDefaultProvider extends BaseItemProvider<CourseStageModelImpl> {
    @Override
    public int getItemViewType() {
        return CourseStageProvider.TypeDefault;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_default;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, CourseStageModelImpl courseStageModel) {

    }
}
