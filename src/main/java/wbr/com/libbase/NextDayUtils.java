/*
 * Builds date strings relative to today, in either dashed or Chinese year-month-day form. It can
 * shift a single day by a number of days, or give the Monday-to-Sunday range of a week counted
 * from the current one.
 */
package wbr.com.libbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import wbr.com.libbase.utils.Logger;

public class NextDayUtils {

    private static final String format = "yyyy-MM-dd";
    private static final String format_cn = "yyyy年MM月dd日";

    public static String getNext(int day, boolean isCn) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative day moves backwards, so -1 gives yesterday; Calendar carries over month and
        // year ends.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return TimeUtils.stamp2Time(calendar.getTime().getTime(), isCn ? format_cn : format);
    }

    public static String getNext(int day) {
        return getNext(day, true);
    }

    public static String getWeekDays(int weekOffset) {
        return getWeekDays(weekOffset, true, true);
    }

    /**
     * @param weekOffset 当前周的offset
     * @return 周一至周日
     */
    public static String getWeekDays(int weekOffset, boolean isCn, boolean isFormat) {

        SimpleDateFormat sdf = new SimpleDateFormat(isCn?format_cn:format, Locale.CHINA);
        Calendar currentDate = Calendar.getInstance();// 日历对象获取当前日期
        currentDate.setFirstDayOfWeek(Calendar.MONDAY);// 设置每周的第一天是星期一
        // 清除掉偏移
        if(currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Calendar.SUNDAY is 1 and MONDAY is 2, so on a Sunday the Monday step would be +1 and
            // jump to the next week. Moving back to Saturday (7) makes it 2 - 7 = -5, which lands
            // on this week's Monday.
            currentDate.add(Calendar.DAY_OF_MONTH,-1);
        }

        int m = currentDate.get(Calendar.DAY_OF_WEEK);

        // Adding whole weeks keeps the weekday, so m stays valid. For a Wednesday m is 4, and the
        // next step adds 2 - 4 = -2 days.
        currentDate.add(Calendar.DAY_OF_MONTH, weekOffset * 7);

        currentDate.add(Calendar.DAY_OF_MONTH, currentDate.getFirstDayOfWeek() - m);// 周一
        String monday = sdf.format(currentDate.getTime()); // 获取周一

        currentDate.add(Calendar.DAY_OF_MONTH, 6);// 周日
        String sunday = sdf.format(currentDate.getTime()); // 获取周日

        // substring(5) drops the four-digit year and the separator after it, so with isFormat the
        // Sunday half reads MM-dd or MM月dd日.
        String fdate = monday + "~" + (isFormat ? sunday.substring(5) : sunday);

        Logger.d("logger.day", fdate);

        return fdate;
    }
}
