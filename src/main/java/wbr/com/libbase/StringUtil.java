/*
 * One static converter that edits a copy of the string's characters in place and returns a new
 * string. Null input returns null.
 */
package wbr.com.libbase;

/**
 * 字符串处理
 */
public class StringUtil {

    /**
     * 全角转半角（DBC）：全角空格变普通空格，全角ASCII字符（！到～）变对应的半角字符，其余不变。
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width and ASCII forms are a fixed 0xFEE0 apart. For example, U+FF21 minus
                // 0xFEE0 is 0x41, the letter A.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }
}
