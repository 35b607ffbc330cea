/*
 * Static helpers for the device protocol and dates: an XOR checksum, a space-separated hex dump
 * for logs, two-digit padding, and date parts formatted with SimpleDateFormat in the default time
 * zone.
 */
package utils;

/**
 * 工具类
 */
public class ToolUtils {
    /**
     * @description 返回日期(yyyy-MM-dd)
     */
    public static String getTime(java.util.Date date) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "yyyy-MM-dd");
        return shortDateFormat.format(date);
    }


    /**
     * XORs the first paramLength bytes, so callers pass the checksum's index; c7 04 02 00 gives
     * c1. A length of zero returns 0, and a length past the array throws.
     */
    public static byte getXOR(byte[] datas, int paramLength) {
        byte temp = 0;
        for (int i = 0; i < paramLength; ++i)
            temp ^= datas[i];
        return temp;
    }

    public static String getYear(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "yyyy");
        return shortDateFormat.format(date);
    }

    public static String getMouth(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "MM");
        return shortDateFormat.format(date);
    }

    public static String getDay(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "dd");
        return shortDateFormat.format(date);
    }

    public static String getHours(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "HH");
        return shortDateFormat.format(date);
    }

    public static String getMin(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "mm");
        return shortDateFormat.format(date);
    }

    public static String getSec(java.util.Date date) {
        java.text.SimpleDateFormat shortDateFormat = new java.text.SimpleDateFormat(
                "ss");
        return shortDateFormat.format(date);
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex字符串
     */
    public static String bytes2Str(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制，以空格分隔
        int digital;
        for (byte aByte : bytes) {
            digital = aByte;

            // Adding 256 turns a negative byte into its 0 to 255 value, so (byte) 0xc7, read as
            // -57, prints as c7. Values below 16 print as one digit, and every byte is followed by
            // a space.
            if (digital < 0) {
                digital += 256;
            }
            md5str.append(Integer.toHexString(digital)).append(" ");
        }
        return md5str.toString();
    }

    /**
     * 检查时间格式
     */
    public static String checkFormat(String data) {
        // Only one-character strings are padded, so 5 becomes 05; longer strings pass through
        // unchanged.
        if (data.length() == 1) {
            return "0" + data;
        }
        return data;
    }
}
