// Stand-in for Account Kit (phone / email sign-in): a log-in through AccountKitActivity completes
// with the account that a run or a test hands in through setNextAccount, otherwise it is cancelled.
// Test/run hook: AccountKit.setNextAccount(Account).
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

import com.facebook.accountkit.ui.AccountKitConfiguration;

import java.util.UUID;

public final class AccountKit {
    private static Account nextAccount;
    private static Account currentAccount;
    private static AccessToken currentAccessToken;

    private AccountKit() {
    }

    /**
     * Test/run hook: the account (id, and phone number or email) that the next log-in through
     * AccountKitActivity completes with. Used once; with none set the log-in is cancelled.
     */
    public static synchronized void setNextAccount(Account account) {
        nextAccount = account;
    }

    /**
     * The stand-in log-in that AccountKitActivity runs: without a configuration it is an error;
     * otherwise it signs the next account in, or is cancelled when none was handed in.
     */
    public static synchronized AccountKitLoginResult logIn(AccountKitConfiguration configuration) {
        if (configuration == null) {
            return new AccountKitLoginResult(null, new AccountKitError("no AccountKitConfiguration"), false);
        }
        Account account = nextAccount;
        nextAccount = null;
        if (account == null) {
            return new AccountKitLoginResult(null, null, true);
        }
        currentAccount = account;
        currentAccessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), account.getId());
        return new AccountKitLoginResult(currentAccessToken, null, false);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Answers, on the main thread, with the signed-in account or an error when there is none. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        // The answer comes from the account kept in memory, with no request to the Account Kit
        // servers, which the SDK makes.
        final Account account;
        synchronized (AccountKit.class) {
            account = currentAccount;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError("no account is signed in"));
                }
            }
        });
    }

    public static synchronized void logOut() {
        currentAccount = null;
        currentAccessToken = null;
    }
}
