/*
 * Keeps compiled Pattern objects keyed by their regex source in a size-bounded map that drops the
 * least recently used entry, so repeated lookups skip Pattern.compile. All map access goes through
 * the synchronized methods of the inner LRUCache, each call holding its lock.
 */
package com.google.i18n.phonenumbers.a;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 以LRU方式缓存编译好的正则表达式
 */
public class RegexCache {
    private LRUCache<String, Pattern> cache;

    public RegexCache(int size) {
        this.cache = new LRUCache<>(size);
    }

    /**
     * A hit also marks the entry as recently used. An invalid regex throws PatternSyntaxException
     * from compile and stores nothing.
     */
    public Pattern getPatternForRegex(String regex) {
        // Two threads missing the same regex may each compile and store it; the later put replaces
        // the earlier one.
        Pattern pattern = this.cache.get(regex);
        if (pattern != null) {
            return pattern;
        }
        Pattern compile = Pattern.compile(regex);
        this.cache.put(regex, compile);
        return compile;
    }

    /**
     * Unlike get, this does not change access order.
     */
    boolean containsRegex(String regex) {
        return this.cache.containsKey(regex);
    }

    private static class LRUCache<K, V> {
        /**
         * The bound, e.g. 100: the 101st distinct regex put evicts the one read or stored longest
         * ago.
         */
        private int size;
        private LinkedHashMap<K, V> map;

        public LRUCache(int maxSize) {
            this.size = maxSize;
            // Access order moves each read entry to the end, so the eldest entry is the least
            // recently used. The capacity holds maxSize entries under the 0.75 load factor without
            // rehashing; e.g. 100 gives 134.
            this.map = new LinkedHashMap<K, V>((maxSize * 4) / 3 + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
                    // Evicts one entry after a put once the size exceeds maxSize.
                    return size() > LRUCache.this.size;
                }
            };
        }

        /**
         * Synchronized because even get reorders an access-ordered map.
         */
        public synchronized V get(K key) {
            return this.map.get(key);
        }

        public synchronized void put(K key, V value) {
            this.map.put(key, value);
        }

        public synchronized boolean containsKey(K key) {
            return this.map.containsKey(key);
        }
    }
}
