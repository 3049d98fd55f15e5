// Stand-in for OkGo's log helper: only its log tag, which the app logs under.
package com.lzy.okgo.utils;

/**
 * OkGo's OkLogger also has its logging methods; only the tag is here.
 */
public class OkLogger {

    public static String tag = "OkGo";
}
