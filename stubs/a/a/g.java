// Stand-in for the obfuscated PermissionsDispatcher request `g`: `a()` goes on, `b()` gives up.
package a.a;

public interface g {
    void a();

    void b();
}
