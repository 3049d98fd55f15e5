// Stand-in for the tag manager's data layer (as w and x use it): a key/value store that loaders fill
// through a(c, Map); the latch j counts down once the saved items are loaded.
package com.google.android.gms.g;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class c {
    final CountDownLatch j = new CountDownLatch(1);
    private final Map<String, Object> k = new ConcurrentHashMap<>();

    public c() {
    }

    /** The value stored under key, or null. */
    public Object a(String key) {
        return this.k.get(key);
    }

    /** Applies every entry of update to the layer (a null value removes the key). */
    static void a(c layer, Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == null) {
                layer.k.remove(entry.getKey());
            } else {
                layer.k.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A one-entry update map for key and value. */
    static Map<String, Object> b(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    /** One saved item: key a with value b. */
    public static final class a_2 {
        public final String a;
        public final Object b;

        public a_2(String key, Object value) {
            this.a = key;
            this.b = value;
        }
    }

    /** Storage for saved items: a(y) loads all through the callback, a(String) drops by id, a(List, long) saves with a lifetime. */
    interface c_2 {
        void a(y callback);

        void a(String id);

        void a(List<a_2> list, long time);
    }
}
