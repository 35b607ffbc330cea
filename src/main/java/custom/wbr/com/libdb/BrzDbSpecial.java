/*
 * Maps an entry from JSON through Gson's @SerializedName keys and stores it locally, one row per
 * local user id and specialId.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

public class BrzDbSpecial extends BaseDataSupport {

    @SerializedName("appId")
    public String appId;
    @SerializedName("serNum")
    public int serNum;
    @SerializedName("specialId")
    public long specialId;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("specialImg")
    public String specialImg;
    @SerializedName("specialName")
    public String specialName;
    @SerializedName("specialShow")
    public boolean specialShow;
    @SerializedName("specialType")
    public int specialType;
    @SerializedName("specialUrl")
    public String specialUrl;

    @Override
    protected boolean delDb(Context context) {
        // Deletes the current user's row with this specialId and returns true whatever was
        // removed.
        DataSupport.deleteAll(BrzDbSpecial.class, "localUserId = ? and specialId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(specialId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Writes on the same key that delDb uses. Unlike BrzDbNews.saveDb, it leaves validFlag
        // unchanged.
        return saveOrUpdate("localUserId = ? and specialId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(specialId));
    }
}
