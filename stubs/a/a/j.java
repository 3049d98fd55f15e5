// Stand-in for the obfuscated PermissionsDispatcher annotation `j` (RuntimePermissions): marks a
// class that asks for runtime permissions.
package a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface j {
}
