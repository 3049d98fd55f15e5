// Stand-in for Google sign-in options and their builder (DEFAULT_SIGN_IN is the default
// sign-in: id and basic profile). The builder's calls are kept as the app chains them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, true, null);

    private final boolean requestId;
    private final boolean requestEmail;
    private final boolean requestProfile;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail, boolean requestProfile,
                                String serverClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;
        private boolean requestProfile;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            requestId = base.requestId;
            requestEmail = base.requestEmail;
            requestProfile = base.requestProfile;
            serverClientId = base.serverClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        /** Asks for an id token for the given server client id. */
        public Builder requestIdToken(String serverClientId) {
            // No check here; Play services' builder rejects an empty server client id, and one
            // that differs from an id already requested.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, requestProfile, serverClientId);
        }
    }
}
