// Stand-in for the support annotations library: @NonNull (obfuscated name af), a marker with no effect at run time.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface af {
}
