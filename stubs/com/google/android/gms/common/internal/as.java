// Stand-in for Play services' Preconditions (as gms.g.q calls it): a null check that returns its argument.
package com.google.android.gms.common.internal;

public final class as {
    private as() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
