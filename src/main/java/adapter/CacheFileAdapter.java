/*
 * Lists cached courses, each row showing the course name, or a fixed fallback label when the name
 * is empty, and the size on disk of the course's root directory.
 */
package adapter;

import android.text.TextUtils;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbCourse;

import wbr.com.libbase.utils.FileSizeUtil;

public class CacheFileAdapter extends BaseQuickAdapter<BrzDbCourse, BaseViewHolder> {


    public CacheFileAdapter() {
        super(R.layout.item_course_cache_file);
    }
    @Override
    protected void convert(BaseViewHolder helper, BrzDbCourse item) {
        String name = item.courseName;
        // A null or empty course name is replaced with a placeholder label, so the row is never
        // blank.
        if(TextUtils.isEmpty(name)) {
            name = "未知课程";
        }
        // The size is measured from the directory each time a row binds, so it reflects the files
        // on disk at that moment.
        helper.setText(R.id.tv_size, FileSizeUtil.getAutoFileOrFilesSize(item.getCourseRootDir().getAbsolutePath()))
                .setText(R.id.tv_name, name);
    }
}
