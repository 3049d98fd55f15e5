// Stand-in for the ActivityInitializer helper that BaseActivity calls first in onCreate: nothing
// needs setting up for an activity here, so it only checks its argument.
package com.lib.activity;

import android.app.Activity;

public class ActivityInitializer {

    public static void init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
    }
}
