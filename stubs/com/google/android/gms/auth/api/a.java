// Stand-in for Google Play services' Auth entry point: e is the Google sign-in API key that a client
// adds, h the Google sign-in API (see GoogleSignInApi).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class a {
    public static final com.google.android.gms.common.api.a<GoogleSignInOptions> e =
            new com.google.android.gms.common.api.a<>("GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi h = new GoogleSignInApi();

    private a() {
    }
}
