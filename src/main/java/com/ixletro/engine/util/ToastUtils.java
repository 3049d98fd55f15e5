/*
 * Shows long, info-style TastyToast messages on the application context, gated by one global
 * switch.
 */
package com.ixletro.engine.util;

import com.ixletro.engine.JoyApplication;
import com.sdsmdg.tastytoast.TastyToast;

public class ToastUtils {

    /**
     * whether toasts are shown
     */
    public static boolean enabled = true;

    /**
     * avoid instantiating
     */
    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showToast(final CharSequence text) {
        // Skips the toast when enabled is false, the text is null, or StringUtils.isEmpty rejects
        // its string form. The text + "" conversion turns the CharSequence into a String for that
        // check.
        if (enabled && text != null && !StringUtils.isEmpty(text + "")) {
            TastyToast.makeText(JoyApplication.getAppContext(), text.toString(), TastyToast.LENGTH_LONG, TastyToast.INFO);
        }
    }

    public static void showMessage(final CharSequence text) {
        if (enabled && text != null && !StringUtils.isEmpty(text + "")) {
            TastyToast.makeText(JoyApplication.getAppContext(), text.toString(), TastyToast.LENGTH_LONG, TastyToast.INFO);
        }
    }

    public static void showToastWithDuration(final CharSequence text, final int duration) {
        if (enabled && text != null && !StringUtils.isEmpty(text + "")) {
            // duration is passed to TastyToast as given, in place of the LENGTH_LONG that the
            // other two methods use.
            TastyToast.makeText(JoyApplication.getAppContext(), text.toString(), duration, TastyToast.INFO);
        }
    }

}
