/*
 * Holds a doctor's profile, hospital details and per-user status counters. Gson fills it from
 * JSON, and it moves between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must stay in step: they move the same fields in the same order, which is not the
 * declaration order. CREATOR is what the framework calls to rebuild an instance from that data.
 */
package bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DoctorEntity implements Parcelable {
    public long docId;
    public String docName;

    /**
     * Gson maps the JSON keys docImgStr and docImgUrl onto these shorter field names; every other
     * field uses its own name as its key.
     */
    @SerializedName("docImgStr")
    public String imgStr;
    @SerializedName("docImgUrl")
    public String imgUrl;


    public String hosId;
    public String hosName;
    public String hosLevel;
    public String hosProvince;
    public String hosCity;

    public String proTitle;
    public String docOffName;
    public String docAdept;
    public String docIntro;
    public String docIntroUrl;
    public boolean validFlag;
    public int applyStatus;
    public int followStatus;
    public int followUnreadCount;
    public int auditStatus;

    public int consultStatus;
    public int feedbace;
    public int recovery;

    public DoctorEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Parcel data holds no field
     * names, so one swapped line here would silently put, for example, the followStatus value into
     * consultStatus.
     */
    protected DoctorEntity(Parcel in) {
        docId = in.readLong();
        docName = in.readString();
        imgStr = in.readString();
        imgUrl = in.readString();
        hosId = in.readString();
        hosName = in.readString();
        hosLevel = in.readString();
        hosProvince = in.readString();
        hosCity = in.readString();
        proTitle = in.readString();
        docOffName = in.readString();
        docAdept = in.readString();
        docIntro = in.readString();
        docIntroUrl = in.readString();
        applyStatus = in.readInt();
        followUnreadCount = in.readInt();
        auditStatus = in.readInt();
        consultStatus = in.readInt();
        followStatus = in.readInt();
        feedbace = in.readInt();
        recovery = in.readInt();
        // The boolean travels as a single byte, and any nonzero byte reads back as true, matching
        // the 1 or 0 written below.
        validFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(docId);
        dest.writeString(docName);
        dest.writeString(imgStr);
        dest.writeString(imgUrl);
        dest.writeString(hosId);
        dest.writeString(hosName);
        dest.writeString(hosLevel);
        dest.writeString(hosProvince);
        dest.writeString(hosCity);
        dest.writeString(proTitle);
        dest.writeString(docOffName);
        dest.writeString(docAdept);
        dest.writeString(docIntro);
        dest.writeString(docIntroUrl);
        dest.writeInt(applyStatus);
        dest.writeInt(followUnreadCount);
        dest.writeInt(auditStatus);
        dest.writeInt(consultStatus);
        dest.writeInt(followStatus);
        dest.writeInt(feedbace);
        dest.writeInt(recovery);
        dest.writeByte((byte) (validFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<DoctorEntity> CREATOR = new Creator<DoctorEntity>() {
        @Override
        public DoctorEntity createFromParcel(Parcel in) {
            return new DoctorEntity(in);
        }

        @Override
        public DoctorEntity[] newArray(int size) {
            return new DoctorEntity[size];
        }
    };
}
