/*
 * Persists drafts in the "draft_info_pref" preference store, keyed by the draft's createdAt as a
 * string and holding its JSON. loadAll parses every entry back, and remove deletes by the same
 * key.
 */
package net.galnorio.janetter.android.image.pref;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.galnorio.janetter.android.image.PreferenceStore;
import net.galnorio.janetter.android.model.Draft;
import net.galnorio.janetter.android.util.JsonHelper;

public class DraftStore {
    public DraftStore(Context context) {}

    private Map<String, String> loadRawMap() {
        return (Map<String, String>) PreferenceStore
                .getAllPreferences("draft_info_pref");
    }

    /**
     * Two drafts with equal createdAt share a key, so the later save replaces the earlier one.
     */
    public void save(Draft draft) {
        PreferenceStore.putStringValue("draft_info_pref",
                String.valueOf(draft.createdAt), draft.toJson());
    }

    public List<Draft> loadAll() {
        Map<String, String> map = loadRawMap();
        List<Draft> drafts = new ArrayList<Draft>();
        if (map != null) {
            Iterator<Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it
                        .next();
                Draft draft = JsonHelper.fromJson(entry.getValue(), Draft.class);
                // Entries that fail to parse are skipped.
                if (draft == null) {
                    continue;
                }
                drafts.add(draft);
            }
        }
        return drafts;
    }

    /**
     * Only createdAt is used, so any Draft with that value removes the stored entry.
     */
    public void remove(Draft draft) {
        PreferenceStore.removeValue("draft_info_pref",
                String.valueOf(draft.createdAt));
    }
}
