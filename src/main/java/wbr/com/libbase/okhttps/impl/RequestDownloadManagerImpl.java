/*
 * Runs one download asynchronously and posts all listener callbacks through the Handler. A set
 * held by the OkNet singleton, keyed by tag or by URL when the tag is empty, blocks a second
 * enqueue of the same key until the first one finishes. In resume mode a Range header is sent from
 * the local file size, and the body is appended when the server answers 206.
 */
package wbr.com.libbase.okhttps.impl;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.manager.RequestDownloadManager;
import wbr.com.libbase.okhttps.okcallback.OnDownloadListener;

public class RequestDownloadManagerImpl implements RequestDownloadManager {


    private final OkHttpClient okHttpClient;
    private final Request.Builder mBuilder;
    private final String tag;
    private final String url;
    private final String path;
    private final String logTag;
    private final boolean resume;
    private final Handler mDelivery;
    /**
     * Local file size at enqueue time. It stays 0 without resume or when no file exists, and the
     * complete-file check also reads it.
     */
    long currentLength;


    public RequestDownloadManagerImpl(OkHttpClient okHttpClient, Request.Builder mBuilder, String tag, String url, String path,
                                      String logTag, boolean resume, Handler mDelivery) {
        this.okHttpClient = okHttpClient;
        this.mBuilder = mBuilder;
        this.tag = tag;
        this.url = url;
        this.path = path;
        this.logTag = logTag;
        this.resume = resume;
        this.mDelivery = mDelivery;
    }

    @Override
    public void enqueue(OnDownloadListener listener) {
        if (!TextUtils.isEmpty(this.tag)) {
            // A duplicate key returns silently, so that caller's listener is never called.
            if (OkNet.getInstance().getOnesTag().contains(this.tag)) {
                return;
            }
            OkNet.getInstance().getOnesTag().add(this.tag);
        } else {
            if (OkNet.getInstance().getOnesTag().contains(this.url)) {
                return;
            }
            OkNet.getInstance().getOnesTag().add(this.url);
        }
        if (resume) {
            File destFile = new File(path);
            if (destFile.exists()) {//断点续传将已经现在的内容添加入header
                currentLength = destFile.length();
                // For example, 400 bytes on disk sends "bytes=400-", asking the server for the
                // rest.
                mBuilder.header("RANGE", "bytes=" + currentLength + "-");
            }
        }
        Request request = mBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The key is freed first, so a retry started from inside the listener is not
                // blocked as a duplicate.
                removeOnceTag();
                mDelivery.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                removeOnceTag();
                InputStream is = null;
                byte[] buf = new byte[1024];
                long sum = 0;
                FileOutputStream fos = null;

                File file = new File(path);
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    is = response.body().byteStream();
                    // The status is checked after the stream is opened. A failed status is
                    // reported as an IOException carrying the code, and no file data is written.
                    if (!response.isSuccessful()) {
                        IOException error = new IOException("HTTP " + response.code());
                        mDelivery.post(() -> listener.onDownloadFailed(error));
                        return;
                    }
                    // A 206 counts as partial only when resume was requested; otherwise the body
                    // is written from the start.
                    boolean partial = resume && response.code() == 206;
                    // When the server sends the full file and its length equals the local size, the
                    // download is treated as complete without writing anything.
                    if (response.code() != 206 && currentLength == response.body().contentLength()) {//假如已经下载过
                        mDelivery.post(() -> listener.onDownloadSuccess(file));
                        return;
                    }
                    // Example: with 400 bytes local and a 206 carrying 600 bytes of content,
                    // length is 1000. sum starts at 400, and after a 100-byte read progress is
                    // (int)(500/1000*100) = 50.
                    long length;
                    if (partial) {//断点续传,总长度需要变为当前内容长度+Header已有内容长度
                        length = response.body().contentLength() + currentLength;
                    } else {
                        length = response.body().contentLength();
                    }

                    // Append mode is used only when the server returns the requested range;
                    // otherwise the file is truncated.
                    fos = partial ? new FileOutputStream(file, true) : new FileOutputStream(file);
                    sum = partial ? currentLength : sum;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Copied because the lambda needs an effectively final value. One progress
                        // post goes out per buffer of up to 1024 bytes.
                        long finalSum = sum;
                        mDelivery.post(() -> listener.onProgress((int) (finalSum * 1.0f / length * 100), finalSum, length));
                    }
                    fos.flush();
                    mDelivery.post(() -> listener.onDownloadSuccess(file));
                } catch (Exception e) {
                    // Covers failures while opening, reading and writing; the streams are closed
                    // below in either case.
                    mDelivery.post(() -> listener.onDownloadFailed(e));
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Mirrors the key choice in enqueue. The fields are final, so the key removed is the same one
     * that was added.
     */
    public void removeOnceTag() {
        if (!TextUtils.isEmpty(this.tag)) {
            OkNet.getInstance().getOnesTag().remove(this.tag);
        } else {
            OkNet.getInstance().getOnesTag().remove(this.url);
        }
    }
}
