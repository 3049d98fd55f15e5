// Stand-in for Play services' Objects helper (as firebase.internal.e calls it): null-safe equality
// and a toString builder of the form Name{key=value, ...}.
package com.google.android.gms.common.internal;

import java.util.ArrayList;
import java.util.List;

public final class ai {
    private ai() {
    }

    public static boolean a(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    public static a_2 a(Object instance) {
        return new a_2(instance);
    }

    public static final class a_2 {
        private final Object a;
        private final List<String> b = new ArrayList<>();

        private a_2(Object instance) {
            this.a = instance;
        }

        public final a_2 a(String name, Object value) {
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
