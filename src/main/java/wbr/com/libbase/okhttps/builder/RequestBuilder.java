/*
 * The self type T lets url and tag return the concrete builder, so calls can be chained before
 * build turns them into a RequestManager.
 */
package wbr.com.libbase.okhttps.builder;

import wbr.com.libbase.okhttps.manager.RequestManager;

/**
 * 普通请求(get/post)的构建
 */
public interface RequestBuilder<T> {

    T url(String url);

    T tag(String tag);

    RequestManager build();
}
