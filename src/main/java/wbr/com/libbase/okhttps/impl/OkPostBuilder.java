/*
 * Assembles a POST request whose body is either a form or JSON. params fills a form map, while
 * upJson fills a JSON map or sets a ready string. build checks that exactly one kind was chosen
 * with validParams, then creates the body and passes the Request to RequestManagerImpl.
 */
package wbr.com.libbase.okhttps.impl;

import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import wbr.com.libbase.okhttps.builder.OkBaseBuilder;
import wbr.com.libbase.okhttps.builder.RequestBuilder;
import wbr.com.libbase.okhttps.manager.RequestManager;
import wbr.com.libbase.okhttps.utils.GsonUtils;

public class OkPostBuilder extends OkBaseBuilder implements RequestBuilder<OkPostBuilder> {


    /**
     * Used for every JSON body; form bodies get their content type from FormBody.
     */
    private final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    public OkPostBuilder() {
        super(null);
    }

    @Override
    public OkPostBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkPostBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public OkPostBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public OkPostBuilder params(Map<String, ?> params) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public OkPostBuilder params(String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Character is accepted here, unlike in the GET and upload builders. Other types and null
        // are skipped without notice.
        if (value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Character) {
            this.params.put(key, String.valueOf(value));
        }
        return this;
    }

    public OkPostBuilder paramsTakeIf(Boolean isTake, String key, Object value) {
        // The map is created even when isTake is false. An empty map still counts as a form body
        // in validParams, so a later upJson call makes build throw.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        if (isTake) {
            return params(key, value);
        }
        return this;
    }

    public OkPostBuilder upJson(String key, Object value) {
        if (this.jsonParams == null) {
            this.jsonParams = new HashMap<>();
        }
        // Values are stored as objects and serialized by Gson at build time, so nested maps or
        // beans are allowed.
        this.jsonParams.put(key, value);
        return this;
    }

    public OkPostBuilder upJson(Map<String, ?> params) {
        if (this.jsonParams == null) {
            this.jsonParams = new HashMap<>();
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();

            upJson(entry.getKey(), value);
        }
        return this;
    }

    public OkPostBuilder upJson(Object src, Type type) {
        // A JSON string set here or by upJson(String) takes precedence over the keyed map at
        // build, and the map is then ignored.
        this.json = GsonUtils.toJson(src, type);
        return this;
    }

    public OkPostBuilder upJsonTakeIf(Boolean isTake, String key, Object value) {
        // As with paramsTakeIf, the JSON map exists afterwards even when nothing was added, so
        // build takes the JSON branch.
        if (this.jsonParams == null) {
            this.jsonParams = new HashMap<>();
        }
        if (isTake) {
            return upJson(key, value);
        }
        return this;
    }

    public OkPostBuilder upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    public RequestManager build() {
        // Log报错显示
        String id = generateId();
        if (TextUtils.isEmpty(tag)) {
            tag = id;
        }
        String logTag = ">>>" + id;
        // A fresh Request.Builder is used here, not the inherited mBuilder.
        Request.Builder requestBuilder = new Request.Builder();
        validParams();
        requestBuilder.url(url);
        if (!TextUtils.isEmpty(tag)) {
            requestBuilder.tag(tag);
        }

        if (headers != null) {
            requestBuilder.headers(appendHeaders(headers));
        }

        RequestBody body;
        if (this.params != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            addParams(formBuilder, this.params);
            body = formBuilder.build();
        } else {
            // Reaching this branch means params is null, so validParams has ensured that json or
            // jsonParams is set. The map is serialized only when no string was given.
            if (this.json == null && this.jsonParams != null)
                this.json = GsonUtils.toJson(jsonParams);
            body = RequestBody.create(MEDIA_TYPE_JSON, this.json);
        }
        requestBuilder.post(body);
        okHttpRequest = requestBuilder.build();
        return new RequestManagerImpl(okHttpClient, okHttpRequest, tag, url, logTag, mDelivery);
    }

    protected void validParams() {
        int countParam = 0;
        if (this.params != null) {
            countParam++;
        }
        if (this.json != null || jsonParams != null) {
            countParam++;
        }
        // Form only gives a count of 1 and passes. Form plus JSON gives 2 and neither gives 0;
        // both throw before any body is built.
        if (countParam != 1) {
            throw new IllegalArgumentException("the params(json or form) must has one and only one .");
        }
    }
}
