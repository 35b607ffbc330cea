/*
 * Caches course metadata in a LitePal table keyed by courseId alone, with no local-user column,
 * and maps each course to folders under the public Downloads directory. findById returns the
 * stored row, or creates and saves an empty one, so callers always get a non-null object. The type
 * checks compare courseType and bannerType with fixed codes. The directory getters create their
 * folders as a side effect and replace a plain file that sits on the path.
 */
package custom.wbr.com.libdb;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BrzDbCourse extends DataSupport {
    public String courseId;
    public String bannerType;//1 图片 2 视频 3 动画
    public String bannerUrl;//banner 地址
    public int bannerDuration;//播放时长
    public String coverImg;//封面
    public String courseName;//名字
    public String courseType;//课程类别
    public int trainNum;//训练次数

    public static BrzDbCourse findById(String courseId) {
        BrzDbCourse db = DataSupport.where("courseId = ?", courseId).findLast(BrzDbCourse.class);
        // A missing row is created holding only courseId and saved, so later reads find it.
        if (db == null) {
            db = new BrzDbCourse();
            db.courseId = courseId;
            db.saveLocal();
        }
        return db;
    }

    public void saveLocal() {
        // Updates rows with this courseId, or inserts one when none match.
        saveOrUpdate("courseId = ?", courseId);
    }

    public boolean isVideoCourse() {
        return TextUtils.equals("1002", courseType);
    }

    public boolean isPictureCourse() {
        return TextUtils.equals("1001", courseType);
    }

    public boolean isVideoStageCourse() {
        return TextUtils.equals("1003", courseType);
    }

    /**
     * @return 是否是视频
     */
    public boolean isVideo() {
        return TextUtils.equals(bannerType, "2");
    }

    public boolean isPicture() {
        return TextUtils.equals(bannerType, "1");
    }

    public boolean isGif() {
        return TextUtils.equals(bannerType, "3");
    }


    /**
     * 获取课程banner的缓存文件
     */
    public File getBannerCacheVideo() {
        File file = new File(getCourseCacheRootDir(), "banner.brzmp4");
        return file;
    }

    /**
     * 获取课程下载的banner
     */
    public File getBannerVideo() {
        File file = new File(getCourseRootDir(), "banner.mp4");
        return file;
    }

    public File getCourseActionsDir() {
        File file = new File(getCourseRootDir(), "actions");
        checkDir(file);
        return file;
    }

    private void checkDir(File file) {
        // A regular file at the path is deleted so the directory can be made there; the results of
        // delete and mkdirs are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
    }

    public File getCourseRootDir() {
        // A null courseId becomes a folder named null through string concatenation.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wbreathe/courser/" + courseId);
        checkDir(file);
        return file;
    }

    public File getCourseCacheRootDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wbreathe/coursercache/" + courseId);
        checkDir(file);
        return file;
    }

    public List<File> getActions() {
        File courseActionsDir = getCourseActionsDir();
        List<File> temp = new ArrayList<>();
        if (courseActionsDir.exists() && courseActionsDir.isDirectory()) {
            // Only files whose names begin with "v" count as actions. listFiles can return null on
            // an I/O error; the empty list is then returned.
            File[] files = courseActionsDir.listFiles((dir, name) -> name.startsWith("v"));
            if (files != null) {
                // Arrays.asList gives a fixed-size list backed by the array while the fallback is
                // a growable ArrayList, so callers should not add or remove entries.
                return Arrays.asList(files);
            }
        }
        return temp;
    }
}
