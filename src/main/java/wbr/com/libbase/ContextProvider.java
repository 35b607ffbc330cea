/*
 * One static instance wraps an application Context. init replaces it on every call. get builds it
 * from UtilsFileProvider.mContext on first use if init has not run, and throws
 * IllegalStateException when that is null too.
 */
package wbr.com.libbase;

import android.content.Context;

import wbr.com.libbase.utils.UtilsFileProvider;

/**
 * 全局 Application Context 的持有者。
 * Application.onCreate 中调用 init；未初始化时退回 UtilsFileProvider 创建时保存的 Context
 * （ContentProvider 先于 Application.onCreate 创建）。
 */
public class ContextProvider {

    private static volatile ContextProvider sInstance;

    private final Context mContext;

    private ContextProvider(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Storing getApplicationContext means an Activity passed in is not held. A later init
        // replaces even an instance built by the fallback.
        sInstance = new ContextProvider(context.getApplicationContext());
    }

    public static ContextProvider get() {
        if (sInstance == null) {
            synchronized (ContextProvider.class) {
                if (sInstance == null) {
                    Context context = UtilsFileProvider.mContext;
                    if (context == null) {
                        throw new IllegalStateException("ContextProvider not initialized: call ContextProvider.init(context) first");
                    }
                    // Built once under the class lock. Later calls return it without reading
                    // UtilsFileProvider again.
                    sInstance = new ContextProvider(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Application Context
     */
    public Context getContext() {
        return mContext;
    }
}
