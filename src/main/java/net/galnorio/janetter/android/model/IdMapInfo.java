/*
 * Timeline state that also keeps a map from one long id to another, stored by Gson under key "a".
 */
package net.galnorio.janetter.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class IdMapInfo extends TimelineState {
    @SerializedName("a")
    protected HashMap<Long, Long> pairs = new HashMap<>();

    public IdMapInfo(String key) {
        super(key);
    }

    /**
     * Creates the map on first use when the field is null.
     */
    private HashMap<Long, Long> ensureMap() {
        if (pairs == null) {
            pairs = new HashMap<>();
        }
        return pairs;
    }

    /**
     * Returns -1 for an id with no entry.
     */
    public long getValue(long key) {
        Long value = ensureMap().get(key);
        if (value == null) {
            return -1L;
        }
        return value;
    }

    public void putValue(long key, long value) {
        synchronized (ensureMap()) {
            pairs.put(key, value);
        }
    }
}
