/*
 * Collects app version, OS release and locale strings from the package manager, Build and Locale.
 * getAppVersion turns lookup failures into an empty string, and getLanguage falls back to the JVM
 * default locale.
 */
package com.ixletro.engine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * 版本、系统和语言信息
 */
public class CommonUtils {

    /**
     * avoid instantiating
     */
    private CommonUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 应用的版本名，取不到时为空串
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 requests only the base package info, which already carries versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前界面语言（如 zh、en）
     */
    public static String getLanguage(Context context) {
        Locale locale = null;
        if (context != null) {
            // Uses the first locale of this context's resource configuration, which can differ
            // from the Locale.getDefault that getLocale reads.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * 默认的区域设置（如 zh_CN）
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
