// Stand-in for Google sign-in options and their builder GoogleSignInOptions.a (f is the default
// sign-in: id and basic profile). The builder's calls are kept as the app chains them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(true, false, true, null);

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

    public static final class a {
        private boolean requestId;
        private boolean requestEmail;
        private boolean requestProfile;
        private String serverClientId;

        public a(GoogleSignInOptions base) {
            requestId = base.requestId;
            requestEmail = base.requestEmail;
            requestProfile = base.requestProfile;
            serverClientId = base.serverClientId;
        }

        /** Asks for the user id. */
        public a a() {
            requestId = true;
            return this;
        }

        /** Asks for the email. */
        public a b() {
            requestEmail = true;
            return this;
        }

        /** Asks for an id token for the given server client id. */
        public a a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Asks for the basic profile. */
        public a c() {
            requestProfile = true;
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(requestId, requestEmail, requestProfile, serverClientId);
        }
    }
}
