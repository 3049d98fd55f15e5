/*
 * Assembled entirely in code, with no layout resource. Callers get an instance from create, show
 * it while work runs and dismiss it themselves.
 */
package com.ixletro.engine.viewdao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中的进度对话框：透明背景上一个转圈的 ProgressBar
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touching outside does not dismiss it, but the back key still cancels because cancelable
        // stays at its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 创建对话框，需要时再 show
     */
    public static ProgressDialog create(Context context) {
        return new ProgressDialog(context);
    }
}
