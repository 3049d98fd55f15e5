// Stand-in for the Google sign-in API (Auth.GoogleSignInApi): getSignInIntent(client) makes the
// intent that starts the stand-in SignInActivity, which signs in the account a run or a test hands in
// through setNextAccount (else it cancels); getSignInResultFromIntent reads the result back; signOut
// signs out.
// Test/run hook: GoogleSignInApi.setNextAccount(GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount nextAccount;
    private static GoogleSignInAccount currentAccount;

    /**
     * Test/run hook: the account that the next sign-in through SignInActivity completes with.
     * Used once; with none set the sign-in is cancelled.
     */
    public static synchronized void setNextAccount(GoogleSignInAccount account) {
        nextAccount = account;
    }

    /** Signs the next account in (SignInActivity's work); null when none was handed in. */
    static synchronized GoogleSignInAccount signIn() {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        if (account != null) {
            currentAccount = account;
        }
        return account;
    }

    /** The intent that starts sign-in, for startActivityForResult. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    /** Reads the sign-in result from the intent SignInActivity returned (null or no account: cancelled). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getParcelableExtra(SignInActivity.EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED), null);
        }
        return new GoogleSignInResult(new Status(0), account);
    }

    /** Signs out: forgets the signed-in account; the status reaches the callback on the main thread. */
    public PendingResult signOut(GoogleApiClient client) {
        synchronized (GoogleSignInApi.class) {
            currentAccount = null;
        }
        // Always reports success (status 0), whereas Play services' sign-out can fail.
        return new PendingResult(new Status(0));
    }
}
