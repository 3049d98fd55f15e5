// Stand-in for the Account Kit access token: the token text and the account it belongs to.
package com.facebook.accountkit;

public class AccessToken {
    private final String token;
    private final String accountId;

    AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        return "AccessToken{accountId=" + accountId + "}";
    }

    /**
     * Package-private here, while the Account Kit token has public getToken and getAccountId.
     */
    String token() {
        return token;
    }

    String accountId() {
        return accountId;
    }
}
