/*
 * Holds ads per user and picks which one may be shown at a given position. loadAdByType lists ads
 * for a positionType, soonest endTime first, and the selection helpers walk that list and keep the
 * first ad that canShowLinkType accepts. That check consults today's BrzDbDaily record, which
 * show() updates, so an ad shown once is skipped for the rest of the day. Rows are keyed by the
 * current user id with adId.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;

/*
*    id唯一标识符: adId
*    visibleType :可见性
*    positionType:广告位置
*
* */
public class BrzDbAds extends BaseDataSupport
{

    @SerializedName("serNum")
    public int serNum;

    @SerializedName("status")
    public int status;

    @SerializedName("acceptId")
    public long acceptId;
    @SerializedName("appId")
    public String appId;

    @SerializedName("visibleType")
    public int visibleType;//可见性
    @SerializedName("triggerCondition")
    public String triggerCondition; //跳转条件
    @SerializedName("iosPath")
    public String iosPath;
    @SerializedName("androidPath")
    public String androidPath;
    @SerializedName("buyUrl")
    public String buyUrl; //购买链接
    @SerializedName("dataSource")
    public String dataSource;

    @SerializedName("positionType")
    public int positionType;//广告位置
    @SerializedName("adDestId")
    public int adDestId;
    @SerializedName("createDay")
    public long createDay;

    @SerializedName("createTime")
    public String createTime; //创建时间

    @SerializedName("updateTime")
    public String updateTime; //上次更新时间
    @SerializedName("adImg")
    public String adImg; // 广告图片
    @SerializedName("adId")
    public long adId; //广告ID

    @SerializedName("adUrl")
    public String adUrl;//跳转链接

    @SerializedName("endTime")
    public String endTime;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("adTitle")
    public String adTitle;
    @SerializedName("adText")
    public String adText;
    @SerializedName("adDesc")
    public String adDesc;

    @SerializedName("remark")
    public String remark; //备注

    @SerializedName("adType")
    public int adType;//跳转类型

    public BrzDbAds()
    {
    }

    public static List<BrzDbAds> loadAdByType(Context ctx, int type)
    {
        // Unlike the base loaders, this does not filter on localStatus.
        return DataSupport.where("localUserId = ? and positionType = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(type)).order("endTime asc").find(BrzDbAds.class);
    }

    /*
    *  因为同类型有排序 所以循环找到第一个成功展示的就返回
    * */
    public static BrzDbAds loadAdByCanShowType(Context ctx, int type)
    {
        // Returns the first acceptable ad in endTime order, or null when none passes.
        List<BrzDbAds> list = loadAdByType(ctx, type);
        for (BrzDbAds brzDbAds : list)
        {
            if (brzDbAds.canShowLinkType())
            {
                return brzDbAds;
            }
        }

        return null;
    }

    /*
   *  因为同类型有排序 所以循环找到第一个成功展示的就返回
   * */
    public static List<BrzDbAds> loadAdsByCanShowType(Context ctx, int type)
    {
        List<BrzDbAds> adList = new ArrayList<>();
        List<BrzDbAds> list = loadAdByType(ctx, type);

        for (BrzDbAds brzDbAds : list)
        {
            if (brzDbAds.canShowLinkType())
            {
                adList.add(brzDbAds);
                // The break stops at the first match, so the list holds zero or one ad.
                break;
            }
        }
        return adList;
    }

    /**
     * Checks run in order: already shown today, end time reached, then visibility; e.g. an unshown
     * ad whose endTime lies ahead returns true when visibleType is 20 and false when it is 10.
     */
    public boolean canShowLinkType()
    {
        //是否在今日已经展示过
        if (BrzDbDaily.getToday().containsAd(adId)) return false;

        //是否结束
        if (TimeUtils.time2Stamp(endTime, "yyyy-MM-dd HH:mm:ss") <= System.currentTimeMillis())
            return false;

        switch (visibleType)
        {
            case 20:
                return true;
            default:
                return false;
        }
    }

    public void show()
    {
        // Recording the adId in today's daily record makes canShowLinkType reject this ad from
        // then on that day.
        BrzDbDaily.getToday().showAd(adId);
    }

    @Override
    protected boolean delDb(Context ctx)
    {
        DataSupport.deleteAll(BrzDbAds.class, "localUserId = ? and adId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(adId));
        return true;
    }

    @Override
    protected boolean saveDb(Context ctx)
    {
        // Updates rows with this user id and adId, or inserts when none match; delDb removes rows
        // by the same pair and always returns true.
        boolean result = saveOrUpdate("localUserId = ? and adId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(adId));
        return result;
    }

}
