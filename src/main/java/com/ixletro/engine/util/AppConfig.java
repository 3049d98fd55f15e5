/*
 * Reads connectivity and carrier details from system services and turns every failure into a
 * neutral value: false or an empty string. The private getActiveNetworkInfo is the shared path. It
 * returns null for a null context, a missing service or any thrown exception, and the public
 * methods map that null to their fallback.
 */
package com.ixletro.engine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixletro.engine.JoyApplication;

/**
 * 网络和运营商信息，给请求的公共参数用
 */
public class AppConfig {

    /**
     * avoid instantiating
     */
    private AppConfig() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Null info, such as when there is no active network, counts as unavailable.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型的名称（如 WIFI、MOBILE），未知时为空串
     */
    public static String getNetworkTypeName() {
        // Uses the application context, so no caller context is needed.
        NetworkInfo info = getActiveNetworkInfo(JoyApplication.getAppContext());
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }

    /**
     * 运营商名称，未知时为空串
     */
    public static String getNetService() {
        Context context = JoyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getNetworkOperatorName();
            // A blank network operator name falls back to the SIM operator name, which may itself
            // be empty.
            if (StringUtils.isEmpty(name)) {
                name = tm.getSimOperatorName();
            }
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
