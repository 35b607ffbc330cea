/*
 * Gson maps the JSON keys lastSync and monitorDataList onto these fields. Here lastSync arrives as
 * a string rather than a number.
 */
package bean;

import com.google.gson.annotations.SerializedName;

import custom.wbr.com.libdb.BrzDbTemp;

import java.util.List;

public class MonitorDataList {
    @SerializedName("lastSync")
    public String lastSync;

    @SerializedName("monitorDataList")
    public List<BrzDbTemp> monitorDataList;

}
