// Stand-in for AppCompatDialog (obfuscated name d): a plain platform Dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class d extends Dialog {

    public d(Context context) {
        super(context);
    }
}
