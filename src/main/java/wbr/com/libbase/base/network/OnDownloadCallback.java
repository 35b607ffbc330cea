/*
 * Reports download progress for a path, and finally a success flag with the file.
 */
package wbr.com.libbase.base.network;

import java.io.File;

public interface OnDownloadCallback {
    void onFinish(boolean success, File file);

    void onProgress(String path, long current, long total, String msg);
}
