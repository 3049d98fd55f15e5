// Stand-in for MultiDex (obfuscated name b): on this host every class is on one class path, so
// install has nothing to do.
package android.support.h;

import android.content.Context;

public final class b {

    private b() {
    }

    /** MultiDex.install. */
    public static void a(Context context) {
    }
}
