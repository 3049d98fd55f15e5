/*
 * Connects the tests to the server replacement and to the paused main looper. start reads the port
 * and the crypto settings from the app's own resources, so requests from the app reach the server
 * unchanged, and login stores a user's token. await and settle run the main looper, which under
 * Robolectric runs nothing until told, so that replies from network threads reach the UI.
 */
package com.caldanix.luca;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API server replacement where the app's api_url setting points, with the app's key and IV. */
public final class TestServer {

    private TestServer() {
    }

    public static ApiServer start() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Only the port is taken from api_url; the server is started on that port.
        int port = Uri.parse(context.getString(R.string.api_url)).getPort();
        return ApiServer.start(port, context.getString(R.string.crypto_key), context.getString(R.string.crypto_iv));
    }

    /** Signs a new user in on the server and keeps its token as LoginActivity does. */
    public static String login(ApiServer server) {
        String token = server.createUser("tester");
        com.caldanix.luca.loginbase.LoginHelper.saveToken(token);
        return token;
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The looper runs once before the first check, so work that is already posted can satisfy
        // the condition with no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // The timeout is checked only after a failed check, so the condition is tested at
            // least once; after that it is tested every 20 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the paused main looper for a while, so replies that arrive on other threads get delivered. */
    public static void settle(long millis) throws InterruptedException {
        // Unlike await, this always runs for the whole span. The final idle delivers whatever was
        // posted during the last sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
