// Stand-in for the tag manager's value helpers (as r, u and er call them): convert between the
// internal value type ir and plain Java objects.
package com.google.android.gms.g;

import com.google.android.gms.internal.ir;

final class fb {
    private static final ir a = new ir(null);

    private fb() {
    }

    /** The default value (holds nothing). */
    static ir g() {
        return a;
    }

    /** Wraps a Java object; null gives the default value. */
    static ir a(Object value) {
        return value == null ? a : new ir(value);
    }

    /** The value as a string; null or the default value give "". */
    static String a(ir value) {
        Object o = f(value);
        return o == null ? "" : o.toString();
    }

    /** The Java object held, or null. */
    static Object f(ir value) {
        return value == null ? null : value.a();
    }
}
