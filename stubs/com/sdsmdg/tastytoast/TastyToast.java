// Stand-in for the TastyToast library, names as the app calls them: shows the text as a plain
// android.widget.Toast (the type only picks a style in the library; here it is kept as is).
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TastyToast {

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /** The type the app passes (4). */
    public static final int INFO = 4;

    /**
     * Shows the toast. Off the main thread it is posted to the main thread and null is returned.
     */
    public static Toast makeText(final Context context, final String msg, final int length, final int type) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, msg, length, type);
                }
            });
            return null;
        }
        // The type is ignored and a plain Toast is shown. TastyToast instead shows a styled,
        // animated view whose icon and colour depend on the type.
        Toast toast = Toast.makeText(context, msg,
                length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
