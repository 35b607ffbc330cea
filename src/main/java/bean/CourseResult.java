/*
 * Holds a course result record, with record metadata, the course id and option, trainNum,
 * trainDuration and two free result strings, and parcels them for passing between Android
 * components.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseResult implements Parcelable {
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
    public String courseId;
    public String courseOption;
    public int trainNum;
    public int trainDuration;
    public String result1;
    public String result2;

    public CourseResult() {

    }

    /**
     * Reads each field in the same order writeToParcel writes it; here that order matches the
     * declaration order, so a new field belongs at the same place in both methods.
     */
    protected CourseResult(Parcel in) {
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
        courseId = in.readString();
        courseOption = in.readString();
        trainNum = in.readInt();
        trainDuration = in.readInt();
        result1 = in.readString();
        result2 = in.readString();
    }

    /**
     * Lets Parcel and Intent extras rebuild instances through the protected constructor.
     */
    public static final Creator<CourseResult> CREATOR = new Creator<CourseResult>() {
        @Override
        public CourseResult createFromParcel(Parcel in) {
            return new CourseResult(in);
        }

        @Override
        public CourseResult[] newArray(int size) {
            return new CourseResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings alternate exactly as the reading constructor expects; moving a single call
     * shifts every later field on read.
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
        dest.writeString(courseId);
        dest.writeString(courseOption);
        dest.writeInt(trainNum);
        dest.writeInt(trainDuration);
        dest.writeString(result1);
        dest.writeString(result2);
    }
}
