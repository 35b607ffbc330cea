/*
 * Stores blood-oxygen readings for the local user and answers the queries on them. These give the
 * latest reading for a day, rows still to upload, readings in a day range, the lowest and highest
 * ox for a day, a valid count, and readings grouped by calendar day. Most queries keep the current
 * user's rows with localStatus >= 0, while the upload query takes localStatus != 0 instead. saveDb
 * first passes testDay through TimeUtils.stampDayMin, and the day queries compare testDay for
 * equality, so a day argument must be in that stored form to match. Save and delete both key rows
 * on localUserId plus oxId.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;

/**
 * Title: BrzDbBloodOxygen <br>
 * Description: 血氧记录
 */
public class BrzDbBloodOxygen extends BaseDataSupport {
    @SerializedName("bloodFlow")
    public double bloodFlow;
    /**
     * Parsed with the pattern yyyy-MM-dd HH:mm:ss by getDateHms, and ordered as text by
     * loadShowBloodOxygen.
     */
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("dataSource")
    public String dataSource;
    @SerializedName("extStr")
    public String extStr;
    @SerializedName("heartRate")
    public int heartRate;
    @SerializedName("lastSync")
    public long lastSync;
    /**
     * Raw oxygen value as a double; getShowOx rounds it for display and the min/max queries order
     * or aggregate on it.
     */
    @SerializedName("ox")
    public double ox;
    /**
     * Together with the local user id, the key that saveDb and delDb match rows on.
     */
    @SerializedName("oxId")
    public long oxId;
    @SerializedName("remark")
    public String remark;
    @SerializedName("serNum")
    public int serNum;
    @SerializedName("status")
    public int status;
    /**
     * Formatted by TimeUtils in the getDate* methods and replaced by
     * TimeUtils.stampDayMin(testDay) on every saveDb, so stored values are the form the day
     * queries compare against.
     */
    @SerializedName("testDay")
    public long testDay;
    @SerializedName("testType")
    public String testType;
    @SerializedName("updateTime")
    public String updateTime;

    /**
     * Returns the last row LitePal finds for the user and this exact testDay, with no explicit
     * ordering, or null when none match.
     */
    public static BrzDbBloodOxygen loadLastByDay(Context appCxt, long checkDay) {
        BrzDbBloodOxygen last = DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0", Long.toString(getLocalUserId(appCxt)), String.valueOf(checkDay)).findLast(BrzDbBloodOxygen.class);
        return last;
    }

