/*
 * Assembles a GET request. Parameters are collected as strings and appended to the URL, and
 * headers are set. The built Request then goes to RequestManagerImpl together with the client, the
 * tag and a log tag derived from a generated id.
 */
package wbr.com.libbase.okhttps.impl;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import wbr.com.libbase.okhttps.builder.OkBaseBuilder;
import wbr.com.libbase.okhttps.builder.RequestBuilder;
import wbr.com.libbase.okhttps.manager.RequestManager;

public class OkGetBuilder extends OkBaseBuilder implements RequestBuilder<OkGetBuilder> {


    public OkGetBuilder() {
        super(null);
    }

    @Override
    public OkGetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkGetBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public OkGetBuilder params(Map<String, ?> params) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Each entry goes through params(key, value), so the same type filter applies.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public OkGetBuilder params(String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Only String, Number and Boolean values are kept, as strings. Null and every other type
        // are dropped without notice.
        if (value instanceof String
                || value instanceof Number
                || value instanceof Boolean) {
            this.params.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * isTake is unboxed, so null throws NullPointerException. The map is created even when isTake
     * is false, which still sends build through appendParams.
     */
    public OkGetBuilder paramsTakeIf(Boolean isTake, String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        if (isTake) {
            return params(key, value);
        }
        return this;
    }

    public OkGetBuilder headers(Map<String, String> headers) {
        // Replaces any earlier header map instead of merging with it.
        this.headers = headers;
        return this;
    }

    @Override
    public RequestManager build() {
        // Log报错显示
        String id = generateId();
        // Defaulting to the id gives every request a non-empty tag, so the tag check below always
        // passes.
        if (TextUtils.isEmpty(tag)) {
            tag = id;
        }
        String logTag = ">>>" + id;
        if (this.params != null) {
            String urlBuilder = appendParams(url, this.params);
            mBuilder.url(urlBuilder);
        } else {
            mBuilder.url(url);
        }
        if (!TextUtils.isEmpty(tag)) {
            mBuilder.tag(tag);
        }

        if (this.headers != null) {
            Headers header = appendHeaders(this.headers);
            if (header != null) {
                mBuilder.headers(header);
            }
        }
        okHttpRequest = mBuilder.build();
        return new RequestManagerImpl(okHttpClient, okHttpRequest, tag, url, logTag, mDelivery);
    }
}
