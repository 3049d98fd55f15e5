package com.ixletro.engine.netcallback;

import android.os.Build;

import com.ixletro.engine.util.AppConfig;
import com.lzy.okgo.b.a_2;
import com.lzy.okgo.e.b;

import okhttp3.Response;

public abstract class BaseStringCallback<T> extends a_2<T> {
    @Override
    public void a(b params) {
        super.a(params);
        String phone = Build.BRAND;//手机厂商
        String model = Build.MODEL;//手机型号
        params.a("mobileostype", "andorid", new boolean[0])//手机类型
                .a("terminal", "1", new boolean[0])//终端类型 APP 为1
                .a("version", "1.0", new boolean[0])//版本号
                .a("mobiletype", model, new boolean[0])// 手机型号
                .a("mobilename", phone, new boolean[0])//手机厂商
                .a("intentname", AppConfig.getIntentName(), new boolean[0])
                .a("netservice", AppConfig.getNetService(), new boolean[0])
                .a("mobileosversionno", "android SDK:" + Build.VERSION.RELEASE, new boolean[0]);/*系统版本号*/
    }

    @Override
    public T a(Response response) throws Exception {
        return (T) response.body().string();
    }
}
