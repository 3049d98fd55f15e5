// Stand-in for ViewAnimator's AnimationListener: Start runs when an animation starts, Stop when
// it ends.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
