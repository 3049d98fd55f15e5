// Stand-in for a Google Play services pending result: setResultCallback(callback) hands the result to the callback on
// the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult {
    private final Result result;

    public PendingResult(Result result) {
        this.result = result;
    }

    /** Sets the callback that receives the result. */
    public void setResultCallback(final ResultCallback callback) {
        // No single-use check: Play services throws when a result is consumed twice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
