package com.google.i18n.phonenumbers.a;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 以LRU方式缓存编译好的正则表达式
 */
public class c {
    private a_2<String, Pattern> a;

    public c(int size) {
        this.a = new a_2<>(size);
    }

    public Pattern a(String regex) {
        // Two threads missing the same regex may each compile and store it; the later put replaces
        // the earlier one.
        Pattern pattern = this.a.a(regex);
        if (pattern != null) {
            return pattern;
        }
        Pattern compile = Pattern.compile(regex);
        this.a.a(regex, compile);
        return compile;
    }

    boolean b(String regex) {
        return this.a.b(regex);
    }

    private static class a_2<K, V> {
        private int b;
        private LinkedHashMap<K, V> a;

        public a_2(int maxSize) {
            this.b = maxSize;
            // Access order moves each read entry to the end, so the eldest entry is the least
            // recently used. The capacity holds maxSize entries under the 0.75 load factor without
            // rehashing; e.g. 100 gives 134.
            this.a = new LinkedHashMap<K, V>((maxSize * 4) / 3 + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
                    // Evicts one entry after a put once the size exceeds maxSize.
                    return size() > a_2.this.b;
                }
            };
        }

        /**
         * Synchronized because even get reorders an access-ordered map.
         */
        public synchronized V a(K key) {
            return this.a.get(key);
        }

        public synchronized void a(K key, V value) {
            this.a.put(key, value);
        }

        public synchronized boolean b(K key) {
            return this.a.containsKey(key);
        }
    }
}
