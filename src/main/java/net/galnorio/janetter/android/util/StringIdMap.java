/*
 * Gives each distinct string a stable int id, starting at 1 and increasing in first-seen order,
 * until reset.
 */
package net.galnorio.janetter.android.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Assigns sequential ids to strings.
 */
public class StringIdMap {
    private static Map<String, Integer> ids = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static int counter = 0;

    public static synchronized void reset() {
        ids.clear();
        counter = 0;
    }

    /**
     * For example, idFor("a") returns 1, idFor("b") returns 2, and idFor("a") again returns 1.
     * After reset, ids restart at 1, so an old id may then denote a different string.
     */
    public static synchronized int idFor(final String str) {
        Integer id = ids.get(str);

        if (id == null) {
            ids.put(str, ++counter);
            return counter;
        }

        return id;
    }

}
