/*
 * A pinned entry with a fixed store key, owning user id, sort position, display text and a map of
 * string extras, stored as JSON through KeyValueEntry. Extras enter from an Android Bundle through
 * loadBundle and leave through toBundle, always as strings.
 */
package net.galnorio.janetter.android.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import net.galnorio.janetter.android.data.KeyValueEntry;
import net.galnorio.janetter.android.util.JsonHelper;

public class Pin implements KeyValueEntry {
    @SerializedName("a")
    public final String key;

    @SerializedName("b")
    public long userId = -1L;

    @SerializedName("c")
    public int sortOrder = 0;

    @SerializedName("d")
    public String text = "";

    @SerializedName("e")
    private HashMap<String, String> extras = new HashMap<>();

    public Pin(String key, long userId, String text, int sortOrder) {
        // Passing null extras leaves the extras map empty.
        this(key, userId, text, sortOrder, null);
    }

    public Pin(String key, long userId, String text, int sortOrder, Bundle extras) {
        this.key = key;
        this.userId = userId;
        this.text = text;
        this.sortOrder = sortOrder;

        loadBundle(extras);
    }

    /**
     * Copies each extra into a new Bundle as a string; a null map yields an empty Bundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (extras == null) {
            return bundle;
        }

        for (String key : extras.keySet()) {
            bundle.putString(key, extras.get(key));
        }
        return bundle;
    }

    /**
     * Merges into the existing map, overwriting equal keys; null and empty-string values are
     * skipped, and an exception while reading one key is ignored so the remaining keys still load.
     */
    public void loadBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        for (String key : bundle.keySet()) {
            try {
                String s = bundle.getString(key);
                if (s != null && !s.equals("")) {
                    extras.put(key, s);
                }
            } catch (Exception e) {
                // no-op
            }
        }
    }

    @Override
    public String getValue() {
        return JsonHelper.toJson(this);
    }

    @Override
    public long getSort() {
        return sortOrder;
    }

    @Override
    public String getKey() {
        return key;
    }
}
