// Stand-in for the Account Kit log-in type.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
