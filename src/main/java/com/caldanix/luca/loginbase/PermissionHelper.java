package com.caldanix.luca.loginbase;

import a.a.g;
import a.a.h;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

final class PermissionHelper {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    private PermissionHelper() {
    }

    static void requestPhonePermission(LoginActivity activity) {

        // if we have permissions, just launch the account kit activity
        if (h.a((Context) activity, PHONE_PERMISSIONS)) {
            activity.initTitle();
            return;
        }

        // We don't have permissions...
        // if a rationale should be shown, hand the request over to the activity
        if (h.a(activity, PHONE_PERMISSIONS)) {
            activity.onShowPermissionRationale(new PermissionCallback(activity));
            return;
        }

        // otherwise just ask the user
        android.support.v4.app.b.a(activity, PHONE_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    static void handlePermissionResult(LoginActivity activity, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // below Android M, permissions that are still missing count as denied
                if (h.a(activity) < Build.VERSION_CODES.M &&
                        !h.a((Context) activity, PHONE_PERMISSIONS)) {
                    activity.initTitleBackButton();
                } else if (h.a(grantResults)) {
                    activity.initTitle();
                } else if (!h.a(activity, PHONE_PERMISSIONS)) {
                    activity.initManagers();
                } else {
                    activity.initTitleBackButton();
                }
                break;
            default:
                break;
        }
    }

    // a permission callback class that uses a weak reference for the activity
    private static final class PermissionCallback implements g {

        private final WeakReference<LoginActivity> activityRef;

        private PermissionCallback(final LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a() {
            final LoginActivity activity = activityRef.get();
            if (activity != null) {
                android.support.v4.app.b.a(activity, PHONE_PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }

        @Override
        public void b() {
            final LoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.initTitleBackButton();
            }
        }
    }
}
