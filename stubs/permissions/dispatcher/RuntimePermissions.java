// Stand-in for the PermissionsDispatcher annotation RuntimePermissions: marks a class that asks for
// runtime permissions (the app's own helper does the dispatching).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
