/*
 * Serves as an AdMob custom event banner that builds an IconView of a server-chosen size and
 * relays its outcome to AdMob. The server parameter carries a key, a width and a height. A
 * malformed parameter is reported as a failure before any view exists. Otherwise a one-shot
 * listener is attached before start, so that AdMob gets a single success or failure.
 */
package com.jalreza.icon;

import android.app.Activity;

import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.util.Log;
import com.google.ads.b;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class IconMediationAdapter implements CustomEventBanner
{
    /*
     * CustomEvent - Icon (for AdMob)
     */
    
    private static final String TAG = "IconMediationAdapter";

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
        String[] params = serverParameter.split(",");
        // Three fields are required: "abc,320,50" gives key "abc", width 320 and height 50, while
        // two or four fields are rejected.
        if (params.length != 3) {
            Log.e(TAG, "invalid AdMob Mediation Parameter.");
            listener.onFailedToReceiveAd();
            return;
        }
        
        final String key = params[0];
        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(params[1]);
            // Either size field being non-numeric, as in "abc,320,x", throws and ends the request
            // as a failure.
            height = Integer.parseInt(params[2]);
        } catch (Exception e) {
            Log.e(TAG, "invalid AdMob Mediation Parameter.");
            listener.onFailedToReceiveAd();
            return;
        }
        
        Log.i(TAG, label + " start.");
        
        final IconView ad = new IconView(activity, key, width, height);
        // Width and height go only to the constructor, and the interval is forced to 0 after
        // construction and before start.
        ad.setInterval(0);      // Be sure set 0 to interval
        ad.setListener(new AdListener() {
            // The first callback to arrive sets this, and any later callback cannot reach the
            // AdMob listener again. A failure stops the view before it is reported.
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
        // The view is started only after its listener is in place, so no early outcome is missed.
        ad.start();
    }
    
    @Override
    public void destroy() {
    }

}
