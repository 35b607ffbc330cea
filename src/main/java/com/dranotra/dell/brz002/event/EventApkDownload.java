/*
 * Carries the outcome of an APK update download: a success flag and the saved file's path.
 */
package com.dranotra.dell.brz002.event;

//APK更新下载
public class EventApkDownload {

    public boolean success;
    public String filePath;

    public EventApkDownload(boolean success, String filePath){
        this.success = success;
        this.filePath = filePath;
    }
}
