// Stand-in for the Google sign-in result (GoogleSignInResult): c() success, a() the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class e {
    private final Status status;
    private final GoogleSignInAccount account;

    e(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    /** The signed-in account, null when sign-in did not succeed. */
    public GoogleSignInAccount a() {
        return account;
    }

    /** Whether sign-in succeeded. */
    public boolean c() {
        return status.d();
    }
}
