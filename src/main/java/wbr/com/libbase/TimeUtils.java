/*
 * Formats and parses millisecond timestamps with Locale.CHINA patterns, snaps timestamps to day
 * boundaries, tests whether a time falls in the current day, week or month, and renders relative
 * time-ago labels. stamp2Time and time2Stamp are the core conversions and wrap failures in
 * DateFormatException. stampDayMin and stampDayMax chain the two to reach the start or end of a
 * day. The pattern constants give callers shared formats, and MINUTE, HOUR and DAY count seconds
 * for parseSpaceDetailedTime.
 */
package wbr.com.libbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import wbr.com.libbase.exception.DateFormatException;

/**
 * 对时间的处理 字符串转时间戳等
 */

public class TimeUtils {
    public static final String format = "yyyy-MM-dd HH:mm:ss";
    public static final String format_ymd_hm = "yyyy-MM-dd HH:mm";
    public static final String format_ymd = "yyyy-MM-dd";
    public static final String format_hms = "HH:mm:ss";
    public static final String format_hm = "HH:mm";
    public static final String format_md = "MM-dd";
    public static final String format_mdhm = "MM-dd HH:mm";

    public static final String format_cn_full = "yyyy年MM月dd日 HH:mm:ss";
    public static final String format_cn_ymd = "yyyy年MM月dd日";
    public static final String format_cn_ymd_simple = "yyyy年M月d日";
    public static final String format_cn_mdhm = "MM月dd日 HH:mm";
    public static final String format_cn_mdhm_simple = "M月d日 HH:mm";
    public static final String format_cn_md = "MM月dd日";
    public static final String format_cn_md_simple = "M月d日";

    /**
     * Counted in seconds, not milliseconds, to match the elapsed-second value compared in
     * parseSpaceDetailedTime.
     */
    private static final long MINUTE = 60;//60秒
    private static final long HOUR = MINUTE * 60;//1小时
    private static final long DAY = HOUR * 24;//1天

