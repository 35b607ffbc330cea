/*
 * Packages one download-progress snapshot as a Runnable and, when run, hands it to the listener's
 * onProgress; the int progress is widened to the float parameter.
 */
package wbr.com.libbase.okhttps.impl;

import wbr.com.libbase.okhttps.okcallback.OnDownloadListener;

public final class DownloadProgressRunnable implements Runnable {
    public final OnDownloadListener listener;
    public final int progress;
    public final long current;
    public final long total;

    public DownloadProgressRunnable(OnDownloadListener listener, int progress, long current, long total) {
        this.listener = listener;
        this.progress = progress;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        listener.onProgress(progress, current, total);
    }
}
