/*
 * A thin static facade: each method passes its argument unchanged to the method of the same name
 * in wbr.com.libbase.TelCheck and returns its result, so all behaviour, exceptions included, comes
 * from that class.
 */
package utils;

import java.text.ParseException;

public class TelCheck {
    public static int getCurrentAgeByBirthdate(String birthdate) throws ParseException, Exception {
        return wbr.com.libbase.TelCheck.getCurrentAgeByBirthdate(birthdate);
    }

    public static Long getTime(String s) {
        return wbr.com.libbase.TelCheck.getTime(s);
    }

    /**
     * 返回long 类型的时间串
     */
    public static Long getTimeToLong(String date) {
        return wbr.com.libbase.TelCheck.getTimeToLong(date);
    }

    /**
     * 时间格式化
     */
    public static String timeFormat(String response, String style) {
        return wbr.com.libbase.TelCheck.timeFormat(response, style);
    }
}
