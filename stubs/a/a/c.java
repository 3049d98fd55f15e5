// Stand-in for the obfuscated PermissionsDispatcher annotation `c` (NeedsPermission: the method that needs the permissions).
package a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface c {
    String[] a();
}
