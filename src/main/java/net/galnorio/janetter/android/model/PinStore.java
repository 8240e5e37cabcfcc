/*
 * Static helpers that keep Pin records in a key-value store named "pins", opening a new store
 * handle per call and turning stored JSON back into Pin objects with Gson. Per-user queries and
 * deletes load and filter every pin, so their cost grows with the whole store.
 */
package net.galnorio.janetter.android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.data.KeyValueRepository;
import net.galnorio.janetter.android.util.JsonHelper;

public class PinStore {
    /**
     * Tries save first and falls back to update on the pin's key when save returns false.
     */
    public static boolean addPin(Context context, Pin pin) {
        KeyValueRepository<Pin> store = openStore(context);
        boolean result = store.save(pin);
        if (!result) {
            result = store.update(pin.getKey(), pin);
        }
        return result;
    }

    /**
     * The result of each addPin is dropped, so one failed pin does not stop the rest.
     */
    public static void addPins(Context context, List<Pin> pins) {
        for (Pin pin : pins) {
            addPin(context, pin);
        }
    }

    public static List<Pin> getAllPins(Context context) {
        List<Pin> list = new ArrayList<>();
        for (String s : openStore(context).getValues()) {
            list.add(JsonHelper.fromJson(s, Pin.class));
        }
        return list;
    }

    /**
     * Deserializes every stored pin to filter on userId.
     */
    public static List<Pin> findPinsByUser(Context context, long userId) {
        List<Pin> list = new ArrayList<>();
        for (String s : openStore(context).getValues()) {
            Pin pin = JsonHelper.fromJson(s, Pin.class);
            if (pin.userId == userId) {
                list.add(pin);
            }
        }
        return list;
    }

    /**
     * Returns the sortOrder of the last pin in store order, not the maximum, or 0 when there are
     * none.
     */
    public static int getLastSortOrder(Context context) {
        List<Pin> list = getAllPins(context);
        int order = 0;
        if (list != null && list.size() > 0) {
            int size = list.size();
            if (size > 0) {
                size--;
                order = list.get(size).sortOrder;
            }
        }
        return order;
    }

    private static KeyValueRepository<Pin> openStore(Context context) {
        return new KeyValueRepository<>(context, "pins");
    }

    public static boolean removePinByKey(Context context, String key) {
        KeyValueRepository<Pin> store = openStore(context);
        return store.delete(key);
    }

    /**
     * Always returns true; the result of each delete is not checked.
     */
    public static boolean removePinsByUser(Context context, long userId) {
        List<Pin> pins = getAllPins(context);
        for (Pin pin : pins) {
            if (pin.userId == userId) {
                removePinByKey(context, pin.key);
            }
        }
        return true;
    }

    /**
     * Calls update only, without the save attempt addPin makes.
     */
    public static boolean savePin(Context context, Pin pin) {
        KeyValueRepository<Pin> store = openStore(context);
        return store.update(pin.getKey(), pin);
    }
}
