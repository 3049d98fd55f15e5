/*
 * Sets up process-wide services when the application is created: multidex first, then a static
 * copy of the application context, then analytics, the OkGo client and Fresco. OkGo gets an empty
 * common header set, one retry and no caching. Low-memory and terminate callbacks only log before
 * delegating.
 */
package com.ixletro.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixletro.engine.image.ImagePipelineConfigFactory;
import com.ixletro.engine.util.Logger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.analytics.MobclickAgent;

/**
 * 在这里做全局的初始化工作
 */
@SuppressLint("NewApi")
public class JoyApplication extends MultiDexApplication {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);

        // Assigned before the rest of setup so getAppContext returns it there, including for the
        // Fresco config; it stays null until onCreate runs.
        appContext = getApplicationContext();

        super.onCreate();

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.a(true);

        OkGo.init(this);

        HttpHeaders headers = createHttpHeaders();

        OkGo.getInstance()
                .addCommonHeaders(headers)
                .setRetryCount(1)
                .setCacheMode(CacheMode.NO_CACHE);

        Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(appContext));
    }

    private HttpHeaders createHttpHeaders() {
        return new HttpHeaders();
    }

    @Override
    public void onLowMemory() {
        Logger.log("内存不足");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logger.log("进程关闭");
        super.onTerminate();
    }


}
