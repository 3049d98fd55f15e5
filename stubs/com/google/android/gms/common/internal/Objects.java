// Stand-in for Play services' Objects helper: null-safe equality
// and a toString builder of the form Name{key=value, ...}.
package com.google.android.gms.common.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe equality and a Name{key=value, ...} string builder; unlike Play services' Objects,
 * this stub has no hashCode(Object...) helper.
 */
public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    public static ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance);
    }

    public static final class ToStringHelper {
        private final Object a;
        private final List<String> b = new ArrayList<>();

        private ToStringHelper(Object instance) {
            this.a = instance;
        }

        public final ToStringHelper add(String name, Object value) {
            this.b.add(name + "=" + value);
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(this.a.getClass().getSimpleName()).append('{');
            for (int i = 0; i < this.b.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(this.b.get(i));
            }
            return sb.append('}').toString();
        }
    }
}
