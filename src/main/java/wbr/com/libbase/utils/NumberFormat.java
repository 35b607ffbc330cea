/*
 * Formats a BigDecimal with exactly two decimals.
 */
package wbr.com.libbase.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字显示格式
 */
public class NumberFormat {

    /**
     * 保留两位小数（四舍五入），如 3.456 -> "3.46"，0.2 -> "0.20"
     */
    public static String formatToNumber(BigDecimal number) {
        // Chinese-locale symbols keep '.' as the separator whatever the device locale. HALF_UP
        // makes 2.345 give "2.35", where the default HALF_EVEN gives "2.34".
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
