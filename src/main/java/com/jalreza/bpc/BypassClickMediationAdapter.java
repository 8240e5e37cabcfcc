/*
 * Serves as an AdMob custom event banner that builds a BypassClickView from a comma-separated
 * server parameter and relays that view's outcome to AdMob. requestBannerAd parses a key and an
 * interval and reports failure at once on malformed input. Otherwise it attaches a listener and
 * starts the view, and the listener forwards only the first result it sees.
 */
package com.jalreza.bpc;

import android.app.Activity;

import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.util.Log;
import com.google.ads.b;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class BypassClickMediationAdapter implements CustomEventBanner
{
    /*
     * CustomEvent - BypassClick (for AdMob)
     */
    
    private static final String TAG = "BypassClickMediationAdapter";

    @Override
    public void requestBannerAd(
            final CustomEventBannerListener listener, 
            Activity activity, 
            final String label, 
            String serverParameter, 
            b size, 
            MediationAdRequest request, 
            Object customEventExtra) 
    {
        // Exactly two fields are required: "abc,30" gives key "abc" and interval 30, while "abc"
        // or "abc,30,1" are rejected. Because split drops trailing empty strings, "abc," also
        // yields one field and fails.
        String[] params = serverParameter.split(",");
        if (params.length != 2) {
            Log.e(TAG, "invalid AdMob Mediation Parameter.");
            listener.onFailedToReceiveAd();
            return;
        }
        
        final String key = params[0];
        int interval = 0;
        try {
            // A non-numeric second field such as "abc,x" throws here and is reported as a failed
            // request.
            interval = Integer.parseInt(params[1]);
        } catch (Exception e) {
            Log.e(TAG, "invalid AdMob Mediation Parameter.");
            listener.onFailedToReceiveAd();
            return;
        }
        
        Log.i(TAG, label + " start.");
        
        final BypassClickView ad = new BypassClickView(activity, key, interval);
        // The parsed interval reaches only the constructor, and this call runs after it and before
        // start, so the view is started with an interval of 0 whatever the server sent.
        ad.setInterval(0);      // Be sure set 0 to interval
        ad.setListener(new AdListener() {
            // Set by the first outcome, so AdMob hears exactly one success or failure even if the
            // view calls back again; later receipts are only logged.
            private boolean ret = false;
            @Override
            public void onReceived(BaseAdView view) {
                Log.i(TAG, label + " received.");
                if (ret == false) {
                    listener.onReceivedAd(ad);
                    ret = true;
                }
            }
            
            @Override
            public void onFailed(BaseAdView view) {
                if (ret == false) {
                    Log.i(TAG, label + " failed.");
                    ad.stop();
                    listener.onFailedToReceiveAd();
                    ret = true;
                }
            }
            
            @Override
            public void onError(BaseAdView view, AdErrorCode errorCode) {
                if (ret == false) {
                    Log.i(TAG, label + " failed.");
                    ad.stop();
                    listener.onFailedToReceiveAd();
                    ret = true;
                }
            }
        });
        ad.start();
    }
    
    @Override
    public void destroy() {
    }

}
