// Stand-in for the tag manager's internal value type (names as the app's gms.g files use them):
// holds one plain Java value (String, Boolean, Number, List, Map, or null for the default value).
package com.google.android.gms.internal;

public final class ir {
    private final Object a;

    public ir(Object value) {
        this.a = value;
    }

    public final Object a() {
        return this.a;
    }
}
