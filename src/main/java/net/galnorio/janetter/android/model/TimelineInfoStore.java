/*
 * Keeps per-timeline state objects in an in-memory map backed by the preference file
 * "timeline_info_pref", one JSON value per timeline key. Each public call goes through getInfo,
 * which returns the cached object or loads it, choosing IdMapInfo for message keys and
 * TimelineInfo otherwise. Mutating calls change the object and then call saveInfo, which writes
 * both the cache and the preference value; read calls only fetch. Calls that cast to TimelineInfo
 * or IdMapInfo need a key of the matching kind.
 */
package net.galnorio.janetter.android.model;

import java.util.HashMap;

import net.galnorio.janetter.android.image.PreferenceStore;
import net.galnorio.janetter.android.util.AppLog;
import net.galnorio.janetter.android.util.JsonHelper;
import net.galnorio.janetter.android.util.TimelineKey;

public class TimelineInfoStore {
    private static final String TAG;
    /**
     * Shared by all callers for the life of the process; getInfo, saveInfo, removeInfo and
     * clearCache lock on the class while touching it.
     */
    private static final HashMap<String, TimelineState> cache;

    private TimelineInfoStore() {
    }

    /**
     * Needs a non-message key; a message key yields an IdMapInfo and the cast throws
     * ClassCastException.
     */
    public static void setPageCount(String key, int pageCount) {
        TimelineInfo info = (TimelineInfo) getInfo(key);
        info.setPageCount(pageCount);
        saveInfo(key, info);
    }

    public static void markPending(String key) {
        TimelineState info = getInfo(key);
        info.markPending();
        saveInfo(key, info);
    }

    public static void markActive(String key) {
        TimelineState info = getInfo(key);
        info.markActive();
        saveInfo(key, info);
    }

    public static void markIdle(String key) {
        TimelineState info = getInfo(key);
        info.markIdle();
        saveInfo(key, info);
    }

    public static void setCount(String key, int newValue) {
        TimelineState info = getInfo(key);
        info.setCount(newValue);
        saveInfo(key, info);
    }

    public static void touch(String key) {
        TimelineState info = getInfo(key);
        info.touch();
        saveInfo(key, info);
    }

    public static void addCount(String key, int i) {
        TimelineState info = getInfo(key);
        info.addCount(i);
        saveInfo(key, info);
    }

    /**
     * Empties only the memory map; preference values stay, so the next getInfo for a key reloads
     * it from storage.
     */
    public static synchronized void clearCache() {
        cache.clear();
    }

    public static void subtractCount(String key, int i) {
        TimelineState info = getInfo(key);
        info.subtractCount(i);
        saveInfo(key, info);
    }

    public static boolean isPaused(String key) {
        TimelineState info = getInfo(key);
        return info.isPaused();
    }

    /**
     * On a cache miss it loads by key kind and writes the loaded object back to preferences at
     * once, so even a read-only call stores a value for a new key. Example: getCount on an unseen
     * non-message key creates a TimelineInfo with count 0 and saves its JSON.
     */
    private static synchronized TimelineState getInfo(String key) {
        TimelineState info = cache.get(key);
        if (info != null) {
            AppLog.debug(TAG, "get: cache hit. " + key);
            return info;
        }

        if (TimelineKey.isMessageKey(key)) {
            info = loadIdMapInfo(key);
        } else {
            info = loadTimelineInfo(key);
        }
        AppLog.verbose(TAG, "get: new instance. " + key + " " + info);
        cache.put(key, info);
        PreferenceStore.putStringValue("timeline_info_pref", key, info.toJson());
        return info;
    }

    /**
     * An empty or missing value gives a fresh TimelineInfo; a value that fails to parse is logged
     * and also replaced by a fresh one, which getInfo then writes over the stored text.
     */
    private static TimelineInfo loadTimelineInfo(String key) {
        String data = PreferenceStore.getStringValue("timeline_info_pref", key, "");
        if (!data.equals("")) {
            try {
                return JsonHelper.fromJson(data, TimelineInfo.class);
            } catch (Exception e) {
                AppLog.warn(TAG, "getMessageTimelineInfo: " + key + " e=" + e.toString());
            }
        }
        return new TimelineInfo(key);
    }

