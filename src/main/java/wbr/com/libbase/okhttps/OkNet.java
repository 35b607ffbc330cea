/*
 * A lazily created singleton owns the one shared OkHttpClient. Its interceptor passes every
 * request through withUserHeaders, which reads the current DBUser, so logging in or out takes
 * effect without a new client. The static post, upload and download calls each return a new
 * builder. onesTag is the shared set of in-flight tags. Cancelling goes through the client's
 * dispatcher.
 */
package wbr.com.libbase.okhttps;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import custom.wbr.com.libdb.DBUser;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.impl.OkDownloadBuilder;
import wbr.com.libbase.okhttps.impl.OkPostBuilder;
import wbr.com.libbase.okhttps.impl.OkUploadBuilder;

/**
 * 网络请求入口
 * OkNet.post() / upload() / download() 创建请求, 异步结果都在主线程回调
 */
public class OkNet {

    /**
     * 登录用户的身份, 每个请求都带在 header 里
     */
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_USER_ID = "userId";

    private static volatile OkNet instance;

    private final OkHttpClient okHttpClient;
    /**
     * 正在进行的请求的 tag(没有 tag 时为 url), 同一个 tag 的请求结束前不会重复发出
     */
    private final Set<String> onesTag = Collections.synchronizedSet(new HashSet<>());

    private OkNet() {
        // Connecting may take 10 s, and reading or writing 20 s.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(withUserHeaders(chain.request())))
                .build();
    }

    public static OkNet getInstance() {
        if (instance == null) {
            synchronized (OkNet.class) {
                if (instance == null) {
                    instance = new OkNet();
                }
            }
        }
        return instance;
    }

    public static OkPostBuilder post() {
        return new OkPostBuilder();
    }

    public static OkUploadBuilder upload() {
        return new OkUploadBuilder();
    }

    public static OkDownloadBuilder download() {
        return new OkDownloadBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Set<String> getOnesTag() {
        return onesTag;
    }

    /**
     * 取消 tag 相同的请求(排队中和进行中的), 被取消的请求走失败回调
     * 上传和下载的 client 由全局 client 派生, 共用同一个 dispatcher, 也会被取消
     */
    public void cancelOkhttpTag(String tag) {
        // A null tag cancels nothing.
        if (tag == null) {
            return;
        }
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            // Tags are compared with String.equals. Requests whose tag is not an equal string are
            // left alone.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 取消全部请求
     */
    public void cancelAll() {
        // Cancels every queued and running call on this dispatcher, whatever its tag.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * 有登录用户时在发往本应用服务器(患者端 / 医生端)的请求上加 token 和 userId 两个 header(已有的不覆盖)
     * 其他域名(如下载地址)不带, 以免把 token 发给别人
     * OkNet 的 client 和 Retrofit 的 client(CommonInterceptor) 都用它
     */
    public static Request withUserHeaders(Request request) {
        // The host check comes first, so requests to other hosts go out unchanged and DBUser is
        // never read for them.
        if (!isApiHost(request.url())) {
            return request;
        }
        DBUser user = DBUser.getInstance();
        String token = user.getToken();
        // With no token, neither header is added, not even userId.
        if (TextUtils.isEmpty(token)) {
            return request;
        }
        Request.Builder builder = request.newBuilder();
        // A header the caller already set is kept as it is.
        if (request.header(HEADER_TOKEN) == null) {
            builder.header(HEADER_TOKEN, token);
        }
        String userId = user.getUserId();
        if (!TextUtils.isEmpty(userId) && request.header(HEADER_USER_ID) == null) {
            builder.header(HEADER_USER_ID, userId);
        }
        return builder.build();
    }

    /**
     * 与患者端或医生端接口地址同一主机和端口
     */
    private static boolean isApiHost(HttpUrl url) {
        // Both base URLs are read and parsed on every request. If one can't be parsed,
        // HttpUrl.parse gives null and that side never matches.
        return sameHost(url, HttpUrl.parse(SpfUser.getBaseUrl()))
                || sameHost(url, HttpUrl.parse(SpfUser.getDoctorUrl()));
    }

    private static boolean sameHost(HttpUrl url, HttpUrl api) {
        // The host is compared without case, and the port after defaults are applied, so an https
        // base on the default port matches any path on that host at port 443 but not at port 8080.
        // The scheme is not compared.
        return api != null && url.host().equalsIgnoreCase(api.host()) && url.port() == api.port();
    }
}
