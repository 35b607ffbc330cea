/*
 * Builds HTTP clients that all share one setup: no automatic retry on connection failure, a 10
 * second connect timeout, 20 second read and write timeouts, and CommonInterceptor followed by its
 * logging interceptor at BODY level. HttpParam wraps such a client in a Retrofit instance with
 * Gson conversion. getHttpClient returns the bare client. Each call creates a fresh interceptor
 * and client, so nothing is shared between results.
 */
package custom.wbr.com.libnewwork;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommonHttpParam {

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so mBaseUrl must end with one.
     */
    public Retrofit HttpParam(String mBaseUrl) {
        CommonInterceptor commonInterceptor = new CommonInterceptor();

        //记录方式：打印日志
        commonInterceptor.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false) // 是否开启操作失败重连
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时的时间
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(commonInterceptor)
                .addInterceptor(commonInterceptor.loggingInterceptor)
                .build();

        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                // 回调在主线程: Android 上 Retrofit 本就如此, 在 JVM 上(单元测试)它认不出 Android, 要明说
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    /**
     * Repeats the client setup in HttpParam, so a change to timeouts or interceptors must be made
     * in both places to keep them alike.
     */
    public OkHttpClient getHttpClient() {
        CommonInterceptor commonInterceptor = new CommonInterceptor();

        //记录方式：打印日志
        commonInterceptor.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(false) // 是否开启操作失败重连
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时的时间
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(commonInterceptor)
                .addInterceptor(commonInterceptor.loggingInterceptor)
                .build();
    }
}
