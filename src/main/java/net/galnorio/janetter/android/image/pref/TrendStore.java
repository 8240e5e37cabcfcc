/*
 * Holds a list of trend keys and one sort order in memory and mirrors them to the
 * "trend_info_pref" store, where every key maps to the same long. Inside this class the keys list
 * also serves as the lock for reading and writing it.
 */
package net.galnorio.janetter.android.image.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.image.PreferenceStore;

public class TrendStore {
    private long         sortOrder = 0L;
    private List<String> keys      = new ArrayList<String>();

    public TrendStore(Context context) {}

    /**
     * Returns the live internal list, not a copy, so a caller's changes appear in the next save.
     */
    public List<String> getKeys() {
        synchronized(this.keys) {
            return keys;
        }
    }

    public long getSortOrder() {
        return this.sortOrder;
    }

    /**
     * A missing or empty store leaves the current keys and sort order untouched; otherwise
     * sortOrder takes the value of the last entry iterated, which save writes equally for every
     * key.
     */
    public void load() {
        @SuppressWarnings("unchecked")
        Map<String, Long> records = (Map<String, Long>)PreferenceStore.getAllPreferences("trend_info_pref");

        if(records == null || records.size() == 0) {
            return;
        }

        synchronized(this.keys) {
            this.keys.clear();
            for(Map.Entry<String, Long> record : records.entrySet()) {
                this.keys.add(record.getKey());
                this.sortOrder = record.getValue();
            }
        }
    }

    public void save() {
        if(this.keys == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceStore.getEditor("trend_info_pref");
        // Clearing first drops keys no longer in the list; nothing is persisted until commit.
        editor.clear();

        synchronized(this.keys) {
            for(String key : this.keys) {
                editor.putLong(key, this.sortOrder);
            }
        }

        editor.commit();
    }

    public void setKeys(List<String> keys) {
        synchronized(this.keys) {
            // Copying first matters when the argument is the list getKeys returned, because clear
            // would otherwise empty it before addAll.
            List<String> copy = keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
            this.keys.clear();
            this.keys.addAll(copy);
        }
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
