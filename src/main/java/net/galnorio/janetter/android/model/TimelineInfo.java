/*
 * Per-timeline reading state layered on TimelineState: unread count, last read id, page count and
 * scroll position. The first three start at -1 and position at 0 until set.
 */
package net.galnorio.janetter.android.model;

import com.google.gson.annotations.SerializedName;

public class TimelineInfo extends TimelineState {
    /**
     * Keys a to d sit beside the parent's e to l; reusing a parent key here would clash in Gson.
     */
    @SerializedName("a")
    protected int unreadCount = -1;

    @SerializedName("b")
    protected long lastReadId = -1L;

    @SerializedName("c")
    protected int pageCount = -1;

    @SerializedName("d")
    protected int position = 0;

    public TimelineInfo(String key) {
        super(key);
    }

    /**
     * Mirrors unreadCount into the inherited count, so setUnreadCount leaves getCount and
     * getUnreadCount equal until count changes elsewhere.
     */
    private void applyUnreadCount() {
        setCount(unreadCount);
    }

    public void setLastReadId(long lastReadStatusId) {
        this.lastReadId = lastReadStatusId;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        applyUnreadCount();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getLastReadId() {
        return lastReadId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPosition() {
        return position;
    }
}
