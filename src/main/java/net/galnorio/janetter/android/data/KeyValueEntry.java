/*
 * Contract for stored entries: key, value text and long sort order.
 */
package net.galnorio.janetter.android.data;

public interface KeyValueEntry {
    public String getKey();
    public String getValue();
    public long getSort();
}
