/*
 * Reports upload progress for a path, and the response as a BaseResult.
 */
package wbr.com.libbase.base.network;

public interface OnUploadCallback {
    void onResponse(BaseResult result);

    void onProgress(String path, long current, long total, String msg);
}
