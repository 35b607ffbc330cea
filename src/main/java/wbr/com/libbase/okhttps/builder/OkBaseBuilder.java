/*
 * Holds the request state that the post, upload and download builders share: the client, a
 * Request.Builder, a main-thread Handler and the url, tag, header, parameter and json fields.
 * Subclasses fill these fields and use the helper methods to put the Request together. The helpers
 * depend only on their arguments.
 */
package wbr.com.libbase.okhttps.builder;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wbr.com.libbase.okhttps.OkNet;

/**
 * 各种请求构建的公共部分
 */
public abstract class OkBaseBuilder {

    protected final OkHttpClient okHttpClient;
    protected final Request.Builder mBuilder = new Request.Builder();
    protected Request okHttpRequest;
    /**
     * 回调都投递到主线程
     */
    protected final Handler mDelivery = new Handler(Looper.getMainLooper());

    protected String url;
    protected String tag;
    protected Map<String, String> headers;
    /**
     * 表单参数(post 表单, get 的 query, 上传的文本字段)
     */
    protected Map<String, String> params;
    /**
     * upJson(key, value) 收集的参数, build 时转成 json
     */
    protected Map<String, Object> jsonParams;
    protected String json;

    /**
     * okHttpClient 为 null 时用 OkNet 的全局 client
     */
    public OkBaseBuilder(OkHttpClient okHttpClient) {
        // With null, the global client is used, so its interceptor and dispatcher, which
        // cancelOkhttpTag walks, apply here too.
        this.okHttpClient = okHttpClient != null ? okHttpClient : OkNet.getInstance().getOkHttpClient();
    }

    /**
     * 每个请求唯一的 id; 没有 tag 时当作 tag, 不会和调用方自己的 tag(如课程 id)重复
     */
    protected String generateId() {
        // A random UUID, so every call returns a new id.
        return UUID.randomUUID().toString();
    }

    /**
     * 把参数拼到 url 后面, 例如 ("http://a/b", {k=v}) 得到 "http://a/b?k=v"
     */
    protected String appendParams(String url, Map<String, String> params) {
        // Without parameters, the url comes back unchanged, and a null url stays null.
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Keys and values are form-encoded, with a space written as '+'. Pairs follow the
            // map's iteration order.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    protected Headers appendHeaders(Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with a null key or value are left out.
                if (entry.getKey() != null && entry.getValue() != null) {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return headerBuilder.build();
    }

    protected void addParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
    }

    private static String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the fallback that returns the raw value
            // is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
