/*
 * Describes a parsed server response: raw text, result code, message, timestamp, success and
 * logout flags, plus access to the data as Gson elements or converted objects.
 */
package wbr.com.libbase.base.network;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface BaseResult {
    String getRaw();

    int getResultCode();

    String getResultMsg();

    long getTimestamp();

    boolean isSuccess();

    boolean isLogout();

    JsonElement getValueFromData(String key);

    <I> I convert(String key, Supplier<Type> type);

    <I> I convert(Supplier<Type> type);
}
