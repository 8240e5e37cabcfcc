/*
 * Loads a 320x50 banner by first asking Amazon for a bid and then starting an ADG view with that
 * bid attached, or without it when the bid fails. A caller builds the loader, calls load with a
 * location id and a listener, and calls release to stop both the bid request and the view. Each
 * load replaces the bid request, and each bid callback replaces the ad view, stopping the old one
 * first. ADG results are sent to Firebase Analytics as numbered events.
 */
package net.galnorio.janetter.android.view;

import android.content.Context;
import android.os.Bundle;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import net.galnorio.janetter.android.util.FileLogger;

public class BannerAdLoader {
    private Context context;
    private String slotId;
    private String contentUrl;
    private FirebaseAnalytics analytics;
    /**
     * Stays null until the first bid callback has run, so getAdView returns null before then.
     */
    private ADG adView;
    private DTBAdRequest bidRequest;

    public ADG getAdView() {
        return adView;
    }

    public BannerAdLoader(Context context, String slotId, String contuentUrl) {
        this.context = context;
        this.slotId = slotId;
        this.contentUrl = contuentUrl;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public interface AdLoadListener {
        void onLoaded();
        void onFailed();
    }

    private AdLoadListener listener;

    /**
     * The listener is stored before the id is checked; with a null or empty id only an error is
     * logged, and the listener is never called.
     */
    public void load(String locationId, AdLoadListener listener) {
        this.listener = listener;
        if (locationId == null || locationId.equals("")) {
            FileLogger.error("Chase ADG LocationId is empty.");
        } else {
            loadBid(locationId);
        }
    }

    /**
     * The listener is cleared first so that callbacks from requests still in flight no longer
     * reach the caller.
     */
    public void release() {
        listener = null;
        if (bidRequest != null) {
            bidRequest.stop();
        }
        if (adView != null) {
            adView.stop();
        }
    }

    // AmazonのBid結果をもとにADGをロードする。
    private void loadAdg(String locationId, DTBAdResponse bidResponse) {
        FileLogger.verbose("Chase loadADG. " + locationId + " " + slotId);
        // The previous view is stopped before it is dropped, so two ADG views do not run at once.
        if (adView != null) {
            adView.stop();
        }
        adView = new ADG(context);
        if (contentUrl != null) {
            FileLogger.verbose("Chase contentUrl=" + contentUrl);
            adView.setContentUrl(contentUrl);
        }
        adView.setLocationId(locationId);
        adView.setAdFrameSize(ADG.AdFrameSize.SP);
        adView.setAdListener(new AdGenerationListener());

        // A null response comes from a failed bid; ADG then loads without header bidding
        // parameters.
        if (bidResponse != null) {
            adView.addHeaderBiddingParamsWithAmznAdResponse(bidResponse);
        }
        adView.start();
    }

    private void loadBid(final String locationId) {
        if (bidRequest != null) {
            bidRequest.stop();
        }
        bidRequest = new DTBAdRequest();

        bidRequest.setSizes(new DTBAdSize(320, 50, slotId));
        bidRequest.setAutoRefresh(60);

        bidRequest.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                FileLogger.warn("DTBRequest onFailure " + slotId);
                // onFailed is reported even though ADG still loads without a bid, so it means the
                // bid failed, not the ad.
                loadAdg(locationId, null);
                if (listener != null) {
                    listener.onFailed();
                }

            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                FileLogger.debug("DTBRequest onSuccess " + slotId);
                // onLoaded means the bid succeeded and ADG was started, not that an ad was
                // received.
                loadAdg(locationId, dtbAdResponse);
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    private void logAdRequest(int code) {
        Bundle bundle = new Bundle();
        // The code is appended to the event name; for example, code 3 gives
        // "ad_request_check_1_15_3_3".
        analytics.logEvent("ad_request_check_1_15_3_" + code, bundle);
    }

    class AdGenerationListener extends ADGListener {
        @Override
        public void onReceiveAd() {
            logAdRequest(0);

            FileLogger.debug("AdListener onReceiveAd " + slotId);
        }
        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode ErrCode) {
            FileLogger.warn("AdListener onFailedToReceiveAd " + ErrCode.toString());
            // Only these three errors are passed to the listener; any other error restarts the
            // same view without telling the listener.
            switch (ErrCode) {
                case EXCEED_LIMIT:// 表示回数規制
                case NEED_CONNECTION:// ネットワークに接続していない
                case NO_AD:// 広告がない
                    if (listener != null) {
                        listener.onFailed();
                    }
                    break;
                default:
                    if (adView != null) {
                        adView.start();
                    }
                    break;
            }
            // Each error gets a code from 1 to 7, with 0 reserved for a received ad; for example,
            // RECEIVED_FILLER logs 4, and an unlisted error logs 7.
            switch (ErrCode) {
                case EXCEED_LIMIT:
                    logAdRequest(1);
                    break;
                case NEED_CONNECTION:
                    logAdRequest(2);
                    break;
                case NO_AD:
                    logAdRequest(3);
                    break;
                case RECEIVED_FILLER:
                    logAdRequest(4);
                    break;
                case COMMUNICATION_ERROR:
                    logAdRequest(5);
                    break;
                case UNKNOWN:
                    logAdRequest(6);
                    break;
                default:
                    logAdRequest(7);
                    break;
            }
        }
        @Override
        public void onOpenUrl() {
        }
    }
}
