// Stand-in for the Facebook callback manager. The stand-in LoginManager answers its registered
// callback directly, so no activity result belongs to the manager.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns whether the result was a Facebook one; the stand-in never starts an activity. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
