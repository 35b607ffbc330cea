/*
 * Abstracts the HTTP layer. GET, form POST and JSON POST each come in a form that returns a
 * BaseResult directly and a form that hands it to an OnNetworkCallback instead. getBaseResult
 * turns a raw response string into a BaseResult. Download and upload report progress and
 * completion through their own callback types.
 */
package wbr.com.libbase.base.network;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface NetworkProcessor {
    BaseResult get(String url, Map<String, String> header);

    BaseResult postForm(String url, Map<String, String> map);

    BaseResult postJson(String url, String json);

    BaseResult postJson(String url, Map<String, String> header);

    void get(String url, Map<String, String> header, OnNetworkCallback callback);

    void postForm(String url, Map<String, String> map, OnNetworkCallback callback);

    void postJson(String url, String json, OnNetworkCallback callback);

    void postJson(String url, Map<String, String> header, OnNetworkCallback callback);

    BaseResult getBaseResult(String raw);

    void download(Context context, String url, String fileDir, String fileName, OnDownloadCallback downloadCallback);

    void upload(Context context, String url, String fileKey, List<File> files, Map<String, String> header, OnUploadCallback callback);
}
