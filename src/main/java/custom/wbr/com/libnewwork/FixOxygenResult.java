/*
 * Gson fills this from one page of the blood-oxygen find-list reply: the current page, the total
 * page count and the readings.
 */
package custom.wbr.com.libnewwork;

import com.google.gson.annotations.SerializedName;

import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.List;

public class FixOxygenResult {
    @SerializedName("page")
    public int page;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("oxList")
    public List<BrzDbBloodOxygen> oxList;
}
