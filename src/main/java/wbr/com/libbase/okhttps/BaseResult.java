/*
 * Reads the server's response envelope. Typed lookups of data fields fall back to a default, and
 * the two default methods route int and long lookups through the Number overload.
 */
package wbr.com.libbase.okhttps;

import java.lang.reflect.Type;

/**
 * 服务器返回结果, 信封格式 {code, msg, timestamp, data}
 * code 1 成功, code 2 已登出, 其他为错误
 */
public interface BaseResult {

    /**
     * 把 data 里 key 对应的值转成 type, 失败返回 null
     */
    <I> I convert(String key, Type type);

    /**
     * 把整个 data 转成 type, 失败返回 null
     */
    <I> I convert(Type type);

    /**
     * 原始的返回内容, 请求失败时为 null
     */
    String getRaw();

    /**
     * data.lastSync
     */
    String getLastSync();

    int getResultCode();

    String getResultMsg();

    long getTimestamp();

    /**
     * data 里 key 对应的字符串, 没有时返回 ""
     */
    String getValueFromData(String key);

    Boolean getValueFromData(String key, Boolean defValue);

    Number getValueFromData(String key, Number defValue);

    /**
     * int 默认值的取值, 例如 getValueFromData("page", 0)
     */
    default int getValueFromData(String key, int defValue) {
        // Casting to Number selects the abstract Number overload, not this method. A null result
        // gives defValue, and a fraction is cut by intValue, so 2.7 becomes 2.
        Number value = getValueFromData(key, (Number) Integer.valueOf(defValue));
        return value == null ? defValue : value.intValue();
    }

    /**
     * long 默认值的取值, 例如 getValueFromData("userId", 0L)
     */
    default long getValueFromData(String key, long defValue) {
        // Same route for long. A value of 3.0 returns 3, and a missing value returns defValue.
        Number value = getValueFromData(key, (Number) Long.valueOf(defValue));
        return value == null ? defValue : value.longValue();
    }

    boolean isLogout();

    boolean isSuccess();

    boolean isError();

    boolean isConnectError();
}
