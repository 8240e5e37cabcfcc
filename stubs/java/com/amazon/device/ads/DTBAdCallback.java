/*
 * Stand-in for Amazon Publisher Services SDK (com.amazon.device.ads): the outcome of a bid request.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
