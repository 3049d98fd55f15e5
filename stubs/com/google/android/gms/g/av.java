// Stand-in for the tag manager's macro base class (as r and u extend it): keeps the function id and
// the keys a call must supply; subclasses evaluate the argument map and say whether the result may
// be cached.
package com.google.android.gms.g;

import com.google.android.gms.internal.ir;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class av {
    private final String a;
    private final Set<String> b;

    av(String functionId, String... requiredKeys) {
        this.a = functionId;
        this.b = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(requiredKeys)));
    }

    /** The function id this macro answers to. */
    final String c() {
        return this.a;
    }

    /** The argument keys that must be present. */
    final Set<String> d() {
        return this.b;
    }

    /** True when every required key is among the given ones. */
    final boolean a(Set<String> keys) {
        return keys.containsAll(this.b);
    }

    /** Evaluates the macro over its arguments. */
    public abstract ir a(Map<String, ir> map);

    /** Whether the result may be cached. */
    public abstract boolean a();
}
