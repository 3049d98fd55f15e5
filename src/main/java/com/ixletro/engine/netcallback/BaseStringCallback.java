/*
 * Base OkGo callback that, just before each request goes out, adds the phone's brand, model, OS
 * release, network type and network service as request parameters. It also turns a successful
 * response body into a string. Subclasses only supply the success and error handling.
 */
package com.ixletro.engine.netcallback;

import android.os.Build;

import com.ixletro.engine.util.AppConfig;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Response;

public abstract class BaseStringCallback<T> extends AbsCallback<T> {
    @Override
    public void onBefore(BaseRequest params) {
        super.onBefore(params);
        String brand = Build.BRAND;//手机厂商
        String model = Build.MODEL;//手机型号
        params.params("mobileostype", "andorid", new boolean[0])//手机类型
                .params("terminal", "1", new boolean[0])//终端类型 APP 为1
                .params("version", "1.0", new boolean[0])//版本号
                .params("mobiletype", model, new boolean[0])// 手机型号
                .params("mobilename", brand, new boolean[0])//手机厂商
                .params("intentname", AppConfig.getNetworkTypeName(), new boolean[0])
                .params("netservice", AppConfig.getNetService(), new boolean[0])
                .params("mobileosversionno", "android SDK:" + Build.VERSION.RELEASE, new boolean[0]);/*系统版本号*/
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        // Reads the whole body once as text. The unchecked cast is correct only when T is String,
        // as in the anonymous subclasses OK creates.
        return (T) response.body().string();
    }
}
