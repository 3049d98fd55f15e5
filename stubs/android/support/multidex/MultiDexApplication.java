// Stand-in for MultiDexApplication: a plain Application.
package android.support.multidex;

import android.app.Application;

/**
 * Does not override attachBaseContext, where the library calls MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
