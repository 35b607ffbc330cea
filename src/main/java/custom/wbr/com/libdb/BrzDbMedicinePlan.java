/*
 * Models a medication plan stored locally per user: a medicine, a day range from startDay to
 * endDay, a daily dose text and up to eight dose times. Apart from needFullSync, the static
 * queries match only rows whose localStatus is zero or more. Dose times live both in one
 * comma-separated planTime and in the eight plan_time_N slots. setPlanTime spreads the string
 * across the slots, and getPlanTime rebuilds it from them when empty. getUploadMap and getDelMap
 * build request parameters, and getRealCount counts the day's BrzDbMedRecord rows for this
 * medicine.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;

public class BrzDbMedicinePlan extends BaseDataSupport {

    public long conDev;
    /**
     * 用药计划 - 建立时间
     */
    public String createTime;
    /**
     * 一天次数
     */
    public int dayCount;
    /**
     * decive 关联的设备数量
     */
    public int deviceCount = 0;
    /**
     * 用药计划 - 结束时间
     */
    public long endDay;
    /**
     * 用药计划 - 每天剂量 eveDos
     */
    public String eveDos;
    /**
     * 用药计划 - 是否提醒
     */
    public boolean isRemind;
    /**
     * 用药计划 - 药品编号
     */
    public long medId;
    /**
     * 用药计划 - 药品名称
     */
    public String medName;
    /**
     * 用药计划 - 药品规格
     */
    public String medType;
    /**
     * 用药计划 - 药品单位
     */
    public String medUnit;
    /**
     * 用药计划 - 用药计划id
     */
    public long planId;
    /**
     * One dose time per slot, in order. getPlanTime joins the first dayCount of them, and
     * setPlanTime clears all eight before refilling.
     */
    public String plan_time_1 = "";
    public String plan_time_2 = "";
    public String plan_time_3 = "";
    public String plan_time_4 = "";
    public String plan_time_5 = "";
    public String plan_time_6 = "";
    public String plan_time_7 = "";
    public String plan_time_8 = "";
    /**
     * 用药计划 - 药用时间
     */
    public String planTime;
    /**
     * 用药计划 - 备注
     */
    public String remark = "";
    /**
     * 用药计划 - 开始时间
     */
    public long startDay;
    /**
     * 用药计划 - 更新时间
     */
    public String updateTime;
    /**
     * 用药计划 - 急用缺省:false
     */
    public boolean urgentType;
    public int useMedCount = 0;

    /**
     * True if the current user has a plan for medId ending on or after endDay with a non-negative
     * localStatus.
     */
    public static boolean isExistValidEndDay(Context context, long medId, long endDay) {
        return DataSupport.isExist(BrzDbMedicinePlan.class, "localUserId = ? and medId = ? and endDay >= ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(medId), String.valueOf(endDay));
    }

    /**
     * 这个药品在 endDay 当天或之后仍有效的计划数（旧版药品库用）
     */
    public static int loadCountAllValidEndDay(Context context, long medId, long endDay) {
        return DataSupport.where("localUserId = ? and medId = ? and endDay >= ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(medId), String.valueOf(endDay)).count(BrzDbMedicinePlan.class);
    }

    /**
     * Plans already over: endDay strictly before the given day. A plan ending exactly on that day
     * is left out; loadAllValidEndDay returns it instead.
     */
    public static List<BrzDbMedicinePlan> loadAllInValidEndDay(Context context, long endDay) {
        return DataSupport.where("localUserId = ? and endDay < ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(endDay)).find(BrzDbMedicinePlan.class);
    }

    /**
     * If the planId appears more than once, findLast picks the row with the highest LitePal id.
     * Returns null when nothing matches.
     */
    public static BrzDbMedicinePlan getValidByPlanId(Context context, long planId) {
        return DataSupport.where("localUserId = ? and planId = ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(planId))
                .findLast(BrzDbMedicinePlan.class);

    }

    public static List<BrzDbMedicinePlan> loadAllValidEndDay(Context context, long endDay) {
        return DataSupport.where("localUserId = ? and endDay >= ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(endDay)).find(BrzDbMedicinePlan.class);
    }

    /**
     * Returns plans for medId that cover the whole window, starting on or before startDay and
     * ending on or after endDay. For a plan spanning days 1 to 10, a query for 3 to 5 matches but
     * 0 to 5 does not.
     */
    public static List<BrzDbMedicinePlan> loadAllValidFromTo(Context context, long medId, long startDay, long endDay) {
        return DataSupport.where("localUserId = ? and medId = ? and startDay <= ? and endDay >= ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(medId), String.valueOf(startDay), String.valueOf(endDay)).find(BrzDbMedicinePlan.class);
    }

    /**
     * Same window rule as above, across all medicines.
     */
    public static List<BrzDbMedicinePlan> loadAllValidFromTo(Context context, long startDay, long endDay) {
        return DataSupport.where("localUserId = ? and startDay <= ? and endDay >= ? and localStatus >= 0", String.valueOf(getLocalUserId(context)), String.valueOf(startDay), String.valueOf(endDay)).find(BrzDbMedicinePlan.class);
    }

    /**
     * True only when the current user has no plan rows at all. It ignores localStatus, so rows
     * with a negative status still count.
     */
    public static boolean needFullSync(Context context) {
        return !DataSupport.isExist(BrzDbMedicinePlan.class, "localUserId = ?", String.valueOf(getLocalUserId(context)));
    }

    public Map<String, Object> getDelMap(Context context) {
        Map<String, Object> params = new HashMap<>();
        String token = SpfUser.getInstance().getCurrUserToken();
        String updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        params.put("token", token);
        params.put("updateTime", updateTime);
        params.put("planId", planId);
        return params;
    }

    /**
     * Returns the first run of digits that contains a dot, so "1.5片" gives "1.5". Text with no
     * dot, such as "2片", has no match and is returned whole. An empty field is set to "0" on the
     * object itself, so reading can change state.
     */
    public String getEveDos() {
        if (TextUtils.isEmpty(eveDos)) {
            eveDos = "0";
        }
        Pattern pattern = Pattern.compile("\\d*[.]\\d*");
        Matcher matcher = pattern.matcher(eveDos);
        while (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group())) {
                return matcher.group();
            }
        }
        return eveDos;
    }

    /**
     * The loop overwrites on each match, so the last one wins. "0.5/1.5" is stored as "1.5", while
     * getEveDos on that raw text returns "0.5". Empty input is stored as "0".
     */
    public void setEveDos(String eveDos) {
        if (TextUtils.isEmpty(eveDos)) {
            eveDos = "0";
        }
        Pattern pattern = Pattern.compile("\\d*[.]\\d*");
        Matcher matcher = pattern.matcher(eveDos);
        while (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group())) {
                eveDos = matcher.group();
            }
        }
        this.eveDos = eveDos;
    }

    /**
     * Builds planTime from the slots only when it is empty, then caches it in the field. With
     * dayCount 2 and slots "08:00" and "20:00" it yields "08:00,20:00". A dayCount outside 1 to 8
     * leaves planTime as it was, and later slot changes are not reflected until planTime is
     * cleared.
     */
    public String getPlanTime() {
        if (TextUtils.isEmpty(planTime)) {
            switch (dayCount) {
                case 1:
                    planTime = plan_time_1;
                    break;
                case 2:
                    planTime = plan_time_1 + "," + plan_time_2;
                    break;
                case 3:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3;
                    break;
                case 4:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3 + "," + plan_time_4;
                    break;
                case 5:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3 + "," + plan_time_4 + "," + plan_time_5;
                    break;
                case 6:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3 + "," + plan_time_4 + "," + plan_time_5 + "," + plan_time_6;
                    break;
                case 7:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3 + "," + plan_time_4 + "," + plan_time_5 + "," + plan_time_6 + "," + plan_time_7;
                    break;
                case 8:
                    planTime = plan_time_1 + "," + plan_time_2 + "," + plan_time_3 + "," + plan_time_4 + "," + plan_time_5 + "," + plan_time_6 + "," + plan_time_7 + "," + plan_time_8;
                    break;
                default:

            }
        }
        return planTime;
    }

    /**
     * Slots are cleared first so times from an earlier, longer list do not survive. More than
     * eight parts fall to the default case, which leaves every slot empty while planTime keeps the
     * full string. dayCount is not changed here, and a null argument throws on split.
     */
    public void setPlanTime(String planTime) {
        this.planTime = planTime;
        plan_time_1 = "";
        plan_time_2 = "";
        plan_time_3 = "";
        plan_time_4 = "";
        plan_time_5 = "";
        plan_time_6 = "";
        plan_time_7 = "";
        plan_time_8 = "";
        String[] split = planTime.split(",");
        switch (split.length) {
            case 1:
                plan_time_1 = split[0];
                break;
            case 2:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                break;
            case 3:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                break;
            case 4:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                plan_time_4 = split[3];
                break;
            case 5:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                plan_time_4 = split[3];
                plan_time_5 = split[4];
                break;
            case 6:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                plan_time_4 = split[3];
                plan_time_5 = split[4];
                plan_time_6 = split[5];
                break;
            case 7:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                plan_time_4 = split[3];
                plan_time_5 = split[4];
                plan_time_6 = split[5];
                plan_time_7 = split[6];
                break;
            case 8:
                plan_time_1 = split[0];
                plan_time_2 = split[1];
                plan_time_3 = split[2];
                plan_time_4 = split[3];
                plan_time_5 = split[4];
                plan_time_6 = split[5];
                plan_time_7 = split[6];
                plan_time_8 = split[7];
                break;
            default:

        }
    }

    /**
     * eveDos and planTime go through their getters, so the dose is reduced to its numeric part and
     * planTime is rebuilt when empty; both getters can write back to this object. medName + ""
     * sends the text "null" when medName is null.
     */
    public Map<String, Object> getUploadMap(Context context) {
        Map<String, Object> params = new HashMap<>();
        String token = SpfUser.getInstance().getCurrUserToken();
        params.put("token", token);
        params.put("planId", planId);
        params.put("medId", medId);
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        params.put("dayCount", dayCount);
        params.put("eveDos", getEveDos());
        params.put("medUnit", medUnit);
        params.put("createTime", createTime);
        params.put("updateTime", updateTime);
        params.put("isRemind", isRemind);
        params.put("urgentType", urgentType);
        params.put("planTime", getPlanTime());
        params.put("medName", medName +"");
        params.put("conDev", conDev);
        params.put("medType", medType);
        return params;
    }

    /**
     * Empty or null text gives 0. Any other text goes through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text such as "3次".
     */
    public void setDayCount(String dayCount) {
        if (TextUtils.isEmpty(dayCount)) {
            this.dayCount = 0;
        } else {
            this.dayCount = Integer.parseInt(dayCount);
        }
    }

    public void setUseMedCount(String useMedCount) {
        if (TextUtils.isEmpty(useMedCount)) {
            this.useMedCount = 0;
        } else {
            this.useMedCount = Integer.parseInt(useMedCount);
        }
    }

    /**
     * Prints the raw eveDos and planTime fields rather than the getters, so logging does not
     * trigger their write-back.
     */
    @Override
    public String toString() {
        return new StringBuffer("BrzDbMedicinePlan{")
                .append("conDev=")
                .append(conDev)
                .append(", createTime='")
                .append(createTime)
                .append('\'')
                .append(", dayCount=")
                .append(dayCount)
                .append(", deviceCount=")
                .append(deviceCount)
                .append(", endDay=")
                .append(endDay)
                .append(", eveDos='")
                .append(eveDos)
                .append('\'')
                .append(", isRemind=")
                .append(isRemind)
                .append(", medId=")
                .append(medId)
                .append(", medName='")
                .append(medName)
                .append('\'')
                .append(", medType='")
                .append(medType)
                .append('\'')
                .append(", medUnit='")
                .append(medUnit)
                .append('\'')
                .append(", planId=")
                .append(planId)
                .append(", planTime='")
                .append(planTime)
                .append('\'')
                .append(", remark='")
                .append(remark)
                .append('\'')
                .append(", startDay=")
                .append(startDay)
                .append(", updateTime='")
                .append(updateTime)
                .append('\'')
                .append(", urgentType=")
                .append(urgentType)
                .append(", useMedCount=")
                .append(useMedCount)
                .append(", localStatus=")
                .append(localStatus)
                .append(", localUserId=")
                .append(localUserId)
                .append(", validFlag=")
                .append(validFlag)
                .append('}')
                .toString();
    }

    @Override
    protected boolean delDb(Context context) {
        // Deletes by local user and planId, then logs the medicine name and id. Returns true
        // regardless of how many rows were removed.
        DataSupport.deleteAll(BrzDbMedicinePlan.class, "localUserId = ? and planId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(planId));
        Logger.d("BrzDbMedicinePlan", medName + "," + planId + "=>删除");
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        boolean isSuccess = saveOrUpdate("localUserId = ? and planId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(planId));
        Logger.d("BrzDbMedicinePlan", medName + "," + planId + "=>保存：" + isSuccess);
        return isSuccess;
    }

    /**
     * Counts the current session user's non-urgent BrzDbMedRecord rows for this medId whose useDay
     * equals the start of the given day and whose localStatus is not negative. The day is trimmed
     * with TimeUtils.stampDayMin, matching the trimming in BrzDbMedRecord.saveDb, so any time
     * within the day selects the same rows.
     */
    public int getRealCount(long day) {
        String currUserId = String.valueOf(SpfUser.getInstance().getCurrUserId());
        return DataSupport
                .where("userId = ? and " +
                                "useDay = ? and " +
                                "urgentType = 0 and " +
                                "medId = ? and " +
                                "localStatus >= 0",
                        currUserId,
                        String.valueOf(TimeUtils.stampDayMin(day)),
                        medId + "")
                .count(BrzDbMedRecord.class);
    }

    public DBMedcin getBindMed() {
        return DBMedcin.getMedicineById(medId);
    }

    public BrzDbDevice getBindDevice(Context context) {
        return BrzDbDevice.getBindByMedId(context, medId);
    }

}
