/*
 * Callbacks for one request's lifecycle: start, end, body text or an error message, and upload
 * progress.
 */
package wbr.com.libbase.okhttps.okcallback;

public interface ResultCall {

    void onBefore();

    void onAfter();

    void onSuccess(String result);

    void onError(String errMessage);

    void onProgress(float progress, long bytesWritten, long contentLength);
}
