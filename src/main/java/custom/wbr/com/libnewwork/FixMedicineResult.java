/*
 * Gson fills this from one page of the medicine find-list reply: the current page, the total page
 * count and the medicines.
 */
package custom.wbr.com.libnewwork;

import com.google.gson.annotations.SerializedName;

import custom.wbr.com.libdb.DBMedcin;

import java.util.List;

public class FixMedicineResult {
    @SerializedName("page")
    public int page;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("medList")
    public List<DBMedcin> medList;
}
