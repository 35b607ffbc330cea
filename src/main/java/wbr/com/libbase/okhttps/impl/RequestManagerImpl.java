/*
 * Runs a prebuilt OkHttp request either synchronously, returning the raw body or a BaseResultImpl,
 * or asynchronously with callbacks delivered through the supplied Handler. Asynchronous calls are
 * deduplicated through the shared collection from OkNet.getInstance().getOnesTag(), keyed by tag
 * or, when tag is empty, by url. The key is added before the call starts and removed when OkHttp
 * reports a failure or a response. onBefore is posted before the network call, and the outcome is
 * posted 50 ms after it ends, with failures mapped to one of three fixed messages by exception
 * type.
 */
package wbr.com.libbase.okhttps.impl;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.manager.RequestManager;
import wbr.com.libbase.okhttps.okcallback.ResultCall;

/**
 * 公共的请求类
 */
public class RequestManagerImpl implements RequestManager {
    private final OkHttpClient okHttpClient;
    private final Request okHttpRequest;

    private final String tag;
    private final String url;
    private final String logTag;

    private final String network_unknown = "网络不可用,请检查网络";
    private final String network_overtime = "请求超时,请稍后再试";
    private final String server_error = "服务器异常,请稍后再试";

    private final Handler mDelivery;

    public RequestManagerImpl(OkHttpClient okHttpClient, Request okHttpRequest, String tag, String url, String logTag, Handler mDelivery) {
        this.okHttpClient = okHttpClient;
        this.okHttpRequest = okHttpRequest;

        this.tag = tag;
        this.url = url;
        this.logTag = logTag;

        this.mDelivery = mDelivery;
    }

    /**
     * 同步请求
     */
    @Override
    public ResponseBody execute() {
        // Stays null when the call throws IOException or the response has no body, so the caller
        // may receive null and must close any non-null body itself.
        ResponseBody rspBody = null;
        try {
            Response response = okHttpClient.newCall(okHttpRequest).execute();
            rspBody = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rspBody;
    }

    /**
     * 同步请求
     */
    @Override
    public BaseResult executeBaseResult() {
        // result stays null on IOException or a missing body, and message falls back from the HTTP
        // reason phrase to the exception text to an empty string; the status code is not checked,
        // so an error response still yields its body text.
        String result = null;
        String message = "";
        try {
            Response response = okHttpClient.newCall(okHttpRequest).execute();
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
        // A second enqueue with the same key while the first is in flight returns here without any
        // callback, not even onBefore.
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

        okHttpClient.newCall(okHttpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Freeing the key first lets the same request be enqueued again even before the
                // delayed error callback runs.
                removeOnceTag();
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
                    // string() reads the whole body and closes it on OkHttp's worker thread, so
                    // only the String crosses to the Handler.
                    result = responseBody.string();
                }
                final String finalResult = result;
                mDelivery.postDelayed(() -> {
                    resultCall.onAfter();

                    resultCall.onSuccess( finalResult);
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
