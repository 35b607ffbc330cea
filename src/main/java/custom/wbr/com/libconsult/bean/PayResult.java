/*
 * Copies the three known keys from the raw result map into fields. Other keys are ignored and
 * missing keys leave the field null.
 */
package custom.wbr.com.libconsult.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果 map: resultStatus (9000 为支付成功), result, memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // TextUtils.equals compares by content and accepts a null key, which simply matches none
        // of the three names.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Debug text with all three fields, including memo, which has no getter.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
