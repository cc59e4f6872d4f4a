package com.lp.diary.time.lock.feature.calendar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Because access order is on, get() also moves an entry to the end, so reads count as use for
 * eviction.
 */
public final class HolidayCalendar$cache$1 extends LinkedHashMap<String, SchemeLabel> {
    public HolidayCalendar$cache$1() {
        // access-ordered LRU with initial capacity 256 and load factor 0.75
        super(256, 0.75f, true);
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<String, SchemeLabel> eldest) {
        return size() > 512;  // drop the least recently used entry beyond 512 entries
    }
}
