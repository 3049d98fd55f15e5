// Stand-in for the Facebook send button: a plain Button labelled "Send" unless the layout names a text.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SendButton extends Button {
    public SendButton(Context context) {
        this(context, null);
    }

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Send");
        }
    }
}
