// Stand-in for Google Analytics' hit builders; EventBuilder builds an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            // Google Analytics' hit keys are &t, &ec and &ea; these names differ.
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        /** The hit, ready for the tracker. */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
