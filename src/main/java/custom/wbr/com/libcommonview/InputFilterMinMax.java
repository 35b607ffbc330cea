/*
 * Works out the text as it would read after the edit. It returns "" to reject the edit when that
 * text is not a number or is above max, and returns null to accept the edit unchanged.
 */
package custom.wbr.com.libcommonview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入框数值范围：输入后的数值超出 [min, max] 时本次输入无效。
 * 小数范围下，小于 min 的中间状态（如输入 0.5 途中的 “0”、“0.”）仍允许，交给提交时再校验。
 */
public class InputFilterMinMax implements InputFilter {

    private final float min;
    private final float max;
    private final boolean decimal;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
        this.decimal = false;
    }

    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
        this.decimal = true;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The result is the text before the changed range, plus the inserted characters, plus the
        // text after the changed range.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // An empty result is accepted so the user can clear the field; a lone "." is also accepted
        // in decimal mode.
        if (result.isEmpty() || (decimal && result.equals("."))) {
            return null;
        }
        float value;
        try {
            value = Float.parseFloat(result);
        } catch (NumberFormatException e) {
            return "";
        }
        if (value > max) {
            return "";
        }
        // Decimal mode accepts any value not above max. Integer mode also rejects values below
        // min: with min 10, typing 5 into an empty field gives 5 and is dropped.
        if (value >= min || decimal) {
            return null;
        }
        return "";
    }
}
