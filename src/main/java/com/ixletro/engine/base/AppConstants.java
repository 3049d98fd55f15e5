/*
 * Holds the string keys for the user token, push token, notification id and user phone; the
 * private constructor throws, so even reflective instantiation fails.
 */
package com.ixletro.engine.base;

/**
 * 应用程序的静态常量
 */

public class AppConstants {

    /**
     * 用户token的key
     */
    public static final String USER_TOKEN_KEY = "TOKEN_APP_USER";

    /**
     * GCM推送token的key
     */
    public static final String GCM_PUSH_TOKEN_KEY = "GCM_PUSH_TOKEN";

    /**
     * notificationid的key
     */
    public static final String NOTIFICATION_ID_KEY = "NOTIFICATIONID";

    /**
     * 用户手机号的key
     */
    public static final String PHONE_USER_KEY = "PHONE_USER";

    private AppConstants() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

}
