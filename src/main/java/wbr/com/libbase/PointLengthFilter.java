/*
 * Limits how many digits can be typed before and after the decimal point in a text field. Android
 * calls filter for each edit: returning null keeps the inserted text, "" rejects it, and a shorter
 * CharSequence replaces it. The current text is split on the dot, and the integer or decimal limit
 * is applied depending on where the cursor is. Multi-character input such as a paste takes a
 * separate path.
 */
package wbr.com.libbase;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 自定义 EditText-输入过滤器
 *
 * 注意事项：
 *      1：默认是小数
 *      2：整数位数限制
 *      3：小数位数限制
 */
public class PointLengthFilter implements InputFilter {
    /**
     * 整数位数
     */
    private int integerDigits;
    /**
     * 小数位数
     */
    private int decimalDigits;
    /**
     * 数字总位数
     */
    private int totalDigits;

    public PointLengthFilter(int integerDigits, int decimalDigits, int totalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
        this.totalDigits = totalDigits;
    }

    /**
     * source		输入的文字
     * start		输入-0，删除-0
     * end			输入-文字长度，删除-0
     * dest			原先显示的内容
     * dstart		输入-原光标位置，删除-光标删除结束位置
     * dend			输入-原光标位置，删除-光标删除开始位置
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // 删除等特殊字符，直接返回
        if ("".equals(source.toString())) {
            // Deletions arrive with an empty source and are always allowed.
            return null;
        }
        String dTemp = dest.toString();
        // split drops trailing empty parts, so "12." gives one part and "12.5" gives two. A lone
        // "." gives none, and any count other than one or two falls through and accepts the input
        // unchanged.
        String[] splitArray = dTemp.split("\\.");
        if (splitArray.length == 2) {    // 原字符串
            String dValue = splitArray[1];
            if (dstart <= dTemp.indexOf(".")) { // 点之前位置时
                //整数位数
                if (splitArray[0].length() >= integerDigits) {
                    return "";
                }
                if (splitArray[0].length() + source.length() >= integerDigits) {
                    // Keeps only what fits: with integerDigits 5 and "123.4", inserting "456"
                    // before the dot returns "45".
                    return source.subSequence(0, integerDigits - splitArray[0].length());
                }
            } else {
                int dotValue = decimalDigits;
                int vl = dValue.length();
                //小数位数(距离最右端的位数)--已经到位、超过位了
                if (vl >= dotValue) {
                    return "";
                }
                //小数位数--已经到位、超过位了
                if (vl + source.length() >= dotValue) {
                    // Same cut for the decimal part: with decimalDigits 2 and "1.2", inserting
                    // "34" after the dot returns "3".
                    return source.subSequence(0, dotValue - vl);
                }
            }
        } else if (splitArray.length == 1) {
            // When the text already ends with a dot, totalDigits replaces integerDigits as the
            // limit for the rest of this branch.
            int integerDigits = this.integerDigits;
            if (dTemp.contains(".")) {
                //有小数点位数
                integerDigits = this.totalDigits;
            }
            String dValue = source.toString();
            if (dValue.length() > 1) {
                String[] sourceArray = dValue.split("\\.");
                if (sourceArray.length == 2) {
                    if (dstart == dest.length()) { // 光标在末尾时
                        // 整数部分-若超过长度，则需要加入小数点
                        String temp = "";
                        if (sourceArray[0].length() + dest.length() > integerDigits) {   // 整数部分-若超过长度
                            // The limit is checked against the whole length of dest. Example:
                            // integerDigits 5, decimalDigits 2 and dest "12"; pasting "3456.789"
                            // at the end returns "345.78".
                            temp += sourceArray[0].subSequence(0, integerDigits - dest.length());
                        } else {    // 整数部分-若未超过长度
                            temp += sourceArray[0];
                        }

                        // 小数部分-若超过长度，则截取填充
                        if (sourceArray[1].length() > decimalDigits) {   // 小数部分-若超过长度
                            temp += "." + sourceArray[1].substring(0, decimalDigits);
                        } else {    // 小数部分-若未超过长度
                            temp += "." + sourceArray[1];
                        }
                        return temp;
                    }
                    // 整数部分-若超过长度，则需要加入小数点
                    String temp = "";
                    if (sourceArray[0].length() + dest.length() > integerDigits) {
                        temp += sourceArray[0].subSequence(0, integerDigits - dest.length());
                    } else {
                        temp += sourceArray[0];
                    }

                    // When the cursor is not at the end, the decimal part of the pasted text is
                    // dropped and only the clipped integer part is inserted.
                    return temp;
                } else if (sourceArray.length == 1) {
                    // 连同dest的字符长度不可超过整数位数
                    if (source.length() + dest.length() > integerDigits) {
                        return source.subSequence(0, integerDigits - dest.length());
                    }
                }
            }

            // 整数位数已满
            if (splitArray[0].length() >= integerDigits) {
                // A lone dot is still let through when the integer part is full, so the user can
                // go on to type decimals.
                if (!".".equals(source.toString())) { // 整数位数已满，且不为点，则不允许输入
                    return "";
                }
            }
        }
        return null;
    }
}
