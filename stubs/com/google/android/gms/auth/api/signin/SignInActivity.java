// Stand-in for the Google sign-in screen: started for a result by the intent GoogleSignInApi.getSignInIntent(client)
// makes, it finishes at once, returning the account handed to GoogleSignInApi.setNextAccount
// (RESULT_OK, extra EXTRA_ACCOUNT) or a cancel (RESULT_CANCELED, no account).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInApi.signIn();
        Intent data = new Intent();
        if (account != null) {
            data.putExtra(EXTRA_ACCOUNT, account);
        }
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
