/*
 * Shows course stages in a list with several row types. Each stage's style value picks which of
 * the four registered item providers lays out its row.
 */
package adapter;

import adapter.stageprovider.CourseStageDefaultProvider;
import adapter.stageprovider.CourseStageModelImpl;
import adapter.stageprovider.CourseStagePictureProvider;
import adapter.stageprovider.CourseStageVideoProvider;
import adapter.stageprovider.CourseStageVideoStageProvider;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;

import java.util.List;

public class CourseStageAdapter extends BaseProviderMultiAdapter<CourseStageModelImpl> {
    public CourseStageAdapter() {
        addItemProvider(new CourseStageDefaultProvider());
        addItemProvider(new CourseStagePictureProvider());
        addItemProvider(new CourseStageVideoProvider());
        addItemProvider(new CourseStageVideoStageProvider());
    }


    @Override
    protected int getItemType(List<? extends CourseStageModelImpl> list, int i) {
        // The returned style must equal the item type of one registered provider, because the base
        // adapter uses that value to look up the provider that binds the row.
        return list.get(i).getStyle();
    }


}
