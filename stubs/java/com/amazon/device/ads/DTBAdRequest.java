/*
 * Stand-in for Amazon Publisher Services SDK (com.amazon.device.ads): a header-bidding request.
 * No bid server is reached: loadAd answers onFailure (no bid) on the main thread, and stop drops
 * an answer not yet delivered.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DTBAdSize> sizes = new ArrayList<>();
    private int autoRefreshSeconds;

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void setAutoRefresh(int seconds) {
        autoRefreshSeconds = seconds;
    }

    public void loadAd(final DTBAdCallback callback) {
        handler.post(() -> callback.onFailure(new AdError()));
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
