// Stand-in for the PermissionsDispatcher request handed to a rationale method: go on or give up.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
