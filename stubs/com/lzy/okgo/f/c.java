// Stand-in for OkGo's log helper (com.lzy.okgo.f.c): only its log tag, which the app logs under.
package com.lzy.okgo.f;

public class c {

    public static String a = "OkGo";
}
