/*
 * After the engine's own startup, fills CryptoUtils' static key and IV text from string resources,
 * starts push registration and lazily holds one shared analytics Tracker.
 */
package com.caldanix.luca;

import cn.jpush.android.api.JPushInterface;
import com.google.android.gms.analytics.Tracker;
import com.ixletro.engine.JoyApplication;
import com.ixletro.engine.util.crypto.CryptoUtils;

/**
 * 应用入口：在引擎的初始化之后设置接口加密的密钥和向量，并持有统计用的 Tracker
 */
public class LucApplication extends JoyApplication {

    private Tracker tracker;

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the engine is initialized before these static values are
        // set.
        super.onCreate();
        // AES 密钥与向量来自两个字符串资源（各 16 个字符），服务器用同样的值
        CryptoUtils.keyText = getString(R.string.crypto_key);
        CryptoUtils.ivText = getString(R.string.crypto_iv);
        // 推送注册：注册成功后 PushReceiver 收到 REGISTRATION，由 PushRegistrar 上传 id 与标签
        JPushInterface.init(this);
    }

    /**
     * 统计用的 Tracker，第一次调用时创建
     */
    public synchronized Tracker getTracker() {
        // The method is synchronized, so concurrent first calls still create only one Tracker, and
        // every later call returns that same instance.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
