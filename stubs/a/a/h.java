// Stand-in for the obfuscated PermissionsDispatcher utils `h`: the same checks as
// permissions.dispatcher.PermissionUtils, under the names the app calls.
package a.a;

import android.app.Activity;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

public final class h {

    private h() {
    }

    /** Has every permission. */
    public static boolean a(Context context, String... permissions) {
        return PermissionUtils.hasSelfPermissions(context, permissions);
    }

    /** A rationale is due for any of the permissions. */
    public static boolean a(Activity activity, String... permissions) {
        return PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions);
    }

    /** The app's target SDK. */
    public static int a(Context context) {
        return PermissionUtils.getTargetSdkVersion(context);
    }

    /** Every result granted. */
    public static boolean a(int... grantResults) {
        return PermissionUtils.verifyPermissions(grantResults);
    }
}
