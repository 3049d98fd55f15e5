/*
 * A non-cancelable dialog pinned to the bottom of the screen, holding Facebook share and send
 * buttons from its layout. Instances come only from create. onCreate styles the window and
 * inflates the layout, then bindViews keeps references to the two buttons.
 */
package com.caldanix.luca.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.share.widget.SendButton;
import com.facebook.share.widget.ShareButton;
import com.caldanix.luca.R;

public class ShareDialog2 extends AppCompatDialog {
    private ShareDialog2(@NonNull Context context) {
        super(context);
        // The back key and outside touches do not close it.
        setCancelable(false);
    }

    public static ShareDialog2 create(@NonNull Context context) {
        return new ShareDialog2(context);
    }

    private ShareButton shareButton;
    private SendButton sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity.BOTTOM anchors the window to the screen's bottom edge, where the message dialog
        // uses the centre.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setContentView(R.layout.dialog_share_info);

        bindViews();
    }

    private void bindViews() {
        // The assignments require share_btn and send_btn in the layout to be a ShareButton and a
        // SendButton, or ClassCastException follows.
        shareButton = findViewById(R.id.share_btn);
        sendButton = findViewById(R.id.send_btn);
    }
}
