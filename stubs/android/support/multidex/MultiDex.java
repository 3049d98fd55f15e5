// Stand-in for MultiDex: on this host every class is on one class path, so install has nothing
// to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing on any API level, unlike the library, which loads secondary dex files below API
     * 21.
     */
    public static void install(Context context) {
    }
}
