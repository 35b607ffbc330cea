/*
 * Wraps one raw JSON response body and reads fields from it on demand. Each getter parses the
 * string again, so nothing is cached. Parse and shape failures inside the getters are caught,
 * printed and turned into a default value. The expected shape is an object with code, msg,
 * timestamp and a data object. isSuccess, isLogout and isError are all derived from the code.
 */
package wbr.com.libbase.okhttps.impl;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Locale;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.utils.GsonUtils;

public class BaseResultImpl implements BaseResult {
    /**
     * Null means the request failed before any body arrived, and each reader checks for it first.
     */
    private final String raw;
    /**
     * Returned by getResultMsg when the body is null or has no usable message.
     */
    private final String errorMsg;

    public BaseResultImpl(String raw, String msg) {
        this.raw = raw;
        this.errorMsg = msg;
    }

    @Override
    public <I> I convert(String key, Type type) {
        if (this.raw == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(this.raw).getAsJsonObject();
            if (json.has("data")) {
                JsonObject jsonData = json.get("data").getAsJsonObject();
                if (jsonData.has(key)) {
                    JsonElement jsonObject = jsonData.get(key);
                    if (jsonObject != null) {
                        return GsonUtils.fromJson(jsonObject.toString(), type);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <I> I convert(Type type) {
        if (this.raw == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(this.raw).getAsJsonObject();
            if (json.has("data")) {
                JsonObject jsonData = json.getAsJsonObject();
                JsonElement jsonObject = jsonData.get("data");
                if (jsonObject != null) {
                    return GsonUtils.fromJson(jsonObject.toString(), type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getRaw() {
        return this.raw;
    }

    @Override
    public String getLastSync() {
        return getValueFromData("lastSync");
    }

    @Override
    public int getResultCode() {
        if (this.raw == null) {
            return -99;
        }
        try {
            JsonObject json = JsonParser.parseString(this.raw).getAsJsonObject();
            if (json.has("code")) {
                return json.get("code").getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getResultMsg() {
        if (this.raw == null) {
            return errorMsg;
        }
        try {
            JsonObject json = JsonParser.parseString(this.raw).getAsJsonObject();
            if (json.has("msg")) {
                return json.get("msg").getAsString();
            } else if (json.has("status") || json.has("error")) {
                return json.get("status").getAsInt() + "," + json.get("error").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorMsg;
    }

    @Override
    public long getTimestamp() {
        if (this.raw == null) {
            return 0;
        }
        try {
            return JsonParser.parseString(this.raw)
                    .getAsJsonObject().get("timestamp")
                    .getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getValueFromData(String key) {
        if (this.raw == null) {
            return "";
        }
        try {
            return JsonParser.parseString(this.raw).getAsJsonObject()
                    .get("data").getAsJsonObject().get(key).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean isLogout() {
        return this.getResultCode() == 2;
    }

    @Override
    public boolean isSuccess() {
        return getResultCode() == 1;
    }

    @Override
    public boolean isError() {
        // Any code other than 1 or 2 counts as an error, including -99 for a null body and 0 for
        // an unparsable one.
        return !isSuccess() && !isLogout();
    }

    @Override
    public boolean isConnectError() {
        // This relies on getResultMsg never returning null, which holds only while errorMsg is
        // non-null.
        // OkHttp 3.14 says "Failed to connect to ...", so the case is ignored.
        return getResultMsg().toLowerCase(Locale.ROOT).startsWith("failed to connect to") || getResultMsg().startsWith("请求超时");
    }

    @Override
    public Boolean getValueFromData(String key, Boolean defValue) {
        if (TextUtils.isEmpty(raw)) {
            return defValue;
        }
        try {
            return JsonParser.parseString(this.raw).getAsJsonObject()
                    .get("data").getAsJsonObject().get(key).getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    @Override
    public Number getValueFromData(String key, Number defValue) {
        if (TextUtils.isEmpty(raw)) {
            return defValue;
        }
        try {
            return JsonParser.parseString(this.raw).getAsJsonObject()
                    .get("data").getAsJsonObject().get(key).getAsNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
