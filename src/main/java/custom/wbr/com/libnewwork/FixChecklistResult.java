/*
 * Gson fills this from one page of the checklist find-list reply: the current page, the total page
 * count and the entries.
 */
package custom.wbr.com.libnewwork;

import com.google.gson.annotations.SerializedName;

import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.List;

public class FixChecklistResult {
    @SerializedName("page")
    public int page;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("checklistList")
    public List<BrzDbCheckList> checklistList;
}
