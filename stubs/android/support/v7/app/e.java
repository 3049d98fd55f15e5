// Stand-in for AppCompatActivity (obfuscated name e): a FragmentActivity with nothing added.
package android.support.v7.app;

import android.support.v4.app.m;

public class e extends m {
}
