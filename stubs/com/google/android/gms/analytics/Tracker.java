// Stand-in for the Google Analytics tracker: send(hit) sends a hit, which the tracker keeps in order
// (for runs and tests to read through sentHits()).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> sent = new ArrayList<>();

    public Tracker() {
    }

    /** Sends one hit (built by HitBuilders.EventBuilder). */
    public synchronized void send(Map<String, String> hit) {
        // Kept in memory and logged only; nothing is dispatched to Google Analytics.
        sent.add(Collections.unmodifiableMap(new HashMap<>(hit)));
        Log.d("Tracker", "hit " + hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> sentHits() {
        return new ArrayList<>(sent);
    }
}