    /**
     * 方法描述：将时间戳转为时间
     *
     * @param timestamp 时间
     * @param pattern   样式
     */
    public static String stamp2Time(long timestamp, String pattern) throws DateFormatException {
        String time;
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            time = sdf.format(date);
        } catch (Exception e) {
            throw new DateFormatException(e, "时间转换失败");
        }
        return time;
    }
    /**
     * 获取时间戳的当天0点
     */
    public static long stampDayMin(long timestamp) {
        // Digits are not pattern letters, so 00:00:00 is copied literally. A 14:35:20 timestamp
        // formats to its date followed by 00:00:00, and parsing that with the full format gives
        // that day's midnight in the default time zone.
        String dayBegin = stamp2Time(timestamp, "yyyy-MM-dd 00:00:00");
        return time2Stamp(dayBegin, format);
    }
    /**
     * 获取时间戳的当天23:59:59
     */
    public static long stampDayMax(long timestamp) {
        // Uses the same literal trick with 23:59:59, so the parsed result has a millisecond part
        // of zero.
        String dayEnd = stamp2Time(timestamp, "yyyy-MM-dd 23:59:59");
        return time2Stamp(dayEnd, format);
    }
    /**
     * 时间戳只取到天（当天0点），旧版自测和药品页用的名字
     */
    public static long stampShort(long timestamp) {
        return stampDayMin(timestamp);
    }
    /**
     * 方法描述：将时间转为时间戳
     *
     * @param time      要转换的时间
     * @param formatter 样式
     */
    public static long time2Stamp(String time, String formatter) throws DateFormatException {
        long stamp;
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat(formatter, Locale.CHINA);
            Date date = formatter1.parse(time);
            stamp = date.getTime();
        } catch (Exception e) {
            throw new DateFormatException(e, "时间转换失败");
        }
        return stamp;
    }

    /**
     * 是否是今天/本月/本周
     */
    public static boolean isToday(long timestamp) {
        return isThisTime(timestamp, "yyyy-MM-dd");
    }
    public static boolean isThisWeek(long timestamp) {
        // Monday is set as the week start before WEEK_OF_YEAR is read, so a Sunday counts with the
        // Monday before it.
        Calendar calendar = Calendar.getInstance(java.util.Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentWeekYear = weekYear(calendar);
        calendar.setTime(new Date(timestamp));
        int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // The week number and the year that week belongs to are both compared.
        return paramWeek == currentWeek && weekYear(calendar) == currentWeekYear;
    }
    /**
     * Near New Year a week number belongs to an adjacent year. Late-December days already numbered
     * week 1 count toward the next year, and early-January days still in week 52 or 53 count
     * toward the previous one. The threshold 26 only separates those high January numbers from the
     * normal low ones.
     */
    private static int weekYear(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER && week == 1) {
            return year + 1;
        }
        if (month == Calendar.JANUARY && week > 26) {
            return year - 1;
        }
        return year;
    }
    public static boolean isThisMonth(long timestamp) {
        return isThisTime(timestamp, "yyyy-MM");
    }
    public static boolean isThisTime(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        // The pattern sets how fine the test is: yyyy-MM-dd compares whole days and yyyy-MM whole
        // months. This formatter uses the default locale, unlike the other helpers.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String param = format.format(date);//参数时间
        String now = format.format(new Date());//当前时间
        return param.equals(now);
    }

    /**
     * 方法描述：动状态 发表动态时间 数据的处理
     *
     * @param time 时间
     */
    public static String parseSpaceDetailedTime(long time) {
        String timerString;
        long oldtime = time;
        long newtime = System.currentTimeMillis();
        // Whole seconds elapsed; a future time gives a negative count and so reads as 刚刚.
        long second = (newtime - oldtime) / 1000L;

        if (second < MINUTE) {
            timerString = "刚刚";
        } else if (second < HOUR) {
            // Integer division already floors: 150 seconds gives 2, shown as 2分钟前.
            long min = (long) Math.floor(second / MINUTE);
            timerString = min + "分钟前";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newtime);
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(oldtime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Hour and minute are zero-padded by hand, so 9:05 becomes 09:05.
            String min = (hour > 9 ? "" : "0") + hour + ":" + (minute > 9 ? "" : "0") + minute;
            // Only day-of-month numbers are compared, so a value of 1 means the post was on the
            // previous calendar day.
            int day = nowDay - calendar.get(Calendar.DAY_OF_MONTH);

            // Within 24 hours, a same-day post shows whole hours (7200 seconds gives 2小时前), while
            // a post from the previous calendar day shows 昨天 with its HH:mm time.
            if (second < DAY && day <= 1) {
                long h = (long) Math.floor(second / HOUR);
                timerString = h + "小时前";
                if (day == 1) {
                    timerString = "昨天 " + min;
                }
            } else {
                // Older posts show a zero-padded 月/日 date. The current year adds HH:mm, and
                // another year is prefixed with the year and drops the time.
                int year = calendar.get(Calendar.YEAR);

                int month = calendar.get(Calendar.MONTH) + 1;
                String monthString = month > 9 ? month + "" : "0" + month;
                String dayString1 = calendar.get(Calendar.DAY_OF_MONTH) + "";
                String dayString = dayString1 + "日";
                if (dayString1.length() == 1) {
                    dayString = "0" + dayString;
                }
                timerString = monthString + "月" + dayString;
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    timerString += " " + min;
                } else {
                    timerString = year + "年" + timerString;
                }
            }
        }
        return timerString;
    }

    /**
     * 获取相对今天偏移 day 天那一天 0 点的时间戳
     */
    public static long getBeforeDayStart(int day) {
        // 取当前日期。
        Calendar calendar = Calendar.getInstance();
        // 把日期增加 day 天，正数往后推，负数往前推
        calendar.add(Calendar.DATE, day);
        // 设置到0点0分0秒
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 00,
                00, 00);

        return calendar.getTimeInMillis();
    }

    /**
     * 获取相对今天偏移 day 天那一天 23:59:59 的时间戳
     */
    public static long getBeforeDayEnd(int day) {
        // 取当前日期。
        Calendar calendar = Calendar.getInstance();
        // 把日期增加 day 天，正数往后推，负数往前推
        calendar.add(Calendar.DATE, day);
        // 设置到23点59分59秒
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23,
                59, 59);
        return calendar.getTimeInMillis();
    }
}