    /**
     * Needs a message key so the cached object is an IdMapInfo; returns -1 when the id has no
     * mapping.
     */
    public static long getMappedValue(String key, long id) {
        IdMapInfo mapInfo = (IdMapInfo) getInfo(key);
        return mapInfo.getValue(id);
    }

    public static long getLastReadId(String key) {
        TimelineInfo info = (TimelineInfo) getInfo(key);
        return info.getLastReadId();
    }

    public static int getUnreadCount(String key) {
        TimelineInfo info = (TimelineInfo) getInfo(key);
        return info.getUnreadCount();
    }

    /**
     * Same fallback rules as loadTimelineInfo, for message keys.
     */
    private static IdMapInfo loadIdMapInfo(String key) {
        String data = PreferenceStore.getStringValue("timeline_info_pref", key, "");
        if (!data.equals("")) {
            try {
                return JsonHelper.fromJson(data, IdMapInfo.class);
            } catch (Exception e) {
                AppLog.warn(TAG, "getMessageTimelineInfo: e=" + e.toString());
            }
        }

        return new IdMapInfo(key);
    }

    public static int getPageCount(String key) {
        TimelineInfo info = (TimelineInfo) getInfo(key);
        return info.getPageCount();
    }

    public static int getPosition(String key) {
        TimelineInfo info = (TimelineInfo) getInfo(key);
        return info.getPosition();
    }

    public static int getPendingCount(String key) {
        TimelineState state = getInfo(key);
        return state.getPendingCount();
    }

    public static int getCount(String key) {
        TimelineState state = getInfo(key);
        return state.getCount();
    }

    public static boolean isStale(String key) {
        TimelineState state = getInfo(key);
        return state.isStale();
    }

    public static boolean isPending(String key) {
        TimelineState state = getInfo(key);
        return state.isPending();
    }

    public static boolean isActive(String key) {
        TimelineState state = getInfo(key);
        return state.isActive();
    }

    /**
     * Returns the pending count and persists it as zero; e.g. pending 5 returns 5, and later calls
     * return 0 until addPending runs.
     */
    public static int takePendingCount(String key) {
        TimelineState state = getInfo(key);
        int takenCount = state.takePendingCount();
        saveInfo(key, state);
        return takenCount;
    }

    public static void addPending(String key, int i) {
        TimelineState state = getInfo(key);
        state.addPending(i);
        saveInfo(key, state);
    }

    /**
     * Also puts the object in the cache, so a state passed in for a new key becomes the cached
     * one.
     */
    private static synchronized void saveInfo(String key, TimelineState state) {
        AppLog.debug(TAG, "put: " + key);
        cache.put(key, state);
        PreferenceStore.putStringValue("timeline_info_pref", key, state.toJson());
    }

    /**
     * Drops the key from both memory and preferences, so the next access starts from a fresh
     * instance.
     */
    public static synchronized void removeInfo(String key) {
        cache.remove(key);
        PreferenceStore.removeValue("timeline_info_pref", key);
    }

    /**
     * Writes all four reading values in one save; setUnreadCount also copies the unread count into
     * count, and oldestStatusId is what getLastReadId returns afterwards.
     */
    public static void updateTimelineInfo(String key, int pageCount, int unreadCount, long oldestStatusId, int position) {
        TimelineInfo timelineInfo = (TimelineInfo) getInfo(key);
        timelineInfo.setPageCount(pageCount);
        timelineInfo.setUnreadCount(unreadCount);
        timelineInfo.setLastReadId(oldestStatusId);
        timelineInfo.setPosition(position);
        saveInfo(key, timelineInfo);
    }

    public static void setCursor(String key, String cursor) {
        TimelineState info = getInfo(key);
        info.setCursor(cursor);
        saveInfo(key, info);
    }

    public static void setMaxCount(String key, int maxCount) {
        TimelineState info = getInfo(key);
        info.setMaxCount(maxCount);
        saveInfo(key, info);
    }

    public static void putMappedValue(String key, long destKey, long destValue) {
        IdMapInfo mapInfo = (IdMapInfo) getInfo(key);
        mapInfo.putValue(destKey, destValue);
        saveInfo(key, mapInfo);
    }

    public static void setPaused(String key, boolean value) {
        TimelineState info = getInfo(key);
        info.setPaused(value);
        saveInfo(key, info);
    }

    static {
        TAG = "i";
        cache = new HashMap<>();
    }
}
