/*
 * Describes one course and carries it between Android components as a Parcelable. Its courseType
 * and bannerType strings are matched against fixed codes to choose a stage display style and a
 * banner media kind, and its id names per-course directories under the public Downloads folder for
 * downloaded and cached files. Stage entries travel inside the parcel as a typed list of
 * CourseStageModel, so both classes must keep their parcel order stable.
 */
package bean;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import adapter.stageprovider.CourseStageProvider;

public class CourseModel implements Parcelable {

    public String id;
    public int serNum;
    public String createDay;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public String status;
    public String remark;
    public String dataSource;

    public String coverImg;
    public String bannerType;
    public String bannerUrl;
    public int bannerDuration;

    public String upId;
    public String lowerId;
    public String courseName;
    public String courseOption;
    public String courseLevel;
    public String durationOption;
    public int defaultDuration;
    public String courseIntro;
    public String courseType;
    public String courseLabel;
    public String courseEffect;
    public String device;
    public String permType;
    public String courseStatus;
    public String recommendFlag;
    public int trainNum;
    public String extStr;

    /**
     * May be null; the typed-list write and read pair a null list on one side with a null list on
     * the other.
     */
    public ArrayList<CourseStageModel> courseContentList;

    public CourseModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
     * order: the stage list comes between recommendFlag and trainNum. Any added field must go in
     * the same slot in both methods, or every later value is read from the wrong position.
     */
    protected CourseModel(Parcel in) {
        id = in.readString();
        serNum = in.readInt();
        createDay = in.readString();
        createBy = in.readString();
        createTime = in.readString();
        updateBy = in.readString();
        updateTime = in.readString();
        status = in.readString();
        remark = in.readString();
        dataSource = in.readString();
        coverImg = in.readString();
        bannerType = in.readString();
        bannerUrl = in.readString();
        bannerDuration = in.readInt();
        upId = in.readString();
        lowerId = in.readString();
        courseName = in.readString();
        courseOption = in.readString();
        courseLevel = in.readString();
        durationOption = in.readString();
        defaultDuration = in.readInt();
        courseIntro = in.readString();
        courseType = in.readString();
        courseLabel = in.readString();
        courseEffect = in.readString();
        device = in.readString();
        permType = in.readString();
        courseStatus = in.readString();
        recommendFlag = in.readString();
        courseContentList = in.createTypedArrayList(CourseStageModel.CREATOR);
        trainNum = in.readInt();
        extStr = in.readString();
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

    public String getCourseLevelReal() {
        return "等级" + courseLevel;
    }

    /**
     * Maps courseType 1002, 1001 and 1003 to the video, picture and video-stage constants in that
     * order; anything else, including null, falls back to TypeDefault. These are the same values
     * the stage providers return as view types.
     */
    public int getCourseStageStyle() {
        if (isVideoCourse()) {
            return CourseStageProvider.TypeVideo;
        } else if (isPictureCourse()) {
            return CourseStageProvider.TypePicture;
        } else if (isVideoStageCourse()) {
            return CourseStageProvider.TypeVideoStage;
        }
        return CourseStageProvider.TypeDefault;
    }

    /**
     * bannerType 2, 1 and 3 select video, picture and gif; TextUtils.equals makes a null type
     * match none of them.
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
     * Computing this path also creates the cache directory, because getCourseCacheRootDir runs
     * checkDir.
     */
    public File getBannerCacheVideo() {
        return new File(getCourseCacheRootDir(), "banner.brzmp4");
    }

    public File getBannerVideo() {
        return new File(getCourseRootDir(), "banner.mp4");
    }

    /**
     * Builds Downloads/wbreathe/courser/ followed by id and makes sure it exists as a directory on
     * every call; a null id yields a folder literally named null.
     */
    public File getCourseRootDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/wbreathe/courser/" + id);
        checkDir(file);
        return file;
    }

    public File getCourseActionsDir() {
        File file = new File(getCourseRootDir(), "actions");
        checkDir(file);
        return file;
    }

    /**
     * Creates the directory and any parents when missing; if a plain file sits at that path,
     * deletes it first and then creates the directory. An existing directory is left as is.
     */
    private void checkDir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isFile()) {
            file.delete();
            file.mkdirs();
        }
    }

    /**
     * Same pattern as getCourseRootDir but under the coursercache folder, which keeps cached
     * banner files apart from those in the course root.
     */
    public File getCourseCacheRootDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/wbreathe/coursercache/" + id);
        checkDir(file);
        return file;
    }

    public static final Creator<CourseModel> CREATOR = new Creator<CourseModel>() {
        @Override
        public CourseModel createFromParcel(Parcel in) {
            return new CourseModel(in);
        }

        @Override
        public CourseModel[] newArray(int size) {
            return new CourseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the stage list with writeTypedList so the constructor can rebuild it through
     * CourseStageModel.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(serNum);
        dest.writeString(createDay);
        dest.writeString(createBy);
        dest.writeString(createTime);
        dest.writeString(updateBy);
        dest.writeString(updateTime);
        dest.writeString(status);
        dest.writeString(remark);
        dest.writeString(dataSource);
        dest.writeString(coverImg);
        dest.writeString(bannerType);
        dest.writeString(bannerUrl);
        dest.writeInt(bannerDuration);
        dest.writeString(upId);
        dest.writeString(lowerId);
        dest.writeString(courseName);
        dest.writeString(courseOption);
        dest.writeString(courseLevel);
        dest.writeString(durationOption);
        dest.writeInt(defaultDuration);
        dest.writeString(courseIntro);
        dest.writeString(courseType);
        dest.writeString(courseLabel);
        dest.writeString(courseEffect);
        dest.writeString(device);
        dest.writeString(permType);
        dest.writeString(courseStatus);
        dest.writeString(recommendFlag);
        dest.writeTypedList(courseContentList);
        dest.writeInt(trainNum);
        dest.writeString(extStr);
    }
}
