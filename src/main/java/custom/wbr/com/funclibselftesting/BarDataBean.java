/*
 * Holds one bar entry with a double value, a label name and a long id, exposes it through
 * IBarData, and passes it between components as a Parcelable. The parcel is written and read in
 * the same order (name, value, id), so both sides must change together.
 */
package custom.wbr.com.funclibselftesting;

import android.os.Parcel;
import android.os.Parcelable;

public class BarDataBean implements IBarData, Parcelable {
    private double valueData;
    private long id;
    private String name;

    public BarDataBean(double valueData, String name, long id) {
        this.name = name;
        this.valueData = valueData;
        this.id = id;
    }

    /**
     * Leaves id at its default of 0.
     */
    public BarDataBean(double valueData, String name) {
        this.name = name;
        this.valueData = valueData;
    }

    protected BarDataBean(Parcel in) {
        name = in.readString();
        valueData = in.readDouble();
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(valueData);
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarDataBean> CREATOR = new Creator<BarDataBean>() {
        @Override
        public BarDataBean createFromParcel(Parcel in) {
            return new BarDataBean(in);
        }

        @Override
        public BarDataBean[] newArray(int size) {
            return new BarDataBean[size];
        }
    };

    @Override
    public float getValue() {
        // Narrows the stored double to float, so very precise values lose digits, e.g. 1.123456789
        // reads back as about 1.1234568.
        return (float) valueData;
    }

    @Override
    public String getLabelName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
