/*
 * Hides the soft keyboard for the window holding a given view, doing nothing when the view,
 * context or input method service is absent.
 */
package com.ixletro.engine.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtils {

    /**
     * avoid instantiating
     */
    private KeyboardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 隐藏 view 所在窗口的软键盘
     */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token selects the window, and flags 0 requests no special hide
            // behaviour.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
