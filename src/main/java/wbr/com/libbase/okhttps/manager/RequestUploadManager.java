package wbr.com.libbase.okhttps.manager;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.okcallback.ResultCall;

/**
 * 上传文件的类
 */
public interface RequestUploadManager {
    /**
     * 同步请求
     */
    BaseResult executeBaseResult();

    /**
     * 异步请求
     */
    void enqueue(final ResultCall resultCall);
}
