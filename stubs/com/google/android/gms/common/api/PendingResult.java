// Stand-in for a Google Play services pending result: a(callback) hands the result to the callback on
// the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult {
    private final o result;

    public PendingResult(o result) {
        this.result = result;
    }

    /** Sets the callback that receives the result. */
    public void a(final p callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b(result);
            }
        });
    }
}
