/*
 * Parcelable record of one follow-up form, with every field a string: ids, audit fields, source,
 * office, theme, title and status. The Parcel constructor and writeToParcel move the fields in the
 * same order. CREATOR rebuilds instances, including when FollowFormAnswers and FollowFormQuestions
 * nest a form inside their own parcels.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowForm implements Parcelable {
    public String id;
    public String serNum;
    public String createDay;
    public String createBy;
    public String createDate;
    public String updateBy;
    public String updateDate;
    public String status;
    public String isSys;
    public String remarks;
    public String dataSource;
    public String office;
    public String followTheme;
    public String formTitle;
    public String formStatus;

    /**
     * The class declares no public constructor. This one reads the fifteen strings in the exact
     * order writeToParcel writes them, and a null string written out comes back as null.
     */
    protected FollowForm(Parcel in) {
        id = in.readString();
        serNum = in.readString();
        createDay = in.readString();
        createBy = in.readString();
        createDate = in.readString();
        updateBy = in.readString();
        updateDate = in.readString();
        status = in.readString();
        isSys = in.readString();
        remarks = in.readString();
        dataSource = in.readString();
        office = in.readString();
        followTheme = in.readString();
        formTitle = in.readString();
        formStatus = in.readString();
    }

    public static final Creator<FollowForm> CREATOR = new Creator<FollowForm>() {
        @Override
        public FollowForm createFromParcel(Parcel in) {
            return new FollowForm(in);
        }

        @Override
        public FollowForm[] newArray(int size) {
            return new FollowForm[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serNum);
        dest.writeString(createDay);
        dest.writeString(createBy);
        dest.writeString(createDate);
        dest.writeString(updateBy);
        dest.writeString(updateDate);
        dest.writeString(status);
        dest.writeString(isSys);
        dest.writeString(remarks);
        dest.writeString(dataSource);
        dest.writeString(office);
        dest.writeString(followTheme);
        dest.writeString(formTitle);
        dest.writeString(formStatus);
    }
}
