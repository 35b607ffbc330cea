/*
 * Assembles a multipart/form-data upload on a copy of the shared client. Text params become form
 * fields, and each file pair becomes a file part with a guessed content type. The finished body
 * and the headers are then passed to RequestUploadManagerImpl along with the tag and url.
 */
package wbr.com.libbase.okhttps.impl;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.builder.OkBaseBuilder;
import wbr.com.libbase.okhttps.builder.RequestUploadBuilder;
import wbr.com.libbase.okhttps.manager.RequestUploadManager;

public class OkUploadBuilder extends OkBaseBuilder implements RequestUploadBuilder<OkUploadBuilder> {


    /**
     * Pairs of form field name and file. The varargs array is stored as passed, so any later
     * change the caller makes to that array shows up at build.
     */
    private Pair<String, File>[] files;

    public OkUploadBuilder() {
        // Upload timeouts are 8 s connect, 10 s read and 30 s write. They are set on a copy, so
        // the shared client is untouched.
        super(OkNet.getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build());
    }

    @Override
    public RequestUploadManager build() {
        // Log报错显示
        String id = generateId();
        // Every request gets a non-empty tag, falling back to the generated id that also forms the
        // log tag.
        if (TextUtils.isEmpty(tag)) {
            tag = id;
        }
        String logTag = ">>>" + id;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Multipart params
        if (this.params != null && !this.params.isEmpty()) {
            // Text fields are added before the file parts, so they come first in the body.
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }


        // Null file entries are skipped. With no params and no files the builder has no parts, and
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException.
        addFiles(builder);

        MultipartBody requestBody = builder.build();
        // Headers are passed to the manager separately, not inside the multipart body.
        return new RequestUploadManagerImpl(okHttpClient, requestBody, appendHeaders(headers), tag, url, logTag, mDelivery);

    }

    @Override
    @SafeVarargs
    public final OkUploadBuilder files(Pair<String, File>... files) {
        this.files = files;
        return this;
    }

    public OkUploadBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public OkUploadBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkUploadBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public OkUploadBuilder params(Map<String, ?> params) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public OkUploadBuilder params(String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Same filter as the GET builder: String, Number and Boolean values are stored as strings,
        // while Character, null and other types are dropped.
        if (value instanceof String
                || value instanceof Number
                || value instanceof Boolean) {
            this.params.put(key, String.valueOf(value));
        }
        return this;
    }

    public OkUploadBuilder paramsTakeIf(Boolean isTake, String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        if (isTake) {
            return params(key, value);
        }
        return this;
    }

    private void addFiles(MultipartBody.Builder builder) {
        if (files != null) {
            RequestBody fileBody;
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null) {
                    continue;
                }
                Pair<String, File> fileInfo = files[i];
                String fileKeyName = fileInfo.first;
                File file = fileInfo.second;
                // Only the file's last path segment is sent as the filename. For example,
                // Pair("avatar", new File(dir, "photo.jpg")) yields name="avatar";
                // filename="photo.jpg".
                String fileName = file.getName();
                // The body reads the file when the request is written, so the file must still
                // exist and be readable at that point.
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
                builder.addPart(Headers.of("Content-Disposition",
                        "form-data; name=\"" + fileKeyName
                                + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }
    }

    private String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
        // Unknown extensions fall back to the generic binary type.
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}
