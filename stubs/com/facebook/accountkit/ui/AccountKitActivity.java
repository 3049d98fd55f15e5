// Stand-in for the Account Kit log-in screen: started for a result with the configuration in extra
// ACCOUNT_KIT_ACTIVITY_CONFIGURATION, it finishes at once with an AccountKitLoginResult in extra
// AccountKitLoginResult.RESULT_KEY: the account handed to AccountKit.setNextAccount, else a cancel.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent()
                .getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        AccountKitLoginResult result = AccountKit.logIn(configuration);
        boolean ok = result.getAccessToken() != null;
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        finish();
    }
}
