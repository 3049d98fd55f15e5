// Stand-in for the Google sign-in result: whether it succeeded, and the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    /** The signed-in account, null when sign-in did not succeed. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** Whether sign-in succeeded. */
    public boolean isSuccess() {
        return status.isSuccess();
    }
}
