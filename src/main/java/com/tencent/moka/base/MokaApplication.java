/*
 * Application class that holds the process-wide instance and a main-thread Handler, and runs early
 * setup. attachBaseContext installs MultiDex and publishes sInstance, then sets up the
 * uncaught-exception handler, logging, routing, login, reporting, the task queue and the exposure
 * and carrier SDKs. Comment setup runs only in the main process. onCreate then starts launch stage
 * 1, and post, postDelayed and removeCallbacks schedule work on the main looper.
 */
package com.tencent.moka.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.tencent.moka.carrier.CarrierCallback;
import com.tencent.moka.component.init.ReportBootstrap;
import com.tencent.moka.component.init.TaskQueueBootstrap;
import com.tencent.moka.component.route.RouteConfigurator;
import com.tencent.moka.component.comment.CommentInitializer;
import com.tencent.moka.component.login.LoginModuleConfig;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.utils.ServerSwitchManager;
import com.tencent.qqlive.exposure.ExposureSwitch;
import com.tencent.qqlive.logger.LogConfig;
import com.tencent.qqlive.services.carrier.CarrierFacade;

/**
 * Application基类
 */

public class MokaApplication extends Application {

    /**
     * Volatile so other threads see the instance once attachBaseContext publishes it; it is null
     * before then, so an earlier getInstance call gets null.
     */
    public static volatile MokaApplication sInstance = null;
    /**
     * Bound to the main looper when the class loads, so any thread can post through it.
     */
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        LaunchInitManager.startStage1();
    }

    @Override
    public Context getApplicationContext() {
        // Returns this Application itself, so the application context handed out is always this
        // class.
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before any later step can touch a class from a secondary dex;
        // sInstance is set next, so code the setup steps reach through getInstance finds it.
        MultiDex.install(this);
        sInstance = this;

        MokaUncaughtHandler.getInstance().init();

        LogConfig.init(this, null)
                .setConsoleLogEnabled(false)
                .setLogPrefix("MokaLog");

        // 运行时配置
        RouteConfigurator.init();

        // 初始化登录组件
        LoginModuleConfig.initLoginModule(base);

        // 初始化上报参数
        ReportBootstrap.setUp();

        TaskQueueBootstrap.init(base);

        // 初始化曝光SDK
        ExposureSwitch.setEnabled(FeatureFlags.isDebug());
        // Exposure reporting, switched on just above only in debug builds, uses this event name
        // for poster shows.
        ExposureSwitch.setPosterEventName("qho_poster_show");

        // 初始化流量免流SDK
        CarrierFacade.initContext(this);
        CarrierFacade.setBackend(new CarrierCallback());

        ServerSwitchManager.getInstance();

        // Comment setup runs only in the main process; other processes skip it.
        if (MokaUncaughtHandler.getInstance().isMainProcess()) {
            CommentInitializer.init(base);
        }
    }

    public static MokaApplication getInstance() {
        return sInstance;
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds, as Handler.postDelayed takes it.
        sMainHandler.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this exact Runnable from sMainHandler's queue.
        sMainHandler.removeCallbacks(runnable);
    }
}
