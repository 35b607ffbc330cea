/*
 * Self-typed chaining for downloads: url, tag, a destination given as a folder and name or as one
 * full path, and a resume flag, then build makes a RequestDownloadManager.
 */
package wbr.com.libbase.okhttps.builder;

import wbr.com.libbase.okhttps.manager.RequestDownloadManager;

/**
 * 下载请求的构建
 */
public interface RequestDownloadBuilder<T> {

    T url(String url);

    T tag(String tag);

    /**
     * 保存到 destFileDir 目录下的 destFileName
     */
    T path(String destFileDir, String destFileName);

    /**
     * 保存的完整路径
     */
    T path(String path);

    /**
     * 是否断点续传
     */
    T resume(boolean resume);

    RequestDownloadManager build();
}
