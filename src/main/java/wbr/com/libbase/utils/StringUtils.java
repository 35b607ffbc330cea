/*
 * Tests strings for being null or blank by two different blank rules.
 */
package wbr.com.libbase.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    /**
     * null 或只含空白字符（含空串）
     */
    public static boolean isSpace(final String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null，或 trim() 后为空串
     */
    public static boolean isTrimEmpty(final String s) {
        // trim drops only chars up to U+0020, while isWhitespace follows Unicode, so U+3000 alone
        // counts as space for isSpace but not as trim-empty here.
        return s == null || s.trim().length() == 0;
    }
}
