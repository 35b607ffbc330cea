/*
 * Describes one stage of a course, including its timing, cover, video and audio metadata, and is
 * parceled inside CourseModel's stage list. Helper methods derive local file names from the stored
 * names or from serNum, and test whether a playback position falls inside the stage.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CourseStageModel implements Parcelable {
    public String id;
    public int serNum;
    public String courseId;
    public String contentType;
    public String actionType;
    public int num;
    public String repeatFlag;
    public int repeatCount;
    public String coverImg;
    public String name;
    public int duration;
    public int startTime;
    public String description;
    public int gap;
    public String actionDesc;
    public String videoUrl;
    public int videoDuration;
    public int videoSize;
    public String videoThumbnail;
    public int videoActionCount;
    public String videoFilename;

    public String audioType;
    public String audioUrl;
    public int audioDuration;
    public int audioSize;
    public String audioFilename;
    public String audioText;

    public CourseStageModel() {

    }

    /**
     * Field order must mirror writeToParcel call for call, since the parcel holds values with no
     * names.
     */
    protected CourseStageModel(Parcel in) {
        id = in.readString();
        serNum = in.readInt();
        courseId = in.readString();
        contentType = in.readString();
        actionType = in.readString();
        num = in.readInt();
        repeatFlag = in.readString();
        repeatCount = in.readInt();
        coverImg = in.readString();
        name = in.readString();
        duration = in.readInt();
        startTime = in.readInt();
        description = in.readString();
        gap = in.readInt();
        actionDesc = in.readString();
        videoUrl = in.readString();
        videoDuration = in.readInt();
        videoSize = in.readInt();
        videoThumbnail = in.readString();
        videoActionCount = in.readInt();
        videoFilename = in.readString();
        audioType = in.readString();
        audioUrl = in.readString();
        audioDuration = in.readInt();
        audioSize = in.readInt();
        audioFilename = in.readString();
        audioText = in.readString();
    }

    /**
     * Uses videoFilename when it is non-empty, otherwise video_ plus serNum, so serNum 3 with no
     * name gives video_3.
     */
    public String getVideoFileName() {
        String videoFileName = "video" + "_" + serNum;
        return TextUtils.isEmpty(videoFilename) ? videoFileName : videoFilename;
    }

    /**
     * Falls back to videoThumbnail_ plus serNum only when videoFilename is empty; otherwise
     * appends thumb to the video name, so clip.mp4 gives clip.mp4thumb.
     */
    public String getVideoThumbnailFileName() {
        String videoFileName = "videoThumbnail" + "_" + serNum;
        return TextUtils.isEmpty(videoFilename) ? videoFileName : videoFilename + "thumb";
    }

    /**
     * Same rule for audio: audioFilename if non-empty, else audio_ plus serNum.
     */
    public String getAudioFileName() {
        String audioFileName = "audio" + "_" + serNum;
        return TextUtils.isEmpty(audioFilename) ? audioFileName : audioFilename;
    }

    public static final Creator<CourseStageModel> CREATOR = new Creator<CourseStageModel>() {
        @Override
        public CourseStageModel createFromParcel(Parcel in) {
            return new CourseStageModel(in);
        }

        @Override
        public CourseStageModel[] newArray(int size) {
            return new CourseStageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(serNum);
        dest.writeString(courseId);
        dest.writeString(contentType);
        dest.writeString(actionType);
        dest.writeInt(num);
        dest.writeString(repeatFlag);
        dest.writeInt(repeatCount);
        dest.writeString(coverImg);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeInt(startTime);
        dest.writeString(description);
        dest.writeInt(gap);
        dest.writeString(actionDesc);
        dest.writeString(videoUrl);
        dest.writeInt(videoDuration);
        dest.writeInt(videoSize);
        dest.writeString(videoThumbnail);
        dest.writeInt(videoActionCount);
        dest.writeString(videoFilename);
        dest.writeString(audioType);
        dest.writeString(audioUrl);
        dest.writeInt(audioDuration);
        dest.writeInt(audioSize);
        dest.writeString(audioFilename);
        dest.writeString(audioText);
    }

    /**
     * 判断时间（毫秒）是否在当前阶段区间内，两端各留200ms
     *
     * @param current 当前时间，毫秒
     * @return 是否在区间内
     */
    public boolean isInDuration(int current) {
        // startTime and duration are scaled by 1000 to compare with milliseconds, and both bounds
        // are exclusive. With startTime 10 and duration 5 the stage spans 10000 to 15000 ms, and
        // only values from 10201 to 14799 return true. A duration of 0 gives an empty window, so
        // the check is always false.
        return current > startTime * 1000 + 200
                && current < (startTime + duration) * 1000 - 200;
    }
}
