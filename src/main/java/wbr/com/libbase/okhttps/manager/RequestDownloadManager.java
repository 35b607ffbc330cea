package wbr.com.libbase.okhttps.manager;

import wbr.com.libbase.okhttps.okcallback.OnDownloadListener;

/**
 * 下载功能的类
 */
public interface RequestDownloadManager {
    /**
     * 异步请求
     */
    void enqueue(OnDownloadListener listener);
}
