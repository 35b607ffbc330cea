/*
 * Caches two Retrofit instances, one per server base address, and builds JSON request bodies. Both
 * getters hold the class lock. Each rebuilds its instance through CommonHttpParam only when the
 * current address from SpfUser differs from the cached one. The getRequestBody overloads all end
 * in one UTF-8 JSON body.
 */
package custom.wbr.com.libnewwork;

import android.content.Context;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.utils.GsonUtils;

/**
 * Retrofit 的入口和 json 请求体
 */
public class HttpUtils {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    private static Retrofit sRetrofit;
    private static Retrofit sLoginRetrofit;

    private HttpUtils() {
    }

    /**
     * 患者端接口(SpfUser.getBaseUrl())
     * 同一个地址复用同一个实例, 地址变了(切换环境)才重新创建
     */
    public static synchronized Retrofit getRetrofit(Context context) {
        String baseUrl = SpfUser.getBaseUrl();
        // The check is on the text form of Retrofit's base URL, so the SpfUser string must match
        // it exactly or a new instance is built each call.
        if (sRetrofit == null || !baseUrl.equals(sRetrofit.baseUrl().toString())) {
            sRetrofit = new CommonHttpParam().HttpParam(baseUrl);
        }
        return sRetrofit;
    }

    /**
     * 医生端接口(SpfUser.getDoctorUrl()), 登录和用户资料(user/...)在这里
     */
    public static synchronized Retrofit getLoginRetrofit(Context context) {
        String baseUrl = SpfUser.getDoctorUrl();
        // Kept apart from sRetrofit, so switching one address never rebuilds the other.
        if (sLoginRetrofit == null || !baseUrl.equals(sLoginRetrofit.baseUrl().toString())) {
            sLoginRetrofit = new CommonHttpParam().HttpParam(baseUrl);
        }
        return sLoginRetrofit;
    }

    public static RequestBody getRequestBody(Map<String, Object> map) {
        return getRequestBody(GsonUtils.toJson(map));
    }

    /**
     * 把对象转成 json 请求体
     */
    public static RequestBody getRequestBody(Object object) {
        // Strings never reach this overload because the String one is more specific. A JSON string
        // is therefore sent as is, not serialized again into a quoted literal.
        return getRequestBody(GsonUtils.toJson(object));
    }

    public static RequestBody getRequestBody(String json) {
        // The charset in the media type makes RequestBody encode the text as UTF-8.
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }
}
