/*
 * Stand-in for Amazon Publisher Services SDK (com.amazon.device.ads): a bid slot's size and id.
 */
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }
}
