// Stand-in for the obfuscated PermissionsDispatcher annotation `e` (OnPermissionDenied: the method run when the permissions are denied).
package a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface e {
    String[] a();
}
