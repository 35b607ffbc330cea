/*
 * Converts between millisecond epoch timestamps and formatted date strings in Locale.CHINA
 * patterns, and derives an age from a birthdate. A string with no hyphen is read as a timestamp,
 * and one with a hyphen as an already formatted date. getTimeStamp, timeFormat and
 * getCurrentAgeByBirthdate all branch on that test. stamp2Time and time2Stamp do the conversions
 * and wrap any failure in DateFormatException, while the shared static formatters serve the
 * long-to-string getters.
 */
package wbr.com.libbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import wbr.com.libbase.exception.DateFormatException;

public class TelCheck {
    public static final String format = "yyyy-MM-dd HH:mm:ss";
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat minFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SimpleDateFormat secondFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * 提取birthdate的年份，和当前年份，计算岁数
     */
    public static int getCurrentAgeByBirthdate(String birthdate) throws ParseException, Exception {
        try {
            int customYear = 0;
            int currentYear = 0;
            Calendar c = Calendar.getInstance();
            String dfString = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dfString, Locale.CHINA);
            String dfNow = sdf.format(c.getTime());//当前时间
            String dfCustom = birthdate;//自定义时间

            // A leading hyphen marks a negative timestamp, which is formatted to yyyy-MM-dd
            // instead of being parsed as a date; a lone "-" is left as is and then fails to parse
            // below.
            if (dfCustom.startsWith("-")) {
                if (dfCustom.length() >= 2) {
                    dfCustom = stamp2Time(dfCustom, "yyyy-MM-dd");
                }
            } else {
                // A string with no hyphen at all is a non-negative millisecond timestamp, so it is
                // formatted to yyyy-MM-dd first.
                if (!dfCustom.contains("-")) {//时间戳
                    dfCustom = timeFormat(dfCustom, "yyyy-MM-dd");
                }
            }


            Date curDate = sdf.parse(dfNow);//时间对象
            Date date = sdf.parse(dfCustom);//时间对象
            // Only years are subtracted, so month and day are ignored: a birth in December of last
            // year already gives 1. The 1900 offset of getYear is on both sides and cancels.
            currentYear = curDate.getYear();
            customYear = date.getYear();
            return currentYear - customYear;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static Long getTime(String timedata) {
        return getTimeStamp(timedata, "yyyy-MM-dd");
    }
    public static String getTimeHM(long timedata) {
        return minFormat.format(timedata);
    }
    public static String getTimeHMS(long timedata) {
        return secondFormat.format(timedata);
    }
    public static long getTimeStamp(String timedata, String pattern) {
        // Hyphen-free input is taken directly as a millisecond count; otherwise the date is parsed
        // with pattern and passes through time2Stamp's string form.
        if (!timedata.contains("-")) {//时间戳
            return Long.parseLong(timedata);
        }
        return Long.parseLong(time2Stamp(timedata, pattern));
    }
    public static Long getTimeToLong(String timedata) {
        return getTimeStamp(timedata, "yyyy-MM-dd HH:mm:ss");
    }
    public static String getTimeYMD(long timedata) {
        return dayFormat.format(timedata);
    }

    public static String getTimeYMDHMS(long timedata) {
        return dateFormat.format(timedata);
    }

    /**
     * @return 格式化时间
     */
    public static String stamp2Time(String stamp, String format) throws DateFormatException {
        String time;
        try {
            String f = format;
            // A null or blank format falls back to the full date-time pattern.
            if (f == null || "".equals(f.trim())) {
                f = "yyyy-MM-dd HH:mm:ss";
            }
            // stamp must be a decimal millisecond count; anything else throws inside the try and
            // becomes a DateFormatException.
            Date date = new Date(Long.parseLong(stamp));
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINA);
            time = sdf.format(date);
        } catch (Exception e) {
            throw new DateFormatException(e, "时间转换失败");
        }
        return time;
    }
    /**
     * @param time      要转换的时间
     * @param formatter 格式 默认为 yyyy-MM-dd HH:mm:ss
     * @return 时间戳
     */
    public static String time2Stamp(String time, String formatter) throws DateFormatException {
        String stamp;
        try {
            String f = formatter;
            if (f == null || "".equals(f.trim())) {
                f = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat formatter1 = new SimpleDateFormat(f, Locale.CHINA);
            Date date = formatter1.parse(time);
            long timestamp = date.getTime();
            stamp = String.valueOf(timestamp);
        } catch (Exception e) {
            throw new DateFormatException(e, "时间转换失败");
        }
        return stamp;
    }

    public static String timeFormat(String timedata, String format) {
        // Hyphenated input is returned unchanged, even when it does not match format.
        if (timedata.contains("-")) {
            return timedata;
        }
        return stamp2Time(timedata, format);
    }
}
