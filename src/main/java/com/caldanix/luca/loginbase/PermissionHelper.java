/*
 * Runs the runtime permission request for RECEIVE_SMS and READ_PHONE_STATE before phone login. It
 * reports the outcome to LoginActivity's granted, rationale, denied and never-ask-again methods.
 * requestPhonePermission starts the check, and LoginActivity must forward
 * onRequestPermissionsResult to handlePermissionResult so that a dialog's answer reaches those
 * methods. Every request uses the same request code.
 */
package com.caldanix.luca.loginbase;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    /**
     * Only results carrying this code are interpreted; every other code falls through to the empty
     * default case.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    private PermissionHelper() {
    }

    /**
     * Three outcomes, checked in order: permissions already held go straight to granted, a
     * rationale case hands a PermissionCallback to the activity, and otherwise the system dialog
     * is shown and its answer arrives later in handlePermissionResult.
     */
    static void requestPhonePermission(LoginActivity activity) {

        // if we have permissions, just launch the account kit activity
        if (PermissionUtils.hasSelfPermissions(activity, PHONE_PERMISSIONS)) {
            activity.onPhonePermissionGranted();
            return;
        }

        // We don't have permissions...
        // if a rationale should be shown, hand the request over to the activity
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_PERMISSIONS)) {
            activity.onShowPermissionRationale(new PermissionCallback(activity));
            return;
        }

        // otherwise just ask the user
        ActivityCompat.requestPermissions(activity, PHONE_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    static void handlePermissionResult(LoginActivity activity, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // below Android M, permissions that are still missing count as denied
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M &&
                        !PermissionUtils.hasSelfPermissions(activity, PHONE_PERMISSIONS)) {
                    activity.onPhonePermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPhonePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PHONE_PERMISSIONS)) {
                    activity.onPhoneNeverAskAgain();
                } else {
                    activity.onPhonePermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    // a permission callback class that uses a weak reference for the activity
    private static final class PermissionCallback implements PermissionRequest {

        private final WeakReference<LoginActivity> activityRef;

        private PermissionCallback(final LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            final LoginActivity activity = activityRef.get();
            if (activity != null) {
                // Uses the shared request code so the answer is handled by handlePermissionResult.
                ActivityCompat.requestPermissions(activity, PHONE_PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }

        @Override
        public void cancel() {
            final LoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPhonePermissionDenied();
            }
        }
    }
}
