// Stand-in for the support library's ContextCompat under its obfuscated name c: c(ctx, id) is
// getColor.
package android.support.v4.content;

import android.content.Context;

public class c {

    /** ContextCompat.getColor. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
