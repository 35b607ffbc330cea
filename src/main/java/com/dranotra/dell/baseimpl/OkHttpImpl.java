/*
 * Adapts OkGo HTTP requests to the NetworkProcessor interface and wraps each response text in a
 * BaseResult that reads a JSON envelope with code, msg, timestamp and data fields. The blocking
 * get, postForm and postJson methods return that wrapper even when the request fails; in that case
 * the text is null and the accessors fall back to defaults. The callback variants hand the wrapper
 * to OnNetworkCallback: on success it holds the response body, and on error it holds the exception
 * message. Download and upload also report progress as a percent string, byte counts and a speed
 * string. Every request is tagged with its URL, so OkGo tag operations act on all pending requests
 * to that URL together.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;
import android.text.format.Formatter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wbr.com.libbase.base.network.BaseResult;
import wbr.com.libbase.base.network.NetworkProcessor;
import wbr.com.libbase.base.network.OnDownloadCallback;
import wbr.com.libbase.base.network.OnNetworkCallback;
import wbr.com.libbase.base.network.OnUploadCallback;
import wbr.com.libbase.base.network.Supplier;
import wbr.com.libbase.utils.GsonUtils;
import wbr.com.libbase.utils.Logger;

/****************************
 * 功    能：基于OKGo的封装
 ****************************/

public class OkHttpImpl implements NetworkProcessor {




