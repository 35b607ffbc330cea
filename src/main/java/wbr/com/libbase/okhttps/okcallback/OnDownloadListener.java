/*
 * Receives a download's outcome: the resulting File, progress with downloaded and total byte
 * counts, or the exception on failure.
 */
package wbr.com.libbase.okhttps.okcallback;

import java.io.File;

public interface OnDownloadListener {
    /**
     * 下载成功
     */
    void onDownloadSuccess(File file);

    /**
     * 下载进度
     */
    void onProgress(float msg, long downloadedBytes, long totalBytes);

    /**
     * 下载失败
     */
    void onDownloadFailed(Exception e);
}
