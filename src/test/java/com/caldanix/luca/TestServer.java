package com.caldanix.luca;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API server replacement where the app's api_url setting points, with the app's key and IV. */
public final class TestServer {

    private TestServer() {
    }

    public static ApiServer start() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.api_url)).getPort();
        return ApiServer.start(port, context.getString(R.string.crypto_key), context.getString(R.string.crypto_iv));
    }

    /** Runs the paused main looper for a while, so replies that arrive on other threads get delivered. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
