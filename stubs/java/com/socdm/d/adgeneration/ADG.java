/*
 * Stand-in for Ad Generation SDK (com.socdm.d.adgeneration): a plain, empty banner view. With no
 * ad server behind it, start answers onFailedToReceiveAd(NO_AD) on the main thread; it never
 * reports a received ad. stop drops an answer not yet delivered.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amazon.device.ads.DTBAdResponse;

public class ADG extends View {

    public enum AdFrameSize {
        SP
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String locationId;
    private String contentUrl;
    private AdFrameSize adFrameSize;
    private ADGListener adListener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdListener(ADGListener adListener) {
        this.adListener = adListener;
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
        // A bid only adds targeting to the request; the stand-in has no request to add it to.
    }

    public void start() {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (adListener != null) {
                adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
