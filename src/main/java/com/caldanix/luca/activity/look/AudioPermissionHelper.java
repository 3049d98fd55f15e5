/*
 * Routes the microphone permission request for QuestionIntroActivity to one of that activity's
 * callbacks: granted, rationale, denied or never-ask-again. requestAudio checks the current state
 * first. It either hands the activity a WeakPermissionRequest to show a rationale, or asks the
 * system directly with REQUEST_AUDIO_CODE. The activity must forward the system's answer to
 * handlePermissionResult, which turns it into one of the same callbacks. Both sides must use that
 * one request code.
 */
package com.caldanix.luca.activity.look;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 辅助类，处理录音权限请求
 */
final class AudioPermissionHelper {

    /**
     * Passed to every requestPermissions call and matched in handlePermissionResult; a result with
     * any other code falls through the switch and nothing is called.
     */
    private static final int REQUEST_AUDIO_CODE = 0;
    private static final String[] AUDIO_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };


    private AudioPermissionHelper() {
    }

    static void requestAudio(QuestionIntroActivity target) {
        if (PermissionUtils.hasSelfPermissions(target,
                AUDIO_PERMISSIONS)) {
            // Always true pre-M
            target.onAudioPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, AUDIO_PERMISSIONS)) {
            // The activity shows its own dialog here, and the dialog's buttons decide whether the
            // request goes to the system (proceed) or counts as denied (cancel).
            target.showAudioRationale(new WeakPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target,
                    AUDIO_PERMISSIONS, REQUEST_AUDIO_CODE);
        }
    }

    static void handlePermissionResult(QuestionIntroActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_AUDIO_CODE:
                // Below target SDK M (23) the outcome is decided from the current permission state
                // rather than from grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target,
                        AUDIO_PERMISSIONS)) {
                    // Pre-Marshmallow, but now does not have permission? This wasn't a "never ask again" case
                    target.onAudioPermissionDenied();
                } else {// Android M Permission check
                    // Granted only when the result array reports every requested permission as
                    // granted.
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.onAudioPermissionGranted();
                    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                            AUDIO_PERMISSIONS)) {
                        // A denial with no rationale to show is treated as the user having chosen
                        // "never ask again".
                        target.onAudioNeverAskAgain();
                    } else {
                        target.onAudioPermissionDenied();
                    }
                }
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a rationale dialog that outlives the activity does not
     * keep it alive; proceed and cancel do nothing once it has been collected.
     */
    private static final class WeakPermissionRequest implements PermissionRequest {
        private final WeakReference<QuestionIntroActivity> weakTarget;

        private WeakPermissionRequest(QuestionIntroActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            QuestionIntroActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target,
                    AUDIO_PERMISSIONS, REQUEST_AUDIO_CODE);
        }

        @Override
        public void cancel() {
            QuestionIntroActivity target = weakTarget.get();
            if (target == null) return;
            target.onAudioPermissionDenied();
        }
    }
}