    /**
     * Generic over clazz so another table can reuse the same where clause, which needs
     * localUserId, testDay and localStatus columns. Unlike the other loaders it takes localStatus
     * != 0, so negative-status rows are included; testDay must equal monthFirstDay exactly.
     */
    public static <T> List<T> loadAllNeedUpload(Context appCxt, Class<T> clazz, long monthFirstDay) {
        List<T> list = DataSupport.where("localUserId = ? and testDay = ? and localStatus != 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(monthFirstDay)).find(clazz);
        Logger.d(clazz.getSimpleName(), "查询本地未同步的数据 size=" + (list.size()));
        return list;
    }

    /**
     * 查找某几天有效数据
     */
    public static List<BrzDbBloodOxygen> loadValidByDate(Context appCxt, long startTime, long endTime) {
        // Both bounds are inclusive and are compared against the stored testDay values.
        List<BrzDbBloodOxygen> list = DataSupport.where("localUserId = ? and testDay >= ? and testDay <= ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(startTime), String.valueOf(endTime)).find(BrzDbBloodOxygen.class);
        Logger.d("BrzDbBloodOxygen", "查找日期内所有有效数据 size=" + (list.size()));
        return list;
    }

    /**
     * 血氧按天分组
     *
     * @return 分组后的血氧数组
     */
    public static List<Pair<String, List<BrzDbBloodOxygen>>> loadGroupDBBloodByDay(Context appCxt) {
        // loadAllValid comes from BaseDataSupport; groupDBBloodByDay below then sorts this list in
        // place.
        List<BrzDbBloodOxygen> bloods = loadAllValid(appCxt, BrzDbBloodOxygen.class);

        //分组数据
        List<Pair<String, List<BrzDbBloodOxygen>>> outDatas = new ArrayList<>();

        TreeMap<String, List<BrzDbBloodOxygen>> group = BrzDbBloodOxygen.groupDBBloodByDay(bloods);
        // Walks the days oldest first and copies each day's readings into a fresh list while
        // logging them, so the returned pairs keep that day order.
        for (Map.Entry<String, List<BrzDbBloodOxygen>> entry : group.entrySet()) {
            String key = entry.getKey();
            List<BrzDbBloodOxygen> value = entry.getValue();
            List<BrzDbBloodOxygen> bloodsTemp = new ArrayList<>();
            for (BrzDbBloodOxygen blood : value) {
                Logger.d("BrzDbBloodOxygen", "key:" + entry.getKey() + ",value:" + blood.ox + ",day:" + blood.testDay + blood.getDateDay());
                bloodsTemp.add(blood);
            }
            if (!bloodsTemp.isEmpty()) {
                outDatas.add(new Pair<>(key, bloodsTemp));
            }
        }
        return outDatas;
    }

    /**
     * Same result as the overload above, but groups the caller's list, which groupDBBloodByDay
     * sorts in place; appCxt is not read.
     */
    public static List<Pair<String, List<BrzDbBloodOxygen>>> loadGroupDBBloodByDay(Context appCxt, List<BrzDbBloodOxygen> bloods) {
        //分组数据
        List<Pair<String, List<BrzDbBloodOxygen>>> outDatas = new ArrayList<>();

        TreeMap<String, List<BrzDbBloodOxygen>> group = BrzDbBloodOxygen.groupDBBloodByDay(bloods);
        for (Map.Entry<String, List<BrzDbBloodOxygen>> entry : group.entrySet()) {
            String key = entry.getKey();
            List<BrzDbBloodOxygen> value = entry.getValue();
            List<BrzDbBloodOxygen> bloodsTemp = new ArrayList<>();
            for (BrzDbBloodOxygen blood : value) {
                Logger.d("BrzDbBloodOxygen", "key:" + entry.getKey() + ",value:" + blood.ox + ",day:" + blood.testDay + blood.getDateDay());
                bloodsTemp.add(blood);
            }
            if (!bloodsTemp.isEmpty()) {
                outDatas.add(new Pair<>(key, bloodsTemp));
            }
        }
        return outDatas;
    }

    /**
     * @return 数组，第一个是最小，第二个是最大
     */
    public static BrzDbBloodOxygen[] loadMaxAndMin(Context appCxt, long monthFirstDay) {
        // Ordered by ox ascending, so findLast gives the highest reading and findFirst the lowest;
        // each call runs its own query and both return null when the day has no rows.
        ClusterQuery where = DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(monthFirstDay)).order("ox asc");
        BrzDbBloodOxygen max = where.findLast(BrzDbBloodOxygen.class);
        BrzDbBloodOxygen min = where.findFirst(BrzDbBloodOxygen.class);
        return new BrzDbBloodOxygen[]{min, max};
    }

    public static int[] loadMaxMinOxygen(Context appCxt, long monthFirstDay) {
        // The ox column is aggregated but read back as int, and the array is returned as {min,
        // max}.
        int max = DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(monthFirstDay)).max(BrzDbBloodOxygen.class, "ox", int.class);
        int min = DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(monthFirstDay)).min(BrzDbBloodOxygen.class, "ox", int.class);
        return new int[]{min, max};
    }

    public static BrzDbBloodOxygen loadShowBloodOxygen(Context appCxt) {
        ClusterQuery where = DataSupport.where("localUserId = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)));
        // createTime is ordered as text, so the newest reading comes last as long as every value
        // uses the zero-padded yyyy-MM-dd HH:mm:ss layout that getDateHms parses.
        BrzDbBloodOxygen last = where.order("createTime asc").findLast(BrzDbBloodOxygen.class);
        return last;
    }

    public static int loadValidCountByDay(Context appCxt, long monthFirstDay) {
        int count = DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(monthFirstDay)).count(BrzDbBloodOxygen.class);
        return count;
    }

    /**
     * 血氧按天分组
     *
     * @return 分组后的血氧数组
     */
    public static TreeMap<String, List<BrzDbBloodOxygen>> groupDBBloodByDay(List<BrzDbBloodOxygen> bloods) {
        // Keys are yyyy-MM-dd strings whose zero-padded fields make text order match calendar
        // order, so the map iterates from the oldest day to the newest.
        TreeMap<String, List<BrzDbBloodOxygen>> groupList = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {//升序排序
                return lhs.compareTo(rhs);
            }
        });
        // An empty list yields the empty map; a null list throws here.
        if (bloods.isEmpty()) {
            return groupList;
        }
        // Sorts the caller's list in place, newest testDay first; the sort is stable, so each
        // day's list ends up newest first with ties kept in input order.
        Collections.sort(bloods, (o1, o2) -> Long.compare(o2.testDay, o1.testDay));// 日期降序排序
        try {
            String key;
            for (BrzDbBloodOxygen blood : bloods) {
                // Readings whose testDay stamps format to the same calendar day share one key,
                // e.g. a morning and an evening reading of one day land in one list.
                key = blood.getDateDay();
                if (groupList.containsKey(key)) {
                    groupList.get(key).add(blood);
                } else {
                    List<BrzDbBloodOxygen> value = new ArrayList<>();
                    value.add(blood);
                    groupList.put(key, value);
                }
            }

        } catch (Exception e) {
            // Any exception while grouping is logged and the groups built so far are returned, so
            // the map can be partial.
            e.printStackTrace();
            Logger.e("BrzDbBloodOxygen", "" + e.getMessage());
        }
        return groupList;
    }

    /**
     * @return 测试日期，格式 yyyy-MM-dd
     */
    public String getDateDay() {
        return TimeUtils.stamp2Time(this.testDay, "yyyy-MM-dd");
    }

    public String getDateDayCN() {
        return TimeUtils.stamp2Time(this.testDay, "yyyy年MM月dd日");
    }

    public String getDateHms() {
        // Parses createTime as yyyy-MM-dd HH:mm:ss into a stamp, then formats it as HH:mm:ss, so
        // only the time of day remains.
        return TimeUtils.stamp2Time(TimeUtils.time2Stamp(this.createTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm:ss");
    }

    /**
     * @return 正式使用的血氧
     */
    public int getShowOx() {
        // Math.round rounds halves up, so 97.5 shows as 98 and 97.4 as 97; the long result is
        // narrowed to int.
        int ox1 = (int) Math.round(ox);
        return ox1;
    }

    @Override
    public String toString() {
        return "BrzDbBloodOxygen{" +
                "bloodFlow=" + bloodFlow +
                ", createTime='" + createTime + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", extStr='" + extStr + '\'' +
                ", heartRate=" + heartRate +
                ", lastSync=" + lastSync +
                ", ox=" + ox +
                ", oxId=" + oxId +
                ", remark='" + remark + '\'' +
                ", serNum=" + serNum +
                ", status=" + status +
                ", testDay=" + testDay +
                ", testType='" + testType + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", localStatus=" + localStatus +
                ", localUserId=" + localUserId +
                ", validFlag=" + validFlag +
                '}';
    }

    /**
     * @return 删除成功
     */
    @Override
    protected boolean delDb(Context appCxt) {
        // Deletes every row of this user with this oxId and returns true whatever number of rows
        // was removed.
        DataSupport.deleteAll(BrzDbBloodOxygen.class, "localUserId = ? and oxId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(oxId));
        return true;
    }

    @Override
    protected boolean saveDb(Context appCxt) {
        // Normalizes testDay before the write; this changes the object itself, so the caller sees
        // the normalized value afterwards.
        testDay = TimeUtils.stampDayMin(testDay);
        // LitePal's saveOrUpdate updates rows matching localUserId and oxId, or inserts a new row
        // when none match.
        return saveOrUpdate("localUserId = ? and oxId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(oxId));
    }
}
