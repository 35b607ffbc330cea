/*
 * Parcelable record of one follow-up message: answer flag, user, doctor and accept ids, message
 * type, content and URL, look flag, plan id, three validity strings, and the nested FollowForm it
 * refers to. Twenty-three strings are written first and the form last. The constructor reads them
 * in that same order, which differs from the declaration order because answerFlag and user come
 * before id.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowFormQuestions implements Parcelable {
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
    public String answerFlag;
    public String user;
    public String docId;
    public String acceptId;
    public String msgType;
    public String followFormId;
    public String msgContent;
    public String msgUrl;
    public String lookFlag;
    public String followPlanId;
    public String doctorValid;
    public String patientValid;
    public String patientListValid;

    /**
     * Parcel data carries no field names, so the read order here must mirror writeToParcel line
     * for line. Reordering the field declarations is harmless, but reordering these reads shifts
     * every later value into the wrong field.
     */
    protected FollowFormQuestions(Parcel in) {
        answerFlag = in.readString();
        user = in.readString();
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
        docId = in.readString();
        acceptId = in.readString();
        msgType = in.readString();
        followFormId = in.readString();
        msgContent = in.readString();
        msgUrl = in.readString();
        lookFlag = in.readString();
        followPlanId = in.readString();
        doctorValid = in.readString();
        patientValid = in.readString();
        patientListValid = in.readString();
        // Read last because writeToParcel writes the form after all strings, unlike
        // FollowFormAnswers, where the form comes first. The class loader lets the Parcel locate
        // FollowForm's CREATOR.
        followForm = in.readParcelable(FollowForm.class.getClassLoader());
    }

    public static final Creator<FollowFormQuestions> CREATOR = new Creator<FollowFormQuestions>() {
        @Override
        public FollowFormQuestions createFromParcel(Parcel in) {
            return new FollowFormQuestions(in);
        }

        @Override
        public FollowFormQuestions[] newArray(int size) {
            return new FollowFormQuestions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerFlag);
        dest.writeString(user);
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
        dest.writeString(docId);
        dest.writeString(acceptId);
        dest.writeString(msgType);
        dest.writeString(followFormId);
        dest.writeString(msgContent);
        dest.writeString(msgUrl);
        dest.writeString(lookFlag);
        dest.writeString(followPlanId);
        dest.writeString(doctorValid);
        dest.writeString(patientValid);
        dest.writeString(patientListValid);
        // A null form is written as a null marker and reads back as null.
        dest.writeParcelable(followForm, flags);
    }
}
