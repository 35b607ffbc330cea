/*
 * Posts a RequestBody to url with the given headers, wrapping it in CountingRequestBody so the
 * bytes written can be observed. A fresh Request is built on every call and tagged with tag when
 * it is non-empty. The synchronous path ignores progress and returns a BaseResultImpl. The
 * asynchronous path deduplicates by tag or url in the same OkNet collection that
 * RequestManagerImpl uses, so an upload and an ordinary request with the same key block each
 * other; it then posts onBefore, each progress update and the delayed outcome through the Handler.
 */
package wbr.com.libbase.okhttps.impl;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.manager.RequestUploadManager;
import wbr.com.libbase.okhttps.okcallback.ResultCall;
import wbr.com.libbase.okhttps.request.CountingRequestBody;

/**
 * 上传文件的类
 */
public class RequestUploadManagerImpl implements RequestUploadManager {
    private final OkHttpClient okHttpClient;
    private final RequestBody requestBody;
    private final Headers headers;

    private final String tag;
    private final String url;
    private final String logTag;

    private final String network_unknown = "网络不可用,请检查网络";
    private final String network_overtime = "请求超时,请稍后再试";
    private final String server_error = "服务器异常,请稍后再试";

    private final Handler mDelivery;

    public RequestUploadManagerImpl(OkHttpClient okHttpClient, RequestBody requestBody, Headers headers, String tag, String url, String logTag, Handler mDelivery) {
        this.okHttpClient = okHttpClient;
        this.requestBody = requestBody;
        this.headers = headers;

        this.tag = tag;
        this.url = url;
        this.logTag = logTag;
        this.mDelivery = mDelivery;
    }

    /**
     * 同步请求
     */
    @Override
    public BaseResult executeBaseResult() {
        // Built here rather than in the constructor, so each call gets its own CountingRequestBody
        // around the shared requestBody.
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.headers(headers);
        if (!TextUtils.isEmpty(tag)) {
            // Attaches the tag to the OkHttp Request, where it can be read back from the call.
            builder.tag(tag);
        }

        // 同步请求不回调上传进度
        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
                }
        );
        builder.post(countingRequestBody);
        Request request = builder.build();

        // Same result rules as the plain request: a null result on IOException or a missing body,
        // a message from the reason phrase, the exception text or an empty string, and no
        // status-code check.
        String result = null;
        String message = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody rspBody = response.body();

            if (rspBody != null) {
                result = rspBody.string();
            }
            message = response.message();
        } catch (IOException e) {
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            e.printStackTrace();
        }
        return new BaseResultImpl(result, message);
    }


    /**
     * 异步请求
     */
    @Override
    public void enqueue(final ResultCall resultCall) {

        // The key check happens before anything is built or posted, so a duplicate upload returns
        // silently with no callbacks.
        if (!TextUtils.isEmpty(tag)) {
            if (OkNet.getInstance().getOnesTag().contains(tag)) {
                return;
            }
            OkNet.getInstance().getOnesTag().add(tag);
        } else {
            if (OkNet.getInstance().getOnesTag().contains(url)) {
                return;
            }
            OkNet.getInstance().getOnesTag().add(url);
        }

        mDelivery.post(resultCall::onBefore);


        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.headers(headers);
        if (!TextUtils.isEmpty(tag)) {
            builder.tag(tag);
        }

        CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> mDelivery.post(() -> {
                    // Progress is the float fraction of bytes written, for example 512 of 2048
                    // gives 0.25; this is float division, so a zero contentLength gives NaN or
                    // infinity instead of an exception.
                    resultCall.onProgress(((float) bytesWritten / contentLength), bytesWritten, contentLength);
                })
        );
        builder.post(countingRequestBody);
        Request request = builder.build();


        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The key is released before the delayed callback, so a retry can be enqueued as
                // soon as OkHttp reports the failure.
                removeOnceTag();
                // Maps ConnectException to network_unknown, SocketTimeoutException to
                // network_overtime and any other IOException to server_error, then calls onError
                // followed by onAfter 50 ms later on the Handler's thread.
                mDelivery.postDelayed(() -> {
                    String errMessage;
                    if (e instanceof ConnectException) {
                        errMessage = network_unknown;
                    } else if (e instanceof SocketTimeoutException) {
                        errMessage = network_overtime;
                    } else {
                        errMessage = server_error;
                    }
                    resultCall.onError(errMessage);

                    resultCall.onAfter();
                }, 50);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                removeOnceTag();
                final ResponseBody responseBody = response.body();
                String result = "";
                if (responseBody != null) {
                    result = responseBody.string();
                }
                final String finalResult = result;
                mDelivery.postDelayed(() -> {
                    resultCall.onAfter();

                    resultCall.onSuccess(finalResult);
                }, 50);
            }
        });
    }

    public void removeOnceTag() {
        if (!TextUtils.isEmpty(tag)) {
            OkNet.getInstance().getOnesTag().remove(tag);
        } else {
            OkNet.getInstance().getOnesTag().remove(url);
        }
    }
}
