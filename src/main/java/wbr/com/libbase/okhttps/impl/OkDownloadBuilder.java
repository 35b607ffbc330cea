/*
 * Configures a download on a copy of the shared OkHttp client with its own timeouts. It then hands
 * the unbuilt Request.Builder to RequestDownloadManagerImpl, which adds any Range header and
 * builds the request at enqueue time.
 */
package wbr.com.libbase.okhttps.impl;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.builder.OkBaseBuilder;
import wbr.com.libbase.okhttps.builder.RequestDownloadBuilder;
import wbr.com.libbase.okhttps.manager.RequestDownloadManager;

public class OkDownloadBuilder extends OkBaseBuilder implements RequestDownloadBuilder<OkDownloadBuilder> {


    private boolean resume;
    private String path;

    public OkDownloadBuilder() {
        // The 8 s connect and 30 s read/write timeouts apply only to this copy; the shared client
        // keeps its own settings.
        super(OkNet.getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build());
    }

    @Override
    public RequestDownloadManager build() {
        // Log报错显示
        String id = generateId();
        // The tag is not defaulted to the id here, so with an empty tag the manager de-duplicates
        // by URL instead.
        String logTag = ">>>" + id;
        mBuilder.url(url);
        if (!TextUtils.isEmpty(tag)) {
            mBuilder.tag(tag);
        }
        // Forces a network fetch so that a cached response never stands in for the file bytes.
        mBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        return new RequestDownloadManagerImpl(okHttpClient, mBuilder, tag, url, path, logTag, resume, mDelivery);
    }

    @Override
    public OkDownloadBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkDownloadBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public OkDownloadBuilder path(String destFileDir, String destFileName) {
        this.path = new File(destFileDir, destFileName).getAbsolutePath();
        return this;
    }

    @Override
    public OkDownloadBuilder path(String path) {
        this.path = path;
        return this;
    }

    @Override
    public OkDownloadBuilder resume(boolean resume) {
        this.resume = resume;
        return this;
    }
}
