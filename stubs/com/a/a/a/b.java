// Stand-in for the view animator's listener holder (obfuscated `b`), names as the app calls them:
// `a_2` runs when an animation starts, `b_2` when it ends.
package com.a.a.a;

public class b {

    /** Called when the animation starts. */
    public interface a_2 {
        void a();
    }

    /** Called when the animation ends. */
    public interface b_2 {
        void a();
    }
}
