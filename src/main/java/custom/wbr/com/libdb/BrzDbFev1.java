/*
 * Holds FEV1 test results for each local user, with fields mapped to server JSON names, and groups
 * them by test day for display. Results are read by day, by day-stamp range or as all valid rows,
 * then grouped into a TreeMap keyed by the yyyy-MM-dd testDay in date order, with each day's list
 * sorted by createTime. Downloaded rows get testDay rebuilt from testDayStamp before netOperation.
 * saveDb snaps the stamp to the start of its day and rewrites testDay, so the two fields stay in
 * step. getShowProgress turns the tested and predicted FEV1 into a whole percent.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;

/**
 * FEV1检测结果
 */
public class BrzDbFev1 extends BaseDataSupport {
    @SerializedName("createTime")
    public String createTime; //创建时间
    @SerializedName("dataSource")
    public String dataSource; //来源
    /**
     * JSON keys f004 to f006 fill the predicted values, while the keys fvc, fev1 and pef fill the
     * tested fields below.
     */
    @SerializedName("f004")
    public double fvc; //预测fvc
    @SerializedName("f005")
    public double fev1; //预测fev1
    @SerializedName("f006")
    public double pef; //预测pef
    @SerializedName("fev1")
    public double fev1Test; //测试fev1
    @SerializedName("fev1Id")
    public long fev1Id; //FEV1id
    @SerializedName("fvc")
    public double fvcTest; //测试fvc
    @SerializedName("lastSync")
    public long lastSync; //最近同步时间
    @SerializedName("pef")
    public double pefTest; //测试pef
    @SerializedName("remark")
    public String remark; // 备注
    @SerializedName("serNum")
    public int serNum; //序号
    @SerializedName("status")
    public int status; //状态
    /**
     * The JSON key "t" fills this text date, while the JSON key "testDay" fills testDayStamp.
     */
    @SerializedName("t")
    public String testDay = ""; //测试日期
    @SerializedName("testDay")
    public long testDayStamp; //测试日期戳
    @SerializedName("testType")
    public String testType; //测试标识
    @SerializedName("updateTime")
    public String updateTime; //更新时间

    /**
     * 根据日期查询有效的记录
     */
    public static List<BrzDbFev1> loadByTestDay(Context context, String testDay) {
        // testDay must be in yyyy-MM-dd form to match what saveDb writes.
        return DataSupport.where("localUserId = ? and testDay = ? and localStatus >= 0",
                String.valueOf(getLocalUserId(context)),
                testDay)
                .find(BrzDbFev1.class);
    }

    /**
     * Both bounds are inclusive; because saveDb stores start-of-day stamps, passing start-of-day
     * stamps selects whole days.
     */
    public static List<BrzDbFev1> loadValidByDate(Context context, long startDayStamp, long endDayStamp) {
        List<BrzDbFev1> brzDbFev1List = DataSupport.where("localUserId = ? and testDayStamp >= ? and testDayStamp <= ? and localStatus >= 0",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(startDayStamp),
                String.valueOf(endDayStamp))
                .find(BrzDbFev1.class);
        Logger.d("BrzDbFev1", "查找日期内所有有效数据 size=" + brzDbFev1List.size());
        return brzDbFev1List;
    }

    /**
     * 查询有效记录，并按日期进行分组
     * 时间正序
     * <p>
     * 值域：String-日期;List<BrzDbFev1>-数据列表
     * 其中List<BrzDbFev1>已按时间正序
     */
    public static List<Pair<String, List<BrzDbFev1>>> loadGroupBbFev1ByDay(Context context) {

        // loadAllValid is inherited; its rows are grouped by day here, oldest day first.
        List<BrzDbFev1> fev1s = loadAllValid(context, BrzDbFev1.class);
        TreeMap<String, List<BrzDbFev1>> map = groupDbFev1ByDay(fev1s);

        List<Pair<String, List<BrzDbFev1>>> resultList = new ArrayList<>();
        for (Map.Entry<String, List<BrzDbFev1>> _map : map.entrySet()) {
            String day = _map.getKey();
            List<BrzDbFev1> _fev1s = _map.getValue();

            // Each day's list is copied into a new list; a group always holds at least one row, so
            // every grouped day appears in the result.
            List<BrzDbFev1> theFev1s = new ArrayList<>();
            for (BrzDbFev1 dbFev1 : _fev1s) {
                Logger.d("BrzDbFev1", "key:" + _map.getKey() + ",value:" + dbFev1.getShowProgress() + ",day:" + dbFev1.testDay);
                theFev1s.add(dbFev1);
            }

            if (!theFev1s.isEmpty()) {
                resultList.add(new Pair<>(day, theFev1s));
            }
        }
        return resultList;
    }

    /**
     * 对给定记录按日期进行分组
     * 时间正序
     * <p>
     * 值域：String-日期;List<BrzDbFev1>-数据列表
     * 其中List<BrzDbFev1>已按时间正序
     */
    public static List<Pair<String, List<BrzDbFev1>>> loadGroupBbFev1ByDay(Context context, List<BrzDbFev1> fev1s) {
        // Same grouping as the overload above, but on the caller's list, which groupDbFev1ByDay
        // sorts in place; the context is not used.
        TreeMap<String, List<BrzDbFev1>> map = groupDbFev1ByDay(fev1s);

        List<Pair<String, List<BrzDbFev1>>> resultList = new ArrayList<>();
        for (Map.Entry<String, List<BrzDbFev1>> _map : map.entrySet()) {
            String day = _map.getKey();
            List<BrzDbFev1> _fev1s = _map.getValue();

            List<BrzDbFev1> theFev1s = new ArrayList<>();
            for (BrzDbFev1 dbFev1 : _fev1s) {
                Logger.d("BrzDbFev1", "key:" + _map.getKey() + ",value:" + dbFev1.getShowProgress() + ",day:" + dbFev1.testDay);
                theFev1s.add(dbFev1);
            }

            if (!theFev1s.isEmpty()) {
                resultList.add(new Pair<>(day, theFev1s));
            }
        }
        return resultList;
    }

