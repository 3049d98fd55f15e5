// Stand-in for MultiDexApplication (obfuscated name c): a plain Application.
package android.support.h;

import android.app.Application;

public class c extends Application {
}
