package com.pelverix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The laid-out pages of the few chapters around the one being read, by chapter index. Holds at
 * most capacity chapters and drops the one used least recently. Safe to use from several threads.
 */
public class ChapterPageCache<T> {

    private final LinkedHashMap<String, T> map;

    public ChapterPageCache(final int capacity) {
        this.map = new LinkedHashMap<String, T>(capacity + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized T get(int chapter) {
        return map.get(String.valueOf(chapter));
    }

    public synchronized void put(int chapter, T value) {
        map.put(String.valueOf(chapter), value);
    }

    public synchronized boolean contains(int chapter) {
        return map.containsKey(String.valueOf(chapter));
    }

    public synchronized void clear() {
        map.clear();
    }

    /** A copy of the cached chapters, keyed by the chapter index as a string. */
    public synchronized LinkedHashMap<String, T> getAll() {
        return new LinkedHashMap<String, T>(map);
    }
}
