/*
 * Keeps height, weight and BMI records for the local user. Its loaders sort by recordTime, page in
 * steps of seven, or find one record by recId, and getUploadMap rebuilds the server's upload
 * fields. Each SerializedName links a field to a generic server name, e.g. height travels as
 * valueDouble1, and getUploadMap writes the same names. Rows are saved and deleted by localUserId
 * plus recId.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.utils.UserUtils;

/**
 * Title: BrzDbBmi <br>
 * Description: 身高体重记录
 */
public class BrzDbBmi extends BaseDataSupport {
    @SerializedName("valueDouble3")
    public double bmi;

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("valueDouble1")
    public double height;

    @SerializedName("dataId")
    public long recId;

    @SerializedName("monitorDay")
    public long recordDay;

    @SerializedName("monitorTime")
    public String recordTime;

    @SerializedName("status")
    public int status;

    @SerializedName("monitorType")
    public int type;

    @SerializedName("updateTime")
    public String updateTime;

    @SerializedName("valueDouble2")
    public double weight;

    public static List<BrzDbBmi> loadAllDesc(Context appCxt) {
        List<BrzDbBmi> list = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(appCxt))).order("recordTime desc").find(BrzDbBmi.class);
        return list;
    }

    public static List<BrzDbBmi> loadAllAsc(Context appCxt) {
        List<BrzDbBmi> list = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(appCxt))).order("recordTime asc").find(BrzDbBmi.class);
        return list;
    }

    public static BrzDbBmi loadById(Context appCxt, long recId) {
        // Ordered newest first, so findLast returns the match with the earliest recordTime, or
        // null when none match.
        BrzDbBmi last = DataSupport.where("localUserId = ? and localStatus >= 0 and recId = ?", Long.toString(getLocalUserId(appCxt)), String.valueOf(recId)).order("recordTime desc").findLast(BrzDbBmi.class);
        return last;
    }

    public static List<BrzDbBmi> loadByPage(Context appCxt, int skipNum) {
        // Each page holds up to seven rows; pass skipNum = 7 * pageIndex, e.g. 14 for the third
        // page.
        List<BrzDbBmi> last = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(appCxt))).limit(7).offset(skipNum).order("recordTime desc").find(BrzDbBmi.class);
        return last;
    }

    /**
     * @return 删除成功
     */
    @Override
    protected boolean delDb(Context appCxt) {
        // Returns true whatever number of rows was deleted.
        DataSupport.deleteAll(BrzDbBmi.class, "localUserId = ? and recId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(recId));
        return true;
    }

    @Override
    protected boolean saveDb(Context appCxt) {

        // Updates rows matching localUserId and recId, or inserts one when none match.
        return saveOrUpdate("localUserId = ? and recId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(recId));
    }

    /**
     * @return 上传用的参数
     */
    public Map<String, String> getUploadMap() {
        Map<String, String> map = new HashMap<>();
        map.put("createTime", createTime);
        map.put("updateTime", updateTime);
        map.put("dataId", String.valueOf(recId));
        map.put("monitorTime", recordTime);
        map.put("monitorDay", String.valueOf(recordDay));
        // Always sends 30 as monitorType, regardless of the type field.
        map.put("monitorType", "30");
        // Each value is formatted through UserUtils.convertValueStr with 1 as its second argument.
        map.put("valueDouble1", UserUtils.convertValueStr(height, 1));
        map.put("valueDouble2", UserUtils.convertValueStr(weight, 1));
        map.put("valueDouble3", UserUtils.convertValueStr(bmi, 1));
        return map;
    }
}
