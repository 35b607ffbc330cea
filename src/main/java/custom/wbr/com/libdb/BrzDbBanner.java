/*
 * Stores banner entries received for the current user and gives the image address to display. Rows
 * are identified by the current user id with bannerId for both saving and deleting.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;

public class BrzDbBanner extends BaseDataSupport
{
    @SerializedName("serNum")
    public int serNum;

    @SerializedName("status")
    public int status;

    @SerializedName("iosPath")
    public String iosPath;
    @SerializedName("androidPath")
    public String androidPath;
    @SerializedName("appId")
    public String appId;
    @SerializedName("dataSource")
    public String dataSource;

    @SerializedName("bannerId")
    public long bannerId;
    @SerializedName("img")
    public String img;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("remark")
    public String remark;

    @SerializedName("type")
    public int type;
    @SerializedName("scope")
    public String scope;
    @SerializedName("updateUser")
    public int updateUser;
    @SerializedName("url")
    public String url;
    @SerializedName("showType")
    public boolean showType;

    @SerializedName("startTime")
    public String startTime;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("createTime")
    public String createTime;

    public BrzDbBanner()
    {
    }

    //无图片时使用默认图
    public String getBannerImg()
    {
        // An empty or null img falls back to a fixed default image; any other value is resolved
        // through SpfUser.getRealUrl.
        if (TextUtils.isEmpty(img))
            return "http://download.example/img/8888/sari002.jpg";
        return SpfUser.getRealUrl(img);
    }

    @Override
    protected boolean delDb(Context ctx)
    {
        // Deletes all rows for this user and bannerId and returns true whatever was removed.
        DataSupport.deleteAll(BrzDbBanner.class, "localUserId = ? and bannerId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(bannerId));
        return true;
    }

    @Override
    protected boolean saveDb(Context ctx)
    {
        // Updates rows matching this user and bannerId, or inserts this banner when none match;
        // the result reports whether LitePal saved it.
        boolean result = saveOrUpdate("localUserId = ? and bannerId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(bannerId));
        return result;
    }
}
