package wbr.com.libbase.okhttps.manager;

import okhttp3.ResponseBody;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.okcallback.ResultCall;

/**
 * 公共的请求类
 */
public interface RequestManager {

    /**
     * 同步请求
     */
    ResponseBody execute();

    /**
     * 同步请求
     */
    BaseResult executeBaseResult();

    /**
     * 异步请求
     */
    void enqueue(final ResultCall resultCall);
}
