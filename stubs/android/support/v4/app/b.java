// Stand-in for the support library's ActivityCompat under its obfuscated name b: a(..) is
// requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class b {

    /** ActivityCompat.requestPermissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
