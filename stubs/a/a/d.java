// Stand-in for the obfuscated PermissionsDispatcher annotation `d` (OnNeverAskAgain: the method run after "never ask again").
package a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface d {
    String[] a();
}
