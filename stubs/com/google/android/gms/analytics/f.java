// Stand-in for Google Analytics' hit builders; f.b builds an event hit: a(category), b(action), b() the hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {
    private f() {
    }

    public static class b {
        private final Map<String, String> hit = new HashMap<>();

        public b() {
            hit.put("hitType", "event");
        }

        /** The event category. */
        public b a(String category) {
            hit.put("category", category);
            return this;
        }

        /** The event action. */
        public b b(String action) {
            hit.put("action", action);
            return this;
        }

        /** The hit, ready for the tracker. */
        public Map<String, String> b() {
            return new HashMap<>(hit);
        }
    }
}
