/*
 * Holds one Borg scale entry: its level, its description and a numeric value derived from the
 * level, and can be sent through a Parcel.
 */
package custom.wbr.com.funclibselftesting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：Borg量表数据Bean类
 */
public class BorgData implements Parcelable {
    public int level;
    public float value;
    public String description;

    public BorgData(int level, String description) {
        this.level = level;
        this.description = description;
        // Level 1 maps to 0.5 and every other level maps to itself, e.g. 1 → 0.5 and 3 → 3.0.
        value = level == 1 ? 0.5f : level;
    }

    /**
     * Reads level, description and value in the order writeToParcel writes them; value is read
     * back as written, not recomputed from level.
     */
    protected BorgData(Parcel in) {
        level = in.readInt();
        description = in.readString();
        value = in.readFloat();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(description);
        dest.writeFloat(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BorgData> CREATOR = new Creator<BorgData>() {
        @Override
        public BorgData createFromParcel(Parcel in) {
            return new BorgData(in);
        }

        @Override
        public BorgData[] newArray(int size) {
            return new BorgData[size];
        }
    };
}