    /**
     * The wrapper keeps raw unparsed, and every accessor parses it again, so each call costs one
     * full JSON parse. raw may be null or a plain error message rather than JSON.
     */
    @Override
    public BaseResult getBaseResult(String raw) {
        return new BaseResult() {
            @Override
            public String getRaw() {
                return raw;
            }

            @Override
            public <T> T convert(String field, Supplier<Type> typeSupplier) {
                try {
                    // Reads the field inside the data object: for {"code":1,"data":{"user":{...}}}
                    // and field "user", the user object is deserialized into the type from
                    // typeSupplier. A missing data or field, a data value that is not an object,
                    // or any parse or conversion error yields null.
                    JsonElement data = JsonParser.parseString(raw).getAsJsonObject().get("data");
                    JsonElement jsonElement = data.getAsJsonObject().get(field);
                    if (jsonElement != null) {
                        String result = jsonElement.toString();
                        return GsonUtils.fromJson(result, typeSupplier.get());
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public <T> T convert(Supplier<Type> typeSupplier) {
                try {
                    // Deserializes the whole data value, whether it is an object, array or
                    // primitive, into the supplied type. If data is absent or any step throws, the
                    // result is null.
                    JsonElement data = JsonParser.parseString(raw).getAsJsonObject().get("data");
                    if (data != null) {
                        return GsonUtils.fromJson(data.toString(), typeSupplier.get());
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public JsonElement getValueFromData(String key) {
                // This accessor has no try block, so a null or non-JSON raw, or a missing data
                // object, throws to the caller instead of returning null.
                JsonElement data = JsonParser.parseString(raw).getAsJsonObject().get("data");
                return data.getAsJsonObject().get(key);
            }

            @Override
            public boolean isSuccess() {
                // Only code 1 counts as success. A missing or unreadable code maps to 0, so failed
                // blocking calls and error messages are never reported as success.
                return getResultCode() == 1;
            }

            @Override
            public boolean isLogout() {
                // Code 2 is the value that marks a logged-out session.
                return getResultCode() == 2;
            }

            @Override
            public int getResultCode() {
                try {
                    // Any failure gives 0: a null raw, text that is not JSON, a missing code, or a
                    // code that is not numeric.
                    return JsonParser.parseString(raw).getAsJsonObject().get("code").getAsInt();
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public String getResultMsg() {
                try {
                    // Falls back to raw itself. For a callback error, raw is the exception
                    // message, so that message is what callers see here.
                    return JsonParser.parseString(raw).getAsJsonObject().get("msg").getAsString();
                } catch (Exception e) {
                    return raw;
                }
            }

            @Override
            public long getTimestamp() {
                try {
                    // Returns 0 when the timestamp is absent or the text cannot be parsed.
                    return JsonParser.parseString(raw).getAsJsonObject().get("timestamp").getAsLong();
                } catch (Exception e) {
                    return 0L;
                }
            }
        };
    }


    /**
     * Builds a List<T> type with GsonUtils.getListType and deserializes the element's JSON text
     * into it.
     */
    private <T> List<T> fromJsonArray(JsonElement array, Class<T> clz) {
        Type type = GsonUtils.getListType(clz);
        return GsonUtils.fromJson(array.toString(), type);
    }


    /**
     * Deserializes the element's JSON text straight into clz. Despite the parameter name, it
     * expects an object rather than an array.
     */
    private <T> T fromJsonObject(JsonElement array, Class<T> clz) {
        return GsonUtils.fromJson(array.toString(), clz);
    }


    @Override
    public void download(Context context, String url, String folder, String name, OnDownloadCallback callback) {
        // The formatter is shared by every progress event of this download and renders the
        // fraction as a percent with at least two decimals; under an English locale 0.4567 gives
        // "45.67%".
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);

        // FileCallback saves the body as the file name in folder. The callback methods below
        // report progress and the final result.
        OkGo.<File>get(url).tag(url)
                .execute(new FileCallback(folder, name) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        // The super calls keep FileCallback's own progress and error handling
                        // running before the extra reporting.
                        super.downloadProgress(progress);
                        String downloadLength = Formatter.formatFileSize(context, progress.currentSize);
                        String totalLength = Formatter.formatFileSize(context, progress.totalSize);
                        String speed = String.format("%s/s", Formatter.formatFileSize(context, progress.speed));
                        String progressString = nf.format(progress.fraction);
                        // The log shows a truncated whole percent: 0.4567 × 100 = 45.67 is cast to
                        // 45.
                        Logger.d("downloadProgress " + downloadLength + "/" + totalLength + "," + (int) (progress.fraction * 100F));
                        if (    callback != null) {
                            callback.onProgress(progressString, progress.currentSize, progress.totalSize, speed);
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (callback != null) {
                            // On success the body is the saved File, passed along with true.
                            callback.onFinish(true, response.body());
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        if (callback != null) {
                            // On error the callback gets false and no file.
                            callback.onFinish(false, null);
                        }
                    }
                });
    }


    @Override
    public BaseResult get(String url, Map<String, String> params) {
        String res = null;
        try {
            // execute() blocks the calling thread until the response arrives or the call throws.
            Response<String> response = OkGo.<String>get(url)
                    .tag(url)
                    .converter(new StringConvert())
                    .params(params)
                    .adapt()
                    .execute();
            // A non-2xx status leaves res null, so the returned wrapper reports code 0 and a null
            // message.
            if (response.isSuccessful()) {
                res = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are only printed, so the caller always gets a wrapper and tells failure by
        // isSuccess.
        return getBaseResult(res);
    }

    @Override
    public void get(String url, Map<String, String> params, OnNetworkCallback callback) {
        OkGo.<String>get(url)
                .tag(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) {
                            // The exception message stands in for the body, so isSuccess is false
                            // and getResultMsg returns that message.
                            String err = response.getException().getMessage();
                            callback.onResponse(getBaseResult(err));
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (callback != null) {
                            String res = response.body();
                            // The raw body is wrapped as is; whether the request succeeded at the
                            // application level is decided later by its code field.
                            callback.onResponse(getBaseResult(res));
                        }
                    }
                });
    }

    @Override
    public BaseResult postForm(String url, Map<String, String> params) {
        String res = null;
        try {
            // Unlike the blocking get, this call does not check isSuccessful. A body returned with
            // an error status becomes raw, and its own code and msg are read.
            res = OkGo.<String>post(url)
                    .tag(url)
                    .converter(new StringConvert())
                    .params(params)
                    .adapt()
                    .execute()
                    .body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBaseResult(res);
    }

    @Override
    public void postForm(String url, Map<String, String> params, OnNetworkCallback callback) {
        OkGo.<String>post(url)
                .tag(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) {
                            // Same error handling as the callback get: the exception message is
                            // wrapped as raw text.
                            String err = response.getException().getMessage();
                            callback.onResponse(getBaseResult(err));
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (callback != null) {
                            String res = response.body();
                            callback.onResponse(getBaseResult(res));
                        }
                    }
                });
    }

    @Override
    public BaseResult postJson(String url, String json) {
        String res = null;
        try {
            // Sends json as the raw request body and returns null-backed defaults when the status
            // is not successful.
            Response<String> response = OkGo.<String>post(url)
                    .tag(url)
                    .upJson(json)
                    .converter(new StringConvert())
                    .adapt()
                    .execute();
            if (response.isSuccessful()) {
                res = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBaseResult(res);
    }

    @Override
    public BaseResult postJson(String url, Map<String, String> params) {
        // Copying into a new map lets a null params send an empty object {}. JSONObject(map)
        // writes every value as a JSON string, for example {"id":"5"}.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        String res = null;
        try {
            // Like postForm, this takes the body without checking the status, so a server error
            // body is parsed as the envelope.
            res = OkGo.<String>post(url)
                    .tag(url)
                    .upJson(new JSONObject(map))
                    .converter(new StringConvert())
                    .adapt()
                    .execute()
                    .body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBaseResult(res);
    }

    @Override
    public void postJson(String url, String json, OnNetworkCallback callback) {
        // Non-blocking form of postJson: the JSON text is sent unchanged, and the result or error
        // message reaches callback on completion.
        OkGo.<String>post(url)
                .tag(url)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) {
                            String err = response.getException().getMessage();
                            callback.onResponse(getBaseResult(err));
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (callback != null) {
                            String res = response.body();
                            callback.onResponse(getBaseResult(res));
                        }
                    }
                });
    }

    @Override
    public void postJson(String url, Map<String, String> params, OnNetworkCallback callback) {
        // As in the blocking version, null params become an empty JSON object, and all values are
        // sent as strings.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        OkGo.<String>post(url)
                .tag(url)
                .upJson(new JSONObject(map))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) {
                            String err = response.getException().getMessage();
                            callback.onResponse(getBaseResult(err));
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (callback != null) {
                            String res = response.body();
                            callback.onResponse(getBaseResult(res));
                        }
                    }
                });
    }

    @Override
    public void upload(Context context, String url, String key, List<File> fileList, Map<String, String> params, OnUploadCallback callback) {
        // Uses the same two-decimal percent formatting as download, and one formatter serves every
        // progress event of this upload.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        OkGo.<String>post(url)
                .tag(url)
                .params(params)
                .addFileParams(key, fileList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (callback != null) {
                            String res = response.body();
                            // The upload result comes back through onResponse just like the post
                            // callbacks, so callers check isSuccess on the wrapper.
                            callback.onResponse(getBaseResult(res));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (callback != null) {
                            String err = response.getException().getMessage();
                            callback.onResponse(getBaseResult(err));
                        }
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        // Reports bytes sent so far against the total, with speed formatted per
                        // second. The log shows a truncated whole percent, as in download.
                        super.uploadProgress(progress);
                        String uploadLength = Formatter.formatFileSize(context, progress.currentSize);
                        String totalSize = Formatter.formatFileSize(context, progress.totalSize);
                        String speed = String.format("%s/s", Formatter.formatFileSize(context, progress.speed));
                        String progressString = nf.format(progress.fraction);
                        Logger.d("uploadProgress " + uploadLength + "/" + totalSize + "," + (int) (progress.fraction * 100F));
                        if (callback != null) {
                            callback.onProgress(progressString, progress.currentSize, progress.totalSize, speed);
                        }
                    }
                });
    }
}
