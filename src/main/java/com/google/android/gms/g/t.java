/*
 * Holds a fixed base URL string and returns it from a().
 */
package com.google.android.gms.g;

final class t {

    private String a = "https://www.googletagmanager.com";

    public t() {
    }

    public final String a() {
        return this.a;
    }
}
