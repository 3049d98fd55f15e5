// Stand-in for the obfuscated PermissionsDispatcher annotation `f` (OnShowRationale: the method that explains why the permissions are asked).
package a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface f {
    String[] a();
}
