// Stand-in for Google Play services availability (GoogleApiAvailability): a() the instance, a(context)
// the availability code, 0 meaning available. The stand-in services are part of the app, so they are
// always there.
package com.google.android.gms.common;

import android.content.Context;

public class c {
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    public int a(Context context) {
        return 0;
    }
}
