/*
 * Base timeline state serialized with Gson: a key, an item count, a pause flag, an activity state,
 * a last-touch time, a pending count, plus maxCount and cursor values. The state is a small int
 * moved among 0, 1 and 2 by markIdle, markActive and markPending; touch and isStale together
 * decide whether the data is older than 90 seconds.
 */
package net.galnorio.janetter.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.galnorio.janetter.android.util.JsonHelper;

public abstract class TimelineState {
    @SerializedName("e")
    protected final String key;

    @SerializedName("f")
    protected int count = 0;

    @SerializedName("g")
    protected boolean paused = false;

    @SerializedName("h")
    protected int state;

    @SerializedName("i")
    protected long updatedAt;

    @SerializedName("j")
    protected int pendingCount;

    @SerializedName("k")
    protected int maxCount;

    @SerializedName("l")
    protected String cursor;

    public TimelineState(String key) {
        this.key = key;
    }

    /**
     * Adds without bounds, so a negative argument can make count negative.
     */
    public void addCount(int i) {
        count = i + count;
    }

    /**
     * Negative amounts are ignored and the result never drops below zero; e.g. count 3 minus 5
     * gives 0.
     */
    public void subtractCount(int i) {
        if (i < 0) {
            return;
        }
        count = count - i;
        if (count < 0) {
            count = 0;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getCount() {
        return count;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * A state with updatedAt 0 is always stale. After touch at time t it stays fresh through t +
     * 90000 ms and is stale from t + 90001.
     */
    public boolean isStale() {
        return isExpired(90000);
    }

    protected boolean isExpired(int millis) {
        return getUpdatedAt() + (long) millis < (new Date()).getTime();
    }

    public boolean isPending() {
        return state == 2;
    }

    public boolean isActive() {
        return state == 1;
    }

    public int takePendingCount() {
        int i = pendingCount;
        pendingCount = 0;
        return i;
    }

    public void addPending(int i) {
        pendingCount = i + pendingCount;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public void markPending() {
        state = 2;
    }

    public void markActive() {
        state = 1;
    }

    public void markIdle() {
        state = 0;
    }

    public void setCount(int newValue) {
        count = newValue;
    }

    public void touch() {
        updatedAt = (new Date()).getTime();
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
