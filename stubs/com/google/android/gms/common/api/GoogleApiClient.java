// Stand-in for the Google Play services client and its builder: holds the
// context it works for. There is no connection to make or to fail.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

public class GoogleApiClient {
    /** Connection-failure listener; the stand-in client never fails to connect, so it is not called. */
    public interface OnConnectionFailedListener {
    }

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the client works for (the auto-managing activity when there is one). */
    public Context getContext() {
        return context;
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Lets the activity manage the client; the failure listener may be null. */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            // The listener is dropped and no lifecycle is managed; in Play services the activity
            // connects and disconnects the client.
            this.context = activity;
            return this;
        }

        /** Adds an API with its options; the stand-in APIs need nothing from the client but its context. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
