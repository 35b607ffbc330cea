/*
 * Stores body-temperature readings per user in the local LitePal database, one row per dataId,
 * with monitorDay as a day timestamp. Queries filter by user and localStatus >= 0; some take the
 * user from SpfUser and others from getLocalUserId(context). Upload and delete maps use the
 * fields' serialized names as keys, with monitorType fixed at 10. saveDb rounds the reading to two
 * decimals and scales a seconds monitorDay to milliseconds, then upserts on user and dataId.
 * groupAll turns stored days into date strings for display, newest first.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.GroupUtils;
import wbr.com.libbase.utils.Logger;

public class BrzDbTemp extends BaseDataSupport {

    @SerializedName("appId") public String appId;
    @SerializedName("createTime") public String createTime;
    @SerializedName("dataId") public long dataId;
    @SerializedName("dataSource") public String dataSource;
    @SerializedName("lastSync") public String lastSync;
    @SerializedName("monitorDay") public long monitorDay;
    @SerializedName("monitorTime") public String monitorTime;
    @SerializedName("monitorType") public int monitorType;
    @SerializedName("remark") public String remark;
    @SerializedName("serNum") public int serNum;
    @SerializedName("status") public int status;
    /**
     * Serialized as valueDouble1, the same key getUploadMap writes.
     */
    @SerializedName("valueDouble1") public double temperature;
    @SerializedName("updateTime") public String updateTime;

    public static int currentCount(String day) {
        // Parses a "yyyy-MM-dd" date. Only rows whose monitorDay equals that stamp exactly are
        // counted, so stored days must use the same unit and the same start of day.
        long l = TimeUtils.time2Stamp(day, "yyyy-MM-dd");
        return DataSupport.where("localUserId = ? and monitorDay = ? and localStatus >= 0", (SpfUser.getInstance()
                                                                                                    .getCurrUserId() + ""), (l + ""))
                .count(BrzDbTemp.class);
    }

    /**
     * Despite the parameter name, the value is compared with monitorDay for equality, so it must
     * be a day stamp, not a reading time.
     */
    public static List<BrzDbTemp> loadAllByDay(long monitorTime) {
        return DataSupport.where("localUserId = ? and monitorDay = ? and localStatus >= 0", (SpfUser.getInstance()
                                                                                                    .getCurrUserId() + ""), (monitorTime + ""))
                .find(BrzDbTemp.class);
    }

    public static List<BrzDbTemp> loadAllByDay(String day) {
        long l = TimeUtils.time2Stamp(day, "yyyy-MM-dd");
        return DataSupport.where("localUserId = ? and monitorDay = ? and localStatus >= 0", (SpfUser.getInstance()
                                                                                                    .getCurrUserId() + ""), (l + ""))
                .find(BrzDbTemp.class);
    }


    public static BrzDbTemp loadNewestOrNull() {
        // findLast gives the last matching row in LitePal's order, or null when the current user
        // has none.
        return DataSupport.where("localUserId = ? and localStatus >= 0", SpfUser.getInstance().getCurrUserId() + "")
                .findLast(BrzDbTemp.class);
    }

    public static Map<String, Object> getUploadMap(String localTime, String measureTime, double temp, long dataId) {
        Map<String, Object> maps = new HashMap<>();
        // Reads dataId as a timestamp and uses it as both createTime and updateTime.
        String createTime = TimeUtils.stamp2Time(dataId, "yyyy-MM-dd HH:mm:ss");
        long l = TimeUtils.time2Stamp(localTime, "yyyy-MM-dd");
        maps.put("createTime", createTime);
        maps.put("updateTime", createTime);
        maps.put("monitorTime", measureTime);
        // Reduces localTime to a date and then passes it through stampDayMin, so any time-of-day
        // part is discarded.
        maps.put("monitorDay", TimeUtils.stampDayMin(l));
        maps.put("dataId", dataId);
        maps.put("monitorType", 10);
        maps.put("valueDouble1", temp);
        return maps;
    }

    public static TreeMap<String, List<BrzDbTemp>> groupAll(Context context) {
        List<BrzDbTemp> brzDbTemps = loadAllValid(context, BrzDbTemp.class);
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        };
        Map<String, List<BrzDbTemp>> groupMap = GroupUtils.getListGroup(brzDbTemps, "monitorDay", comparator);
        Set<Map.Entry<String, List<BrzDbTemp>>> entries = groupMap.entrySet();
        // The same descending comparator works on "yyyy-MM-dd" strings, because that format sorts
        // lexicographically in calendar order.
        TreeMap<String, List<BrzDbTemp>> tempSkipGroupMap = new TreeMap<>(comparator);
        for (Map.Entry<String, List<BrzDbTemp>> listEntry : entries) {
            // Keys must be numeric stamps for parseLong. Two stamps that format to the same date
            // collapse into one key, and the later entry replaces the earlier list.
            String day = TimeUtils.stamp2Time(Long.parseLong(listEntry.getKey()), "yyyy-MM-dd");
            Logger.d("logger.temp", "day=" + day + "," + listEntry.getKey());
            tempSkipGroupMap.put(day, listEntry.getValue());
        }
        return tempSkipGroupMap;
    }

    public static boolean needFullSync(Context context) {
        // Triggers a full sync when the user has no rows at all or the database version is 50 or
        // lower.
        return !DataSupport.isExist(BrzDbTemp.class, "localUserId = ?",
                String.valueOf(getLocalUserId(context))) || LitePal.getDatabase().getVersion() <= 50;
    }

    public Map<String, Object> getDelMap() {
        Map<String, Object> maps = new HashMap<>();
        // Uses the current time as updateTime; dataId names the reading, and monitorType stays at
        // the temperature type 10.
        String createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        maps.put("updateTime", createTime);
        maps.put("dataId", dataId);
        maps.put("monitorType", 10);
        return maps;
    }

    public long getMonitorDay() {
        return monitorDay;
    }

    public Map<String, Object> getUploadMap() {
        // Formats monitorDay back into a date so that the static overload can rebuild monitorDay
        // from it.
        String day = TimeUtils.stamp2Time(monitorDay, "yyyy-MM-dd");
        return getUploadMap(day, monitorTime, temperature, dataId);
    }

    /**
     * 判断热度warning与否
     *
     * @param context Context
     * @return boolean true：warning;false:not warning
     */
    public boolean isWarning(Context context) {
        DBWarn dbWarn = DBWarn.getDbWarn(context);
        // A reading equal to the threshold already counts as a warning.
        return temperature >= dbWarn.getTempNormal();
    }

    @Override
    public String toString() {
        return "BrzDbTemp{" +
                "appId='" + appId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", dataId='" + dataId + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", lastSync='" + lastSync + '\'' +
                ", monitorDay=" + monitorDay +
                ", monitorTime='" + monitorTime + '\'' +
                ", monitorType=" + monitorType +
                ", remark='" + remark + '\'' +
                ", serNum=" + serNum +
                ", status=" + status +
                ", temperature=" + temperature +
                ", updateTime='" + updateTime + '\'' +
                ", validFlag=" + validFlag +
                ", localUserId=" + localUserId +
                '}';
    }

    @Override
    protected boolean delDb(Context context) {
        // Removes the row outright by dataId and always reports true.
        DataSupport.deleteAll(BrzDbTemp.class, "localUserId = ? and dataId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(dataId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Rounds to two decimals: 36.456 becomes 3645.6, which rounds to 3646 and then gives
        // 36.46.
        temperature = Math.round(temperature * 100d) / 100d;
        // seconds-based timestamps are converted to milliseconds
        if (String.valueOf(monitorDay).length() == 10) {
            // A 10-digit value such as 1600000000 becomes 1600000000000; 13-digit values are left
            // as they are.
            monitorDay = monitorDay * 1000;
        }
        // Keeps one row per dataId per user, so saving the same reading again updates it.
        return saveOrUpdate("localUserId = ? and dataId = ?",
                (String.valueOf(getLocalUserId(context))),
                String.valueOf(dataId));
    }
}
