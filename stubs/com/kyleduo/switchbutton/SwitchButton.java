// Stand-in for the kyleduo SwitchButton library: a plain android.widget.Switch (checked state and
// OnCheckedChangeListener as the app uses them).
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
