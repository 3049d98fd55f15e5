// Stand-in for a Google Play services API key (Api<O>): names one API that a client adds with its options.
package com.google.android.gms.common.api;

public final class a<O> {
    private final String name;

    public a(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