    /**
     * Sorting ascending by createTime and taking findLast returns the row with the greatest
     * createTime string.
     */
    public static BrzDbFev1 loadShowFev1(Context context) {
        return DataSupport.where("localUserId = ? and localStatus >= 0",
                String.valueOf(getLocalUserId(context)))
                .order("createTime asc")
                .findLast(BrzDbFev1.class);
    }

    /**
     * 对检测结果按天数进行分组
     * key:测试日期
     * value:当天的检测结果
     */
    public static TreeMap<String, List<BrzDbFev1>> groupDbFev1ByDay(List<BrzDbFev1> dbFev1List) {
        // Plain string order, so zero-padded yyyy-MM-dd keys iterate oldest day first, e.g. month
        // 09 comes before month 10 of the same year.
        TreeMap<String, List<BrzDbFev1>> map = new TreeMap<String, List<BrzDbFev1>>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        // An empty list returns the empty map before any sorting.
        if (dbFev1List.isEmpty()) return map;

        //按时间由小到大排序
        Collections.sort(dbFev1List, new Comparator<BrzDbFev1>() {
            @Override
            public int compare(BrzDbFev1 o1, BrzDbFev1 o2) {
                // createTime strings are compared as text, and the caller's list is reordered in
                // place; rows are then appended per day in this order, so each day's list stays in
                // time order.
                return o1.createTime.compareTo(o2.createTime);
            }
        });

        // An exception inside the loop is logged, and the map filled so far is returned.
        try {
            for (BrzDbFev1 dbFev1 : dbFev1List) {
                String day = dbFev1.testDay;
                if (map.containsKey(day)) {
                    Objects.requireNonNull(map.get(day)).add(dbFev1);
                } else {
                    List<BrzDbFev1> list = new ArrayList<>();
                    list.add(dbFev1);
                    map.put(day, list);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e("BrzDbFev1", ex.getMessage() + "");
        }
        return map;
    }

    /**
     * 本地是否还没有当前用户的记录
     *
     * @return true 表示需要全量同步
     */
    public static boolean needFullSync(Context context) {
        // Any row of this user, even one with negative localStatus, means no full sync is needed.
        return !DataSupport.isExist(BrzDbFev1.class, "localUserId = ?",
                String.valueOf(getLocalUserId(context)));
    }

    public static void syncDownloadDBFEV1(Context context, List<BrzDbFev1> downloadList, long lastSync) {
        // The sync time is stored before the rows are applied, even when the list is null or
        // empty, and without a context check.
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestFEV1(String.valueOf(lastSync));

        if (downloadList != null && !downloadList.isEmpty()) {
            Logger.d("DBFEV1", "从服务端同步FEV1记录 size=" + downloadList.size());
            for (BrzDbFev1 dbFev1 : downloadList) {
                // testDay is rebuilt from the server stamp, so the text date always follows the
                // stamp whatever the JSON carried under "t".
                dbFev1.testDay = TimeUtils.stamp2Time(dbFev1.testDayStamp, "yyyy-MM-dd");
                dbFev1.netOperation(context);
            }
        }
    }

    public String getCreateTime() {
        // A null field is replaced by "" on the object itself.
        if (TextUtils.isEmpty(createTime)) createTime = "";
        return createTime;
    }

    /**
     * 检测结果百分占比
     * 用于展示fev1
     */
    public int getShowProgress() {
        // The absolute tested value over the predicted value, as a rounded percent, e.g. fev1Test
        // 2.4 and fev1 3.0 give 80.
        return (int) Math.round(Math.abs(fev1Test) * 100.0 / fev1);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrzDbFev1{");
        sb.append("createTime='").append(createTime).append('\'');
        sb.append(", dataSource='").append(dataSource).append('\'');
        sb.append(", fvc=").append(fvc);
        sb.append(", fev1=").append(fev1);
        sb.append(", pef=").append(pef);
        sb.append(", fev1Test=").append(fev1Test);
        sb.append(", fev1Id=").append(fev1Id);
        sb.append(", fvcTest=").append(fvcTest);
        sb.append(", lastSync=").append(lastSync);
        sb.append(", pefTest=").append(pefTest);
        sb.append(", remark='").append(remark).append('\'');
        sb.append(", serNum=").append(serNum);
        sb.append(", status=").append(status);
        sb.append(", testDay='").append(testDay).append('\'');
        sb.append(", testDayStamp=").append(testDayStamp);
        sb.append(", testType='").append(testType).append('\'');
        sb.append(", updateTime='").append(updateTime).append('\'');
        sb.append(", localStatus=").append(localStatus);
        sb.append(", localUserId=").append(localUserId);
        sb.append(", validFlag=").append(validFlag);
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected boolean delDb(Context context) {
        // Returns true whether or not a row matched.
        DataSupport.deleteAll(BrzDbFev1.class, "localUserId = ? and fev1Id = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(fev1Id));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        testDayStamp = TimeUtils.stampDayMin(testDayStamp); // 取当天的最小时间戳
        // testDay is derived after the stamp is snapped, so both name the same day.
        testDay = TimeUtils.stamp2Time(testDayStamp, "yyyy-MM-dd");

        // Keyed on user and fev1Id, so a row with a known fev1Id is updated in place.
        boolean ret_backup = saveOrUpdate("localUserId = ? and fev1Id = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(fev1Id));
        return ret_backup;
    }


}
