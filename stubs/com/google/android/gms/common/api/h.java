// Stand-in for the Google Play services client (GoogleApiClient) and its builder h.a: holds the
// context it works for. There is no connection to make or to fail.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

public class h {
    /** Connection-failure listener; the stand-in client never fails to connect, so it is not called. */
    public interface c {
    }

    private final Context context;

    private h(Context context) {
        this.context = context;
    }

    /** The context the client works for (the auto-managing activity when there is one). */
    public Context getContext() {
        return context;
    }

    public static class a {
        private Context context;

        public a(Context context) {
            this.context = context;
        }

        /** Lets the activity manage the client; the failure listener may be null. */
        public a a(Activity activity, c listener) {
            this.context = activity;
            return this;
        }

        /** Adds an API with its options; the stand-in APIs need nothing from the client but its context. */
        public <O> a a(com.google.android.gms.common.api.a<O> api, O options) {
            return this;
        }

        /** Builds the client. */
        public h c() {
            return new h(context);
        }
    }
}
