/*
 * A modal centred dialog with an optional title, a message and up to two buttons, all set by
 * chained setters before showing. The setters only store values. The views are found in onCreate,
 * and updateViews applies the stored values both then and after every show, so changes made
 * between shows take effect on the next one. Each button closes the dialog before calling its
 * listener.
 */
package com.caldanix.luca.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletro.engine.util.ScreenUtils;
import com.ixletro.engine.util.StringUtils;
import com.caldanix.luca.R;

public class MessageDialog extends AppCompatDialog {
    private MessageDialog(@NonNull Context context) {
        super(context);
        // Neither the back key nor a touch outside closes it, so at least one button must be set
        // or the dialog cannot be dismissed through its own UI.
        setCancelable(false);
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static MessageDialog create(@NonNull Context context) {
        return new MessageDialog(context);
    }

    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView noButton;

    private String title;
    private String message;
    private String okText;
    private String noText;

    private OnPositiveClickListener okListener;
    private OnNegativeClickListener noListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setContentView(R.layout.dialog_luca);

        bindViews();
    }

    private void bindViews() {
        View rootView = findViewById(R.id.root_view);
        // The root is fixed at 85% of the screen width, for example 918px on a 1080px-wide screen,
        // with its height set to fit the content.
        rootView.setLayoutParams(new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(getContext()) * 0.85), ViewGroup
                .LayoutParams.WRAP_CONTENT));
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.ok_btn);
        noButton = findViewById(R.id.no_btn);
        titleView = findViewById(R.id.title);

        updateViews();
    }

    /**
     * A view whose text is null or empty is hidden, so an unset title, message or button takes no
     * space.
     */
    private void updateViews() {
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("" + message);
        }

        if (!StringUtils.isEmpty(okText)) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel comes first, so the dialog is already closing when the listener runs.
                    cancel();
                    if (okListener != null) {
                        okListener.onClick();
                    }
                }
            });

            // With no negative text, the positive button gets the single-button background;
            // otherwise the layout's own, in case an earlier show set the single one.
            if (StringUtils.isEmpty(noText)) {
                okButton.setBackgroundResource(R.drawable.dialog_buttom_bg_only);
            } else {
                okButton.setBackgroundResource(R.color.tongyi_lv);
            }
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(noText)) {
            noButton.setVisibility(View.VISIBLE);
            noButton.setText(noText);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                    if (noListener != null) {
                        noListener.onClick();
                    }
                }
            });
        } else {
            noButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, because the first show is what triggers onCreate and finds the
        // views that updateViews writes to.
        updateViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Like the other setters, it returns this for chaining. A change made while the dialog is
     * showing does not appear until the next show.
     */
    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setOkButton(String text, OnPositiveClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public MessageDialog setNoButton(String text, OnNegativeClickListener listener) {
        this.noText = text;
        this.noListener = listener;
        return this;
    }

    public interface OnNegativeClickListener {
        void onClick();
    }

    public interface OnPositiveClickListener {
        void onClick();
    }
}
