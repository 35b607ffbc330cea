/*
 * Keeps one row per user and calendar day that records which ad ids were already shown that day.
 * getToday finds or creates today's row for the current user, containsAd reads the comma-separated
 * adIds, and showAd adds an id and saves the row back under the same user-and-day key.
 */
package custom.wbr.com.libdb;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;

/**
 * 存储每日信息，包含是否弹出过某条广告
 */
public class BrzDbDaily extends DataSupport {
    public String currDay;
    public String adIds;
    public String medUseTime;
    public long localUserId;

    /**
     * The day key is the current time in yyyy-MM-dd form, so a new row starts each calendar day; a
     * missing row is saved at once so later saves match it.
     */
    public static BrzDbDaily getToday() {
        String currDay = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd");
        BrzDbDaily temp = DataSupport.where("localUserId = ? and currDay = ?",
                String.valueOf(SpfUser.getInstance().getCurrUserId()),
                currDay)
                .findLast(BrzDbDaily.class);
        if (temp == null) {
            temp = new BrzDbDaily();
            temp.currDay = currDay;
            temp.localUserId = SpfUser.getInstance().getCurrUserId();
            temp.saveOrUpdate("localUserId = ? and currDay = ?",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    currDay);
        }
        return temp;
    }

    /**
     * 是否显示过这条广告
     *
     * @return 显示过返回true，否则false
     */
    public boolean containsAd(long id) {
        if (TextUtils.isEmpty(adIds))
            return false;
        String[] adIdArr = adIds.split(",");
        Set<String> temp = new HashSet<>(Arrays.asList(adIdArr));
        // A leading comma makes split yield an empty string, which is dropped so it can never
        // match an id.
        temp.remove("");
        return temp.contains(String.valueOf(id));
    }

    /**
     * Strips brackets and spaces from Set.toString, e.g. a set holding 12 and 7 prints "[12, 7]"
     * and becomes "12,7"; the order follows the HashSet.
     */
    public String setToString(Set<String> set) {
        return set.toString().replace("[", "").replace("]", "")
                .replace(" ", "");
    }

    /**
     * 记录已显示的广告
     *
     * @param id 广告id
     */
    public boolean showAd(long id) {
        localUserId=SpfUser.getInstance().getCurrUserId();
        if (TextUtils.isEmpty(adIds)) {
            adIds = String.valueOf(id);
        } else {
            String[] adidArr = adIds.split(",");
            Set<String> temp = new HashSet<>(Arrays.asList(adidArr));
            // The set drops a repeated id, so showing the same ad twice keeps one entry.
            temp.add(String.valueOf(id));
            temp.remove("");
            adIds = setToString(temp);
        }

        // The save is matched against the date at save time, not against this object's currDay
        // field.
        String currDay = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd");
        return saveOrUpdate("localUserId = ? and currDay = ?",
                String.valueOf(SpfUser.getInstance().getCurrUserId()),
                currDay);
    }
}
