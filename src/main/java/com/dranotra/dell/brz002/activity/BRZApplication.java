/*
 * Sets up process-wide state once, when the app process starts and before any activity runs: the
 * context holder, user preferences, the LitePal database, the module implementations, the crash
 * handler and the shared Retrofit client. The Retrofit client is built from the base URL kept in
 * SpfUser, so SpfUser has to be initialised earlier in the same method. A lifecycle callback keeps
 * the activity list in ActivityListUtils in step with activities being created and destroyed.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dranotra.dell.baseimpl.BaseModuleImplService;
import com.dranotra.dell.brz002.UnCaughtExceptionHandler;

import org.litepal.LitePal;

import custom.wbr.com.libnewwork.CommonHttpParam;
import retrofit2.Retrofit;
import wbr.com.libbase.ActivityListUtils;
import wbr.com.libbase.ContextProvider;
import wbr.com.libbase.SpfUser;

/**
 * 应用入口：初始化存储、数据库、各功能模块的实现、崩溃日志和网络。
 */
public class BRZApplication extends Application {

    /**
     * 患者端接口的 Retrofit（旧的 manager 和服务类使用）
     */
    public static Retrofit retrofit;
    /**
     * 病历图片、病历概要上传服务启动后置 1
     */
    public static int bingliTuPian;
    public static int bingliGaiYao;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextProvider.init(this);
        SpfUser.getInstance().init(this);
        LitePal.initialize(this);
        BaseModuleImplService.init();
        UnCaughtExceptionHandler.getInstance().init(this);
        // Reads the base URL through SpfUser, which is why SpfUser.init must run before this line.
        retrofit = new CommonHttpParam().HttpParam(SpfUser.getBaseUrl());
        // 记下打开的页面，退出登录时由 ActivityListUtils 统一关闭
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity is added when it is created and removed when it is destroyed, so
                // the list only holds activities not yet destroyed.
                ActivityListUtils.addActivity_(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityListUtils.removeActivity_(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
