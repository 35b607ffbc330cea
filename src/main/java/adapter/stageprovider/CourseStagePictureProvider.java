/*
 * Item provider for picture-style stages: it reports TypePicture, inflates
 * item_course_stage_picture and, in convert, hands the stage's coverImg to the shared image loader
 * for the item_image view.
 */
package adapter.stageprovider;

import android.widget.ImageView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class CourseStagePictureProvider extends BaseItemProvider<CourseStageModelImpl> {
    @Override
    public int getItemViewType() {
        return CourseStageProvider.TypePicture;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_stage_picture;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, CourseStageModelImpl courseStageModel) {
        ImageView imageView = baseViewHolder.getView(R.id.item_image);
        // SpfUser::getRealUrl is passed to the loader together with the raw cover path, and the
        // path itself is handed over as stored.
        LoaderFactory.getInstance().getImage().displayImage(courseStageModel.getStageModel().coverImg, imageView,
                SpfUser::getRealUrl);
    }
}
