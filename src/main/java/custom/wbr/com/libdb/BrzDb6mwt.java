/*
 * Stores six-minute walk results for the current user: distance, target, blood oxygen and heart
 * rate before and after rest, and a Borg level. Static loaders query rows of the logged-in user
 * that are not pending deletion, newest recordTime first unless noted. getUploadMap converts a
 * record back to the server's field names, and saveDb and delDb identify a row by the current user
 * id together with recId.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.utils.UserUtils;

/*
 *  6分钟步行记录，monitorType 20
 * */
public class BrzDb6mwt extends BaseDataSupport
{

    //20 6分钟行走
    @SerializedName("status")
    public int status;  //日常状态

    /**
     * Together with localUserId this is the key used by saveDb and delDb.
     */
    @SerializedName("dataId")
    public long recId;//记录唯一id

    @SerializedName("monitorTime")
    public String recordTime;//记录时间

    @SerializedName("monitorDay")
    public long recordDay;//记录时间day

    @SerializedName("updateTime")
    public String updateTime;//更新时间

    @SerializedName("createTime")
    public String createTime;//创建时间

    @SerializedName("monitorType")
    public int type;//(指标类型) 20 6分钟行走

    //6mwd -           :距离    valueDouble1    目标    valueDouble2
    //血氧             :静息前  valueInt1       静息后  valueInt3
    //心跳             :静息前  valueInt2       静息后  valueInt4
    //Borg             :剧烈程度valueString1

    @SerializedName("valueDouble1")
    public double distance;

    @SerializedName("valueDouble2")
    public double target;

    @SerializedName("valueInt1")
    public int bloodOxygen0; //静息前

    @SerializedName("valueInt3")
    public int bloodOxygen1; //静息后

    @SerializedName("valueInt2")
    public int heart0; //静息前

    @SerializedName("valueInt4")
    public int heart1;//静息后

    @SerializedName("valueString1")
    public String borgLevel;

    public BrzDb6mwt()
    {
    }

    //去掉距离小于50米的记录
    public static List<BrzDb6mwt> loadAllDesc(Context ctx)
    {
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and distance >= 50  and localStatus >= 0", Long.toString(getLocalUserId(ctx))).order("recordTime desc").find(BrzDb6mwt.class);
        return results;
    }

    public static List<BrzDb6mwt> loadAllAsc(Context ctx)
    {
        // Same filter as loadAllDesc but oldest recordTime first.
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and distance >= 50 and localStatus >= 0", Long.toString(getLocalUserId(ctx))).order("recordTime asc").find(BrzDb6mwt.class);
        return results;
    }

    public static BrzDb6mwt loadById(Context ctx, long id)
    {
        // Returns one row for the given recId of the current user, or null when none matches.
        BrzDb6mwt result = DataSupport.where("localUserId = ? and localStatus >= 0 and recId = ?", Long.toString(getLocalUserId(ctx)), String.valueOf(id)).order("recordTime desc").findLast(BrzDb6mwt.class);
        return result;
    }

    public static List<BrzDb6mwt> loadByPage(Context ctx, int offset, long dayLimit)
    {
        // Pages hold at most 7 rows: offset 0 gives the newest 7, offset 7 the next 7. Only rows
        // with recordDay >= dayLimit count, and unlike loadAllDesc short walks are not filtered
        // out.
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and localStatus >= 0 and recordDay >= ?", Long.toString(getLocalUserId(ctx)), String.valueOf(dayLimit)).limit(7).offset(offset).order("recordTime desc").find(BrzDb6mwt.class);
        return results;
    }

    public static List<BrzDb6mwt> loadByPage(Context ctx, int offset)
    {
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(ctx))).limit(7).offset(offset).order("recordTime desc").find(BrzDb6mwt.class);
        return results;
    }

    public static List<BrzDb6mwt> loadLimit(Context ctx, int limit)
    {
        // Returns at most limit rows, newest first.
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(ctx))).limit(limit).order("recordTime desc").find(BrzDb6mwt.class);
        return results;
    }

    public static List<BrzDb6mwt> loadAll(Context ctx)
    {
        List<BrzDb6mwt> results = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(ctx))).order("recordTime desc").find(BrzDb6mwt.class);
        return results;
    }


    /**
     * Keys match the SerializedName names; monitorType is always sent as 20 whatever the type
     * field holds, and a null borgLevel becomes the text null through String.valueOf.
     */
    public Map<String, String> getUploadMap()
    {
        Map<String, String> results = new HashMap<>();
        results.put("createTime", createTime);
        results.put("updateTime", updateTime);
        results.put("dataId", String.valueOf(recId));
        results.put("monitorTime", recordTime);
        results.put("monitorDay", String.valueOf(recordDay));
        results.put("monitorType", "20");//6mwd
        results.put("valueDouble1", UserUtils.convertValueStr(distance, 1));
        results.put("valueDouble2", UserUtils.convertValueStr(target, 1));
        results.put("valueInt1", String.valueOf(bloodOxygen0));
        results.put("valueInt3", String.valueOf(bloodOxygen1));
        results.put("valueInt2", String.valueOf(heart0));
        results.put("valueInt4", String.valueOf(heart1));
        results.put("valueString1", String.valueOf(borgLevel));
        return results;
    }

    @Override
    protected boolean delDb(Context ctx)
    {
        // Removes every row of this user with this recId and reports true whatever was removed.
        DataSupport.deleteAll(BrzDb6mwt.class, "localUserId = ? and recId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(recId));
        return true;
    }

    @Override
    protected boolean saveDb(Context ctx)
    {
        // saveOrUpdate updates the rows matching user id and recId, or inserts this object when
        // none match.
        boolean result = saveOrUpdate("localUserId = ? and recId = ?", String.valueOf(getLocalUserId(ctx)), String.valueOf(recId));
        return result;
    }
}
