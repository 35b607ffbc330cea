/*
 * Adds the signed-in user's headers to every Retrofit request. intercept rebuilds the request
 * through OkNet.withUserHeaders before passing it on. It also owns a logging interceptor that the
 * client builder must add itself.
 */
package custom.wbr.com.libnewwork;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import wbr.com.libbase.okhttps.OkNet;

/**
 * Retrofit 请求的公共拦截器: 加上登录用户的 token / userId header
 * loggingInterceptor 由使用方决定级别并加到 client 上
 */
public class CommonInterceptor implements Interceptor {

    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    /**
     * Redaction is set in the constructor, so it is in place before the logger can be added
     * anywhere.
     */
    public CommonInterceptor() {
        // 日志里不打印 token
        loggingInterceptor.redactHeader(OkNet.HEADER_TOKEN);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Headers are added before proceed, so later interceptors, including the logger, see them.
        return chain.proceed(OkNet.withUserHeaders(chain.request()));
    }
}
