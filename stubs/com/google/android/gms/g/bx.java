// Stand-in for the tag manager's logger (as u calls it): writes warnings to the Android log.
package com.google.android.gms.g;

import android.util.Log;

final class bx {
    private bx() {
    }

    static void b(String message) {
        Log.w("GoogleTagManager", message);
    }
}
