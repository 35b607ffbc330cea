/*
 * Gson fills this from one page of the consult-message find-list reply: the current page, the
 * total page count and the messages.
 */
package custom.wbr.com.libnewwork;

import com.google.gson.annotations.SerializedName;

import custom.wbr.com.libdb.DbChat;

import java.util.List;

public class FixConsultResult {
    @SerializedName("page")
    public int page;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("consultMsgList")
    public List<DbChat> consultMsgList;
}
