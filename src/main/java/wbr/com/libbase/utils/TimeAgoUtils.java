/*
 * Formats a message timestamp relative to the local calendar day, choosing among four patterns by
 * comparing it with midnight boundaries built from the current time.
 */
package wbr.com.libbase.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天等场景的时间显示
 */
public class TimeAgoUtils {

    /**
     * 按与现在相隔的天数显示具体时间：
     * 今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
     *
     * @param timeStamp 毫秒时间戳
     */
    public static String parseSpaceDetailedTime(long timeStamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeStamp);
        Date date = time.getTime();

        Calendar todayStart = (Calendar) now.clone();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Calendar yesterdayStart = (Calendar) todayStart.clone();
        // Calendar.add crosses month and year ends: on the first of a month, yesterdayStart lands
        // on the previous month's last day.
        yesterdayStart.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tomorrowStart = (Calendar) todayStart.clone();
        tomorrowStart.add(Calendar.DAY_OF_MONTH, 1);

        // The same time of day serves both of the first two branches.
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (!time.before(todayStart) && time.before(tomorrowStart)) {
            return hm;
        }
        if (!time.before(yesterdayStart) && time.before(todayStart)) {
            return "昨天 " + hm;
        }
        // Times from tomorrow on also reach this branch, so a future time within this year gets
        // the month-day form.
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
