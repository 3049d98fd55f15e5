// Stand-in for an Account Kit error: what went wrong, in words.
package com.facebook.accountkit;

public class AccountKitError {
    /**
     * Only a message is kept; the SDK's error also carries an error type.
     */
    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AccountKitError{" + message + "}";
    }
}
