// Stand-in for a Google Play services result callback: onResult receives the result.
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
