/*
 * Parcelable record of one answer to a follow-up form: the nested FollowForm, audit fields, the
 * answer's id and name, and the form, plan and message ids it links to. The form is written first
 * as a nested Parcelable. Sixteen strings follow in a fixed order, which the Parcel constructor
 * reads back in the same order.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowFormAnswers implements Parcelable {
    public FollowForm followForm;
    public String id;
    public String serNum;
    public String createDay;
    public String createBy;// 创建者
    public String createTime;// 创建时间
    public String updateBy;// 更新者
    public String updateTime;// 更新时间
    public String status;
    public String remark;
    public String dataSource;
    public String answerId;
    public String answerName;
    public String followFormSource;
    public String followFormId;
    public String followPlanId;
    public String followMsgId;
    public DoctorEntity doctor;

    protected FollowFormAnswers(Parcel in) {
        // The FollowForm class loader lets the Parcel find FollowForm's CREATOR. This read must
        // come first, because writeToParcel writes the form before any string.
        followForm = in.readParcelable(FollowForm.class.getClassLoader());
        id = in.readString();
        serNum = in.readString();
        createDay = in.readString();
        createBy = in.readString();
        createTime = in.readString();
        updateBy = in.readString();
        updateTime = in.readString();
        status = in.readString();
        remark = in.readString();
        dataSource = in.readString();
        answerId = in.readString();
        answerName = in.readString();
        followFormSource = in.readString();
        followFormId = in.readString();
        followPlanId = in.readString();
        followMsgId = in.readString();

    }

    public static final Creator<FollowFormAnswers> CREATOR = new Creator<FollowFormAnswers>() {
        @Override
        public FollowFormAnswers createFromParcel(Parcel in) {
            return new FollowFormAnswers(in);
        }

        @Override
        public FollowFormAnswers[] newArray(int size) {
            return new FollowFormAnswers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the form's class name before its fields and writes a null marker
        // when followForm is null, so readParcelable returns null in that case.
        dest.writeParcelable(followForm, flags);
        dest.writeString(id);
        dest.writeString(serNum);
        dest.writeString(createDay);
        dest.writeString(createBy);
        dest.writeString(createTime);
        dest.writeString(updateBy);
        dest.writeString(updateTime);
        dest.writeString(status);
        dest.writeString(remark);
        dest.writeString(dataSource);
        dest.writeString(answerId);
        dest.writeString(answerName);
        dest.writeString(followFormSource);
        dest.writeString(followFormId);
        dest.writeString(followPlanId);
        dest.writeString(followMsgId);
    }
}
